/*
 * Declares both sides of the SMS template screen: the view shows a list of SmsModel, and the
 * presenter loads templates by type, restores a model and deletes by id.
 */
package com.seltalix.kuaidilaiye.mvp.sms.model;

import com.seltalix.kuaidilaiye.data.entity.SmsModel;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

import java.util.List;

public interface SmsModelContract {
    interface SmsModelView extends BaseView<ModelPresenter> {
        void showModels(List<SmsModel> models);
    }

    interface ModelPresenter extends BasePresenter {
        void loadModels(int type);
        void restoreModel(SmsModel model);
        void deleteModel(String id);
    }
}
