/*
 * Binds a sectioned list of SMS records. Header rows carry a title and a group check box; item
 * rows show phone, serial code, content, times, delivery and pick status, an optional waybill
 * thumbnail and swipe menus. Headers and their items sit contiguously in mData: each header is
 * followed by getGroupCount() items, and each item points back to its header through
 * getGroupPosition(). Check state lives on the records themselves, selectMode only switches which
 * controls a row shows, and the two toggle methods keep header and item checks consistent and
 * report to the fragment. Row taps go through the base adapter's child click listeners, swipe menu
 * taps through the SmsRecordListener.
 */
package com.seltalix.kuaidilaiye.mvp.sms.record;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.component.swipeitem.SwipeItemLayout;
import com.seltalix.kuaidilaiye.data.entity.SectionSmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsRecord;
import com.seltalix.kuaidilaiye.util.DeviceInfo;
import com.seltalix.kuaidilaiye.util.DisplayUtils;
import com.seltalix.kuaidilaiye.listener.SmsRecordListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import jp.shts.android.library.TriangleLabelView;

public class SmsRecordAdapter extends BaseSectionQuickAdapter<SectionSmsRecord, BaseViewHolder> {

    private boolean selectMode = false;
    private SmsRecordListener listener;
    private SmsRecordFragment fragment;
    private RequestOptions glideOptions;
    /**
     * Cached serial-code text size: -1 means not yet computed. A computed 0 leaves the layout's
     * size untouched and is never recomputed, since only negative values trigger the calculation.
     */
    private int codeTextSize = -1;
    /**
     * Cached pixel width for the serial-code view, with the same -1 and 0 rules as codeTextSize.
     */
    private int serialWidth = -1;

    public SmsRecordAdapter(SmsRecordFragment fragment, int layoutResId, int sectionHeadResId, List<SectionSmsRecord> data, SmsRecordListener listener) {
        super(layoutResId, sectionHeadResId, data);
        this.fragment = fragment;
        this.listener = listener;
        // One shared set of Glide options for every thumbnail: center-cropped, with the
        // placeholder shown while loading and on error, and cached on disk.
        this.glideOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    protected void convert(BaseViewHolder helper, SectionSmsRecord item) {
        convertItem(helper, item);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SectionSmsRecord item) {
        convertHeader(helper, item);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Only stores the flag; rows pick up the new mode when they are next rebound.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Flips one item's check, then recomputes its header, which is checked only when every item in
     * the group is. Example: a header at index 4 with getGroupCount() 3 owns indexes 5 to 7; if
     * index 6 is unchecked, the loop stops at i = 2 and clears the header. position must be an
     * item row, because t is read without testing for a header.
     */
    public void toggleItemCheck(int position) {
        // 先更改数据
        SectionSmsRecord sectionSmsRecord = mData.get(position);
        sectionSmsRecord.t.setCheck(!sectionSmsRecord.t.isCheck());
        // 刷新 ui
        notifyItemChanged(position);

        // 检查全选状态
        SectionSmsRecord recordHeader = mData.get(sectionSmsRecord.getGroupPosition());
        boolean groupAllCheck = true;
        for(int i = 1; i <= recordHeader.getGroupCount(); i++) {
            SectionSmsRecord record = mData.get(recordHeader.getGroupPosition() + i);
            if (!record.t.isCheck()) {
                groupAllCheck = false;
                break;
            }
        }
        recordHeader.setCheck(groupAllCheck);
        // 刷新 ui
        notifyItemChanged(sectionSmsRecord.getGroupPosition());

        // Lets the fragment refresh its select-all icon after any check change.
        if (fragment != null) {
            fragment.updateAllSelectIcon();
        }
    }

    /**
     * Flips a header's check and, only when position is that header's own group position, copies
     * the new value to all its items. The refresh range starts at position and spans the header
     * plus getGroupCount() rows.
     */
    public void toggleGroupCheck(int position) {
        // 先更改数据
        SectionSmsRecord recordHeader = mData.get(position);
        recordHeader.setCheck(!recordHeader.isCheck());
        if (position == recordHeader.getGroupPosition()) {
            for(int i = 1; i <= recordHeader.getGroupCount(); i++) {
                SectionSmsRecord record = mData.get(position + i);
                record.t.setCheck(recordHeader.isCheck());
            }
        }
        //刷新UI
        notifyItemRangeChanged(position, recordHeader.getGroupCount() + 1);

        if (fragment != null) {
            fragment.updateAllSelectIcon();
        }
    }

    /**
     * Leaves select mode and unchecks every header and item, but sends no change notification, so
     * rows show the cleared state only when they are next rebound.
     */
    public void clearChecks() {
        selectMode = false;
        for (SectionSmsRecord smsRecord : mData) {
            if (smsRecord.isHeader)
                smsRecord.setCheck(false);
            else {
                smsRecord.t.setCheck(false);
            }
        }
    }

    /**
     * The header's check area appears only in select mode. Both the header row and its check box
     * are child click targets, so the click listener receives either id.
     */
    protected void convertHeader(BaseViewHolder holder, SectionSmsRecord section) {
        RelativeLayout rl_check_header = holder.getView(R.id.rl_check_header);
        rl_check_header.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_sms_record_header, section.header)
                .setChecked(R.id.cb_sms_record_header, section.isCheck())
                .addOnClickListener(R.id.rl_sms_record_header)
                .addOnClickListener(R.id.cb_sms_record_header);
    }

    /**
     * Loads through the fragment so Glide ties the request to its lifecycle; with no fragment
     * nothing is loaded and the view keeps whatever image it had.
     */
    private void loadImage(ImageView view, String imageUrl) {
        if (fragment != null) {
            Glide.with(fragment)
                    .load(imageUrl)
                    .apply(glideOptions)
                    .into(view);
        }
    }

    /**
     * Stores a new picture URL on the record and redraws that row; positions outside mData are
     * ignored.
     */
    public void updateImageUrl(int position, String imageUrl) {
        if (position >= 0 && position < mData.size()) {
            SectionSmsRecord smsRecord = mData.get(position);
            smsRecord.t.setImageUrl(imageUrl);
            notifyItemChanged(position);
        }
    }

    protected void convertItem(BaseViewHolder holder, SectionSmsRecord sectionRecord) {

        holder.setVisible(R.id.circle_avater, !selectMode);
        holder.setVisible(R.id.cb_sms_record, selectMode);
        holder.setVisible(R.id.tv_pick_status, !selectMode);

        // Characters 11 to 15 of ctime give the clock part, "HH:mm" from a "yyyy-MM-dd HH:mm:ss"
        // value; a shorter string throws.
        holder.setText(R.id.tv_sms_time, sectionRecord.t.getCtime().substring(11, 16))
                .setChecked(R.id.cb_sms_record, sectionRecord.t.isCheck())
                .setText(R.id.tv_waybill, sectionRecord.t.getCourierNo())
                .addOnClickListener(R.id.rl_sms_list_item)
                .addOnLongClickListener(R.id.rl_sms_list_item)
                .addOnClickListener(R.id.rl_avater)
                .addOnClickListener(R.id.cb_sms_record)
                .addOnClickListener(R.id.iv_waybill_picture);

        // Content type 0 is shown as plain text; any other type is shown as a customer reply with
        // a prefix.
        if (sectionRecord.t.getContentType() == 0) {
            holder.setText(R.id.tv_sms_content,  sectionRecord.t.getContent());
        } else {
            // 客户回复，前三个字着色
            String content = "客户：" + sectionRecord.t.getContent();
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            // The colored span covers indexes 0 to 2, exactly the three characters of the "客户："
            // prefix.
            builder.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(mContext, R.color.colorPrimaryText)),
                    0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.setText(R.id.tv_sms_content, builder);
        }

        AppCompatTextView tv_smsed_phone = holder.getView(R.id.tv_smsed_phone);
        AppCompatTextView tv_serial_no = holder.getView(R.id.tv_serial_no);

        // 按 6 位序号固定 tv_serial_no 的宽度
        if (serialWidth < 0) {
            serialWidth = (int)DeviceInfo.measureTextWidth(tv_serial_no, "000000  ");
        }
        if (serialWidth > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tv_serial_no.getLayoutParams();
            layoutParams.width = serialWidth;
            tv_serial_no.setLayoutParams(layoutParams);
        }

        String smsed_phone;
        // The unread count is appended in brackets: 2 unread messages give the mobile number
        // followed by "(2)".
        if (sectionRecord.t.getUnread() > 0) {
            smsed_phone = sectionRecord.t.getMobile() + "(" + sectionRecord.t.getUnread() + ")";
        } else {
            smsed_phone = sectionRecord.t.getMobile();
        }

        // With a code, the phone gets a "|  " separator after the visible code. Without one, the
        // code view is hidden and cleared, so a recycled row shows no old code.
        if (!TextUtils.isEmpty(sectionRecord.t.getCode())) {
            tv_smsed_phone.setText("|  " + smsed_phone);
            tv_serial_no.setVisibility(View.VISIBLE);
            tv_serial_no.setText(sectionRecord.t.getCode());
        } else {
            tv_smsed_phone.setText(smsed_phone);
            tv_serial_no.setVisibility(View.GONE);
            tv_serial_no.setText("");
        }

        if (codeTextSize < 0) {
            codeTextSize = DisplayUtils.calcTextSize(mContext, "000000", 16, 64);
        }
        if (codeTextSize > 0) {
            tv_serial_no.setTextSize(codeTextSize);
        }

        AppCompatTextView tv_content = holder.getView(R.id.tv_sms_content);
        AppCompatTextView tv_time = holder.getView(R.id.tv_sms_time);
        AppCompatTextView tv_sms_status = holder.getView(R.id.tv_sms_status);
        AppCompatTextView tv_pick_status = holder.getView(R.id.tv_pick_status);
        CircleImageView civ_avater = holder.getView(R.id.circle_avater);
        TriangleLabelView labelView = holder.getView(R.id.tlv_signed);
        final LinearLayout ll_waybill_parent = holder.getView(R.id.ll_waybill_parent);
        ll_waybill_parent.setVisibility(TextUtils.isEmpty(sectionRecord.t.getCourierNo()) ? View.GONE : View.VISIBLE);
        AppCompatTextView tv_waybill = holder.getView(R.id.tv_waybill);
        final RelativeLayout rl_sms_list_item = holder.getView(R.id.rl_sms_list_item);
        final SwipeItemLayout swipeItemLayout = (SwipeItemLayout) holder.itemView;
        final TextView left = holder.getView(R.id.left_menu_signed);
        ImageView iv_waybill_picture = holder.getView(R.id.iv_waybill_picture);
        // Measured unconstrained to get the row's natural height. That height becomes both sides
        // of the thumbnail, keeping the picture square and level with the row.
        rl_sms_list_item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemHeight = rl_sms_list_item.getMeasuredHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                itemHeight, itemHeight);
        iv_waybill_picture.setLayoutParams(layoutParams);
        final TextView right = holder.getView(R.id.right_menu_picture);
        // The right swipe menu shows the repicture string when the record has a picture URL, and
        // the waybill_picture string otherwise.
        if (!TextUtils.isEmpty(sectionRecord.t.getImageUrl())) {
            iv_waybill_picture.setVisibility(View.VISIBLE);
            loadImage(iv_waybill_picture, sectionRecord.t.getImageUrl());
            right.setText(mContext.getResources().getString(R.string.repicture));
        } else {
            iv_waybill_picture.setVisibility(View.GONE);
            right.setText(mContext.getResources().getString(R.string.waybill_picture));
        }
        // The left swipe menu closes the swipe and reports the record through onItemClick.
        // getAdapterPosition() is read at tap time, so it reflects any moves since binding.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeItemLayout.close();
                if (listener != null) {
                    listener.onItemClick(sectionRecord.t, holder.getAdapterPosition());
                }
            }
        });

        // The right swipe menu closes the swipe the same way but reports the record through
        // onItemLongClick.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeItemLayout.close();
                if (listener != null) {
                    listener.onItemLongClick(sectionRecord.t, holder.getAdapterPosition());
                }
            }
        });
        // Pick status 2 shows the signed corner label and labels the left menu "取消代签". Statuses 0
        // and 1 label it "标记代签" and differ only in avatar color and status text.
        if (sectionRecord.t.getPickStatus() == 0) {
            civ_avater.setImageResource(R.color.iron);
            tv_pick_status.setText("未取件");
            labelView.setVisibility(View.GONE);
            left.setText("标记代签");
            left.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_blue_500));
        } else if (sectionRecord.t.getPickStatus() == 1) {
            civ_avater.setImageResource(R.color.green_500);
            tv_pick_status.setText("已取件");
            labelView.setVisibility(View.GONE);
            left.setText("标记代签");
            left.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_blue_500));
        } else if (sectionRecord.t.getPickStatus() == 2) {
            civ_avater.setImageResource(R.color.iron);
            tv_pick_status.setText("未取件");
            labelView.setVisibility(View.VISIBLE);
            left.setText("取消代签");
            left.setBackgroundColor(ContextCompat.getColor(mContext, R.color.iron));
        }

        // Delivery status text is shown only for content type 0, mapped from smsStatus 0 to 3;
        // replies get an empty status.
        if (sectionRecord.t.getContentType() == 0) {
            if (sectionRecord.t.getSmsStatus() == 0) {
                tv_sms_status.setText("待接收");
                tv_sms_status.setTextColor(ContextCompat.getColor(mContext, R.color.voice_input_background));
            } else if (sectionRecord.t.getSmsStatus() == 1) {
                tv_sms_status.setText("已接收");
                tv_sms_status.setTextColor(ContextCompat.getColor(mContext, R.color.green_500));
            } else if (sectionRecord.t.getSmsStatus() == 2) {
                tv_sms_status.setText("失败：" + sectionRecord.t.getFailCause());
                tv_sms_status.setTextColor(ContextCompat.getColor(mContext, R.color.pink_500));
            } else if (sectionRecord.t.getSmsStatus() == 3) {
                tv_sms_status.setText("未知状态");
                tv_sms_status.setTextColor(ContextCompat.getColor(mContext, R.color.voice_input_background));
            }
        } else {
            tv_sms_status.setText("");
            tv_sms_status.setTextColor(ContextCompat.getColor(mContext, R.color.voice_input_background));
        }

        // Unread rows are drawn bold. The else branch restores normal weight because a recycled
        // view would otherwise stay bold.
        if (sectionRecord.t.getUnread() > 0) {
            tv_smsed_phone.setTypeface(null, Typeface.BOLD);
            tv_serial_no.setTypeface(null, Typeface.BOLD);
            tv_content.setTypeface(null, Typeface.BOLD);
            tv_time.setTypeface(null, Typeface.BOLD);
            tv_sms_status.setTypeface(null, Typeface.BOLD);
            tv_waybill.setTypeface(null, Typeface.BOLD);
        } else {
            tv_smsed_phone.setTypeface(null,Typeface.NORMAL);
            tv_serial_no.setTypeface(null,Typeface.NORMAL);
            tv_content.setTypeface(null,Typeface.NORMAL);
            tv_time.setTypeface(null,Typeface.NORMAL);
            tv_sms_status.setTypeface(null,Typeface.NORMAL);
            tv_waybill.setTypeface(null,Typeface.NORMAL);
        }
    }
}
