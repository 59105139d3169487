/*
 * Defines the contract between the send-confirmation screen and its presenter. The presenter turns
 * a draft into a confirmation request and can then open a session for a send id. It reports back
 * only through the view's loading, result, session and error callbacks.
 */
package com.seltalix.kuaidilaiye.mvp.sms.send;

import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SendConfirmResponse;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

public interface SendConfirmContract {

    interface View extends BaseView<Presenter> {

        void showSendConfirm(SendConfirmResponse response);

        void onSessionCreated();

        void showError(String errorMessage);

        void showLoading(boolean loading, String message);

        /**
         * Read by Presenter.loadDraft, which does nothing when this returns null or a draft whose
         * list is empty.
         */
        DraftBox getDraft();
    }


    interface Presenter extends BasePresenter {

        void confirmSend(DraftBox draftBox);

        void createSession(String sendId);

        void loadDraft();

        /**
         * Stops in-flight requests so their callbacks no longer reach the view.
         */
        void clearSubscriptions();
    }
}
