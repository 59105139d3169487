/*
 * Pairs the reward screen's presenter and view. The presenter starts the list load, the reward
 * claim and the point exchange, and the view gets their results through the callbacks below.
 */
package com.seltalix.kuaidilaiye.mvp.main.reward;

import com.seltalix.kuaidilaiye.data.entity.Reward;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

import java.util.List;

public class RewardContract {

    interface Presenter extends BasePresenter {

        /**
         * 获取奖励列表
         */
        void loadRewards();

        /**
         * 领取奖励
         */
        void claimReward(int id);

        /**
         * 兑换积分
         */
        void exchangePoints();

    }

    /**
     * setRefreshing drives the pull-to-refresh indicator for list loads. showLoading drives a
     * progress dialog for claims and exchanges, and the two success callbacks follow a completed
     * claim or exchange.
     */
    interface View extends BaseView<Presenter> {

        void showLoading(boolean isShow, String msg);

        void setRefreshing(boolean isRefreshing);

        void showRewards(List<Reward> rewards);

        void onRewardSuccess();

        void onPointSuccess();

        void showMessage(String message);
    }
}
