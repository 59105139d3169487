/*
 * Turns each Bill into a list row showing its description, a trimmed time, the running balance and
 * a signed amount.
 */
package com.seltalix.kuaidilaiye.mvp.personal.balance;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.Bill;

import java.util.List;

/**
 * 账户流水列表Adapter
 */
public class BillAdapter extends BaseQuickAdapter<Bill, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, Bill item) {
        bindItem(helper, item);
    }

    public BillAdapter(@Nullable List<Bill> data) {
        super(R.layout.layout_bill_list_item, data);
    }

    protected void bindItem(BaseViewHolder helper, Bill item) {
        // Characters 5 to 15 of ctime are kept, so a "yyyy-MM-dd HH:mm:ss" value shows as "MM-dd
        // HH:mm". A value shorter than 16 characters makes substring throw.
        helper.setText(R.id.tv_bill_title, item.getWayDesc())
                .setText(R.id.tv_bill_time, item.getCtime().substring(5, 16))
                .setText(R.id.tv_bill_money, "余额：" + item.getBalance());

        AppCompatTextView textView = (AppCompatTextView) helper.getView(R.id.tv_bill_amount);
        // Only the sign of way matters: negative shows "- amount" and positive shows "+ amount".
        // Zero clears the text, so a recycled row keeps no old amount.
        if (item.getWay() < 0) {
            textView.setText("- " + item.getAmount());
        } else if (item.getWay() > 0) {
            textView.setText("+ " + item.getAmount());
        } else {
            textView.setText("");
        }
    }
}
