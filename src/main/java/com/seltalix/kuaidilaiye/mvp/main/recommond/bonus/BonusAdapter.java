/*
 * Renders each bonus record as one row of the bill-list layout: the award description as the
 * title, a trimmed creation time, and the amount granted labelled by its kind, with the separate
 * amount view hidden.
 */
package com.seltalix.kuaidilaiye.mvp.main.recommond.bonus;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.Bonus;

import java.util.List;

public class BonusAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The adapter is raw, so items arrive untyped; every item in the list must be a Bonus or
        // this cast throws.
        bindBonus(helper, (Bonus) item);
    }

    public BonusAdapter(@Nullable List data) {
        super(R.layout.layout_bill_list_item, data);
    }

    protected void bindBonus(BaseViewHolder helper, Bonus bonus) {
        // The time keeps characters 5 to 15 of the creation string; a string shorter than 16
        // characters throws StringIndexOutOfBoundsException.
        helper.setText(R.id.tv_bill_title, bonus.getAwardDesc())
                .setText(R.id.tv_bill_time, bonus.getCtime().substring(5, 16))
        ;

        AppCompatTextView tv_consumeAmount = helper.getView(R.id.tv_bill_amount);
        AppCompatTextView tv_surplusAmount = helper.getView(R.id.tv_bill_money);
        tv_consumeAmount.setVisibility(View.GONE);
        // Type 1 is labelled as account balance in yuan and type 0 as free text messages; any
        // other value leaves the text as it was.
        if (bonus.getFreeType() == 1) {
            tv_surplusAmount.setText("账户余额：+" + bonus.getFreeCount() + " 元");
        } else if (bonus.getFreeType() == 0) {
            tv_surplusAmount.setText("免费短信：+" + bonus.getFreeCount() + " 条");
        }
    }
}
