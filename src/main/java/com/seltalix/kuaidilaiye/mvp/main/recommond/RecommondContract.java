/*
 * Declares the presenter and view interfaces for the referral screen: the presenter binds a
 * referral code, and the view reports loading, errors and dialog dismissal.
 */
package com.seltalix.kuaidilaiye.mvp.main.recommond;

import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

public class RecommondContract {

    interface RecommondPresenter extends BasePresenter {
        void bindReferralCode(String code);
    }

    interface RecommondView extends BaseView<RecommondPresenter> {

        void showLoading(boolean show, String msg);

        void showError(String error);

        void dismissDialog();
    }
}
