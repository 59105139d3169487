/*
 * Defines the MVP pair for phone OCR. The view receives messages, loading state, the recognized
 * phone and the log upload result, and the presenter offers draft save/delete, log upload and
 * recognition of a Base64 image.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity;

import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

import java.io.File;

public interface PhoneOcrContract {

    interface View extends BaseView<Presenter> {

        void showMessage(String msg);

        void showLoading(boolean active, String text);

        void hideProgress();

        void showRecognizedPhone(String phone);

        void onLogUploaded(boolean uploaded);
    }

    interface Presenter extends BasePresenter {

        void deleteDraft(String id);

        void saveDraft(DraftBox box);

        void uploadLog(File logFile);

        /**
         * Takes the image already Base64-encoded; the presenter sends it as the request's "image"
         * property.
         */
        void readPhoneFromImage(String imgBase64);

    }

}
