/*
 * Renders each SmsSession as one chat row from a single item layout that holds both an outgoing
 * and an incoming bubble. bindSession shows exactly one bubble by type. Type 0 fills the own
 * bubble with the user's avatar and a coloured status line. Any other type fills the customer
 * bubble with the mobiles text and a colour avatar. It reads userInfo, loadAvatar and smsRecord
 * from the owning fragment, so those must be ready before rows bind. Each row also gets a time
 * label cut out of ctime.
 */
package com.seltalix.kuaidilaiye.mvp.sms.detail;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.SmsSession;
import com.seltalix.kuaidilaiye.util.DateUtils;
import com.seltalix.kuaidilaiye.util.DisplayUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SmsDetailListAdapter extends BaseQuickAdapter<SmsSession, BaseViewHolder> {
    /**
     * Owning screen; supplies the avatar loader, the current user's info and the session record
     * used for customer avatars.
     */
    private SmsDetailFragment fragment;

    public SmsDetailListAdapter(@Nullable List<SmsSession> data, SmsDetailFragment fragment) {
        super(R.layout.layout_sms_detail_list_item, data);
        this.fragment = fragment;
    }

    @Override
    protected void convert(BaseViewHolder helper, SmsSession item) {
        bindSession(helper, item);
    }

    protected void bindSession(BaseViewHolder helper, SmsSession item) {
        RelativeLayout rl_msg_customer = helper.getView(R.id.rl_msg_customer);
        // Rows are recycled and both bubbles exist in each one, so both visibilities are set on
        // every bind or a reused row would keep the previous item's bubble.
        rl_msg_customer.setVisibility(item.getType() == 0 ? View.GONE : View.VISIBLE);

        RelativeLayout rl_msg_my = helper.getView(R.id.rl_msg_my);
        rl_msg_my.setVisibility(item.getType() == 0 ? View.VISIBLE : View.GONE);

        AppCompatEditText et_my_msg = helper.getView(R.id.et_my_msg);
        AppCompatEditText et_customer_msg = helper.getView(R.id.et_customer_msg);
        AppCompatTextView tv_my_sms_status = helper.getView(R.id.tv_my_sms_status);

        if (item.getType() == 0) {
            et_my_msg.setText(item.getContent());
            // A null key listener stops typing into the bubble, so the EditText only displays the
            // message.
            et_my_msg.setKeyListener(null);
            et_my_msg.setHighlightColor(ContextCompat.getColor(mContext, android.R.color.white));
            // Bubble width is capped at screen width less DisplayUtils.dp2px of 120, so long
            // messages wrap instead of pushing past the avatar.
            et_my_msg.setMaxWidth(DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dp2px(mContext, 120.0F));
            tv_my_sms_status.setMaxWidth(DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dp2px(mContext, 130.0F));

            ImageView iv_my_avater = helper.getView(R.id.iv_my_avater);
            fragment.loadAvatar(fragment.userInfo.getAvatar(), iv_my_avater);

            // Re-shown here because the customer branch hides it on a row that may be reused.
            tv_my_sms_status.setVisibility(View.VISIBLE);
            // Statuses 0 to 3 each set text and colour, and only status 2 shows the fail cause;
            // any other value leaves whatever a recycled row last held.
            if (item.getStatus() == 0) {
                tv_my_sms_status.setText("");
                tv_my_sms_status.setTextColor(ContextCompat.getColor(mContext, R.color.voice_input_background));
            } else if (item.getStatus() == 1) {
                tv_my_sms_status.setText("");
                tv_my_sms_status.setTextColor(ContextCompat.getColor(mContext, R.color.green_500));
            } else if (item.getStatus() == 2) {
                // String concatenation prints "null" for a null fail cause instead of throwing.
                tv_my_sms_status.setText("" + item.getFailCause());
                tv_my_sms_status.setTextColor(ContextCompat.getColor(mContext, R.color.pink_500));
            } else if (item.getStatus() == 3) {
                tv_my_sms_status.setText("");
                tv_my_sms_status.setTextColor(ContextCompat.getColor(mContext, R.color.voice_input_background));
            }
        } else {
            et_customer_msg.setText(item.getContent());
            et_customer_msg.setKeyListener(null);
            et_customer_msg.setMaxWidth(DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dp2px(mContext, 120.0F));

            helper.setText(R.id.tv_customer_nick_name, item.getMobiles());

            CircleImageView circle_avater_customer = helper.getView(R.id.circle_avater_customer);
            // Every customer row takes the same colour avatar from the fragment's session record,
            // not from the item itself.
            circle_avater_customer.setImageResource(fragment.smsRecord.getColorAvatar());
            tv_my_sms_status.setVisibility(View.GONE);
        }

        // ctime is read by fixed positions: characters 0 to 10 go to DateUtils.formatDate and
        // characters 10 to 16 are appended as the time, so a ctime shorter than 16 characters
        // throws.
        String dateString = DateUtils.formatDate(item.getCtime().substring(0, 10));
        // A formatted date longer than two characters is cut to its text from index 5 on. A
        // shorter one is used whole, and the time part follows it directly.
        helper.setText(R.id.tv_msg_time, ((dateString.length() > 2) ? dateString.substring(5) : dateString) + item.getCtime().substring(10, 16));
    }
}
