/*
 * Declares the two halves of the login screen's presenter–view pair. The presenter takes raw
 * phone, code and password strings for login, registration, password reset and SMS or voice code
 * requests. The view receives the results back as toasts, success callbacks and a voice-code
 * notice.
 */
package com.seltalix.kuaidilaiye.mvp.personal.login;

import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

public interface LoginContract {

    interface LoginPresenter extends BasePresenter {

        void requestRegisterCode(String phone);

        void login(String phone, String password);

        void register(String phone, String code, String password);

        void requestResetCode(String phone);

        void resetPassword(String phone, String code, String password);

        void requestRegisterVoiceCode(String phone);

        void requestResetVoiceCode(String phone);
    }

    /**
     * Typing BaseView with LoginPresenter is what gives the view its setPresenter(LoginPresenter)
     * hook, which the fragment implements.
     */
    interface LoginView extends BaseView<LoginPresenter> {

        void showMessage(boolean success, String message);

        void onRegisterSuccess(UserInfo info, String message);

        void showMessage(String message);

        void onLoginSuccess();

        void onPasswordChangeSuccess();

        void showVoiceCodeDialog();
    }
}
