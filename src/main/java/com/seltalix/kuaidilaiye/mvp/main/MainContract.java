/*
 * Pairs the main screen's view and presenter: the presenter loads user info, binds a referral code
 * and signs in. The view gets success or failure of a user load tagged with the caller's action
 * id, plus loading, message, referral-bound and signed-in callbacks.
 */
package com.seltalix.kuaidilaiye.mvp.main;

import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

public interface MainContract {

    interface MainViewContract extends BaseView<MainPresenterContract>{

        void onRequestSucceeded(int actionId);

        void onRequestFailed(int actionId);

        void showLoading(boolean show, String message);

        void showMessage(String message);

        void onReferralBound();

        void onSignedIn();
    }

    interface MainPresenterContract extends BasePresenter{

        void loadUserInfo(int actionId);

        void bindReferralCode(String code);

        void signIn();
    }
}
