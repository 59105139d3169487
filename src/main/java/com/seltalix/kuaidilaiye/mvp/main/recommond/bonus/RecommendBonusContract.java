/*
 * Pairs the bonus list screen with its presenter. The presenter fetches one page of records by a
 * 1-based page number and drives the view through refresh, empty-state, append and load-more
 * outcomes.
 */
package com.seltalix.kuaidilaiye.mvp.main.recommond.bonus;

import com.seltalix.kuaidilaiye.data.entity.BaseListResponse;
import com.seltalix.kuaidilaiye.data.entity.Bonus;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

public interface RecommendBonusContract {

    interface View extends BaseView<Presenter> {
        void setRefreshing(final boolean refreshing);

        void showEmptyView(boolean show);

        void showMessage(String message);

        void showBonusList(BaseListResponse<Bonus> data);

        void finishLoadMore();

        void failLoadMore();
    }

    interface Presenter extends BasePresenter {
        void loadRecords(final int page);
    }
}
