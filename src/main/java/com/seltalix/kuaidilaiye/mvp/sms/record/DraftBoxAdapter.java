/*
 * Shows saved SMS drafts as list rows, one per DraftBox. Each row gets a recipient header, the
 * draft text and a shortened timestamp, and the whole row is registered as a child click target
 * for the host's listener.
 */
package com.seltalix.kuaidilaiye.mvp.sms.record;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;

import java.util.List;

public class DraftBoxAdapter extends BaseQuickAdapter<DraftBox, BaseViewHolder> {

    public DraftBoxAdapter(@Nullable List<DraftBox> data) {
        super(R.layout.layout_draft_box_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DraftBox item) {
        convertDraft(helper, item);
    }

    protected void convertDraft(BaseViewHolder holder, DraftBox draftBox) {
        String header = "";
        // With no recipients the header stays blank, and a single number is shown alone. With
        // more, the header shows the first number plus a count: three numbers give the first
        // number followed by "...等 3 个号码".
        if (draftBox.getList().size() == 1) {
            header = draftBox.getList().get(0).getMobile();
        } else if (draftBox.getList().size() > 1) {
            header = draftBox.getList().get(0).getMobile() + "..." + "等 " + draftBox.getList().size() + " 个号码";
        }

        holder.setText(R.id.tv_draft_header, header)
                .setText(R.id.tv_draft_content, draftBox.getContent())
                .setText(R.id.tv_draft_time, draftBox.getCtime().substring(5, 16))
                .addOnClickListener(R.id.rl_sms_draft_item);
    }
}
