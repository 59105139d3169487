/*
 * Pairs the bill list screen with its presenter. The presenter reports loading state, results and
 * errors through the BillView methods, and the view asks for pages through loadRecords.
 */
package com.seltalix.kuaidilaiye.mvp.personal.balance;

import com.seltalix.kuaidilaiye.data.entity.BaseListResponse;
import com.seltalix.kuaidilaiye.data.entity.Bill;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

public interface BillContract {

    interface BillView extends BaseView<BillPresenter> {

        void showRefreshing(boolean refreshing);

        void showEmptyView(boolean show);

        void showMessage(String msg);

        void showBills(BaseListResponse<Bill> billResponse);

        void onLoadComplete();

        void onLoadFailed();
    }

    interface BillPresenter extends BasePresenter {

        void loadRecords(int page, int wayType);

    }
}
