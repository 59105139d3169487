/*
 * Pairs the SMS edit view, which displays a loaded template model or draft, with its presenter.
 * The presenter loads the model, loads, saves and deletes drafts by id, and clears pending
 * subscriptions.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit;

import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SmsModel;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

public interface SmsEditContract {
    interface View extends BaseView<Presenter> {
        void showModel(SmsModel model);
        void showDraft(DraftBox draftBox);
    }

    interface Presenter extends BasePresenter {
        void loadModel();
        void loadDraft(String id);
        void deleteDraft(String id);
        void saveDraft(DraftBox draftBox);
        void clearDisposables();
    }
}
