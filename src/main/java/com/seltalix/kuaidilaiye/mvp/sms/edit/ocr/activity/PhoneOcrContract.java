package com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity;

import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

import java.io.File;

public interface PhoneOcrContract {

    interface Presenter extends BaseView<View2> {

        void showToast2(String msg);

        void showProgress3(boolean active, String text);

        void hideProgress();

        void showRecognizedPhone(String phone);

        void setLoading(boolean loading);
    }

    interface View2 extends BasePresenter {

        void saveNumber(String fileName);

        void saveDraft(DraftBox box);

        void recognizeFile(File file);

        void readPhoneFromImage(String imgBase64);

    }

}
