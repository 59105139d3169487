/*
 * Declares the presenter and view interfaces for the recharge screen. The presenter creates
 * orders, polls payment results and loads reward tiers; the view receives pay info, results,
 * reward data, messages and the loading state.
 */
package com.seltalix.kuaidilaiye.mvp.personal.balance.recharge;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.RechargeActivityResponse;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

public class RechargeContract {

    interface RechargePresenter extends BasePresenter {

        void queryPayResult(int recordId);

        /**
         * The fragment passes way as 1 or 2, read from its saved channel choice.
         */
        void createRechargeOrder(double money, int way);

        void loadRewardList();
    }

    interface RechargeView extends BaseView<RechargePresenter> {

        void onPayResult(JsonObject result);

        void onPayInfo(JsonObject result, int way);

        void showActivityInfo(RechargeActivityResponse response);

        void showMessage(String message);

        void showLoading(boolean loading, String message);
    }

}
