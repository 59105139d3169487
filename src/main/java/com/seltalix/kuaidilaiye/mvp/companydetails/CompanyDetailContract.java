/*
 * Pairs the company detail view and presenter: the view has one display method per company field
 * plus an error display, and the presenter adds nothing beyond the base contract.
 */
package com.seltalix.kuaidilaiye.mvp.companydetails;

import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

public interface CompanyDetailContract {

    interface CompanyDetailViewContract extends BaseView<CompanyDetailPresenterContract> {
        void showCompanyName(String companyName);

        void showPhoneNumber(String phoneNumber);

        void showWebsite(String website);

        void showError();
    }

    interface CompanyDetailPresenterContract extends BasePresenter {}
}
