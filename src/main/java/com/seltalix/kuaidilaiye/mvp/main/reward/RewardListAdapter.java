/*
 * Draws each Reward row. The icon and content depend on the award type, the type label on aType,
 * and the button's enabled state on the condition, open, gain and needGain flags. Taps on the rule
 * text and on the button are registered for BaseQuickAdapter to pass on to the fragment's
 * child-click listener.
 */
package com.seltalix.kuaidilaiye.mvp.main.reward;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.Reward;

import java.util.List;

public class RewardListAdapter extends BaseQuickAdapter<Reward, BaseViewHolder> {

    /**
     * A null list is passed straight to BaseQuickAdapter, and the fragment passes an empty list.
     */
    public RewardListAdapter(@Nullable List<Reward> data) {
        super(R.layout.item_reward_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Reward item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, Reward data) {
        helper.setText(R.id.tv_reward_desc, data.getName());
        // BaseViewHolder.setVisible switches between VISIBLE and INVISIBLE, so for types other
        // than "sms" and "point" the icon keeps its space.
        helper.setVisible(R.id.iv_reward_img, "sms".equals(data.getAwardType()) || "point".equals(data.getAwardType()));
        ImageView imageView = helper.getView(R.id.iv_reward_img);
        // "sms" shows the award amount, "point" shows the spec text, and any other type clears the
        // field. The clearing matters because recycled holders would otherwise keep a previous
        // row's text.
        if ("sms".equals(data.getAwardType())) {
            imageView.setImageResource(R.drawable.ic_free_sms_black_24dp);
            helper.setText(R.id.tv_reward_content, data.getAward().getAmount() + "");
        } else if ("point".equals(data.getAwardType())) {
            imageView.setImageResource(R.drawable.ic_exchange_sms_24dp);
            helper.setText(R.id.tv_reward_content, data.getSpec());
        } else {
            helper.setText(R.id.tv_reward_content, "");
        }
        // Every branch sets the label, so a recycled row never shows an old one.
        if ("register".equals(data.getaType())) {
            helper.setText(R.id.tv_reward_type, "");
        } else if ("firstPay".equals(data.getaType())) {
            helper.setText(R.id.tv_reward_type, "");
        } else if ("exchange".equals(data.getaType())) {
            helper.setText(R.id.tv_reward_type, "");
        } else {
            helper.setText(R.id.tv_reward_type, "");
        }

        AppCompatButton button = helper.getView(R.id.btn_get_reward);
        helper.setVisible(R.id.btn_get_reward, "sms".equals(data.getAwardType()) || "point".equals(data.getAwardType()));
        // The button is enabled only when condition is 1, open is 1, gain is 0 and needGain is 1.
        // For example, condition 1, open 1 and gain 1 goes to the else branch and disables it.
        // Every other combination also disables the button, which resets recycled rows.
        if (data.getCondition() == 1) {//可领取或兑换
            if (data.getOpen() == 1) {//已开启
                if (data.getGain() == 0 && data.getNeedGain() == 1) {//可领取
                    button.setEnabled(true);
                    if ("sms".equals(data.getAwardType())) {
                        button.setText("");
                    } else if ("point".equals(data.getAwardType())) {
                        button.setText("");
                    }
                } else {//已领取
                    button.setEnabled(false);
                    button.setText("");
                }
            } else {//未开启
                button.setEnabled(false);
                button.setText("");
            }
        } else {//不可领取或兑换
            button.setEnabled(false);
            button.setText("");
        }

        // BaseQuickAdapter passes these clicks, with the row position, to the fragment's
        // OnItemChildClickListener. A disabled button receives no clicks.
        helper.addOnClickListener(R.id.tv_reward_rule);
        helper.addOnClickListener(R.id.btn_get_reward);
    }
}
