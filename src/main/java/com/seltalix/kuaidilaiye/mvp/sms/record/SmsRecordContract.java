package com.seltalix.kuaidilaiye.mvp.sms.record;

import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsRecordResponse;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

import java.util.List;

/**
 * Groups the two interfaces of the SMS record screen, one driven by the other.
 */
public interface SmsRecordContract {

    interface SmsRecordPresenter extends BasePresenter {

        void showWarning(String msg);

        void searchRecords(String msg);

        void showMessage(String msg);

        void updateRecordStatus(int position ,String status);

        void hideProgress();

        /**
         * Sets the pick status of the record with this id, shown at this list position.
         */
        void updatePickStatus(int id, int position, int pickStatus);

        void showSmsDetail(String smsPhone, String phoneNumbers);

        void showSendResult(int sendStatus, int fail, String phoneNumbers, String errorMsg);

        void showDraftSaved(DraftBox draftBox);

    }

    interface SmsRecordView extends BaseView<SmsRecordPresenter> {

        void refreshRecords();

        void setRefreshing(boolean refresing);

        /**
         * Records are addressed here by list position.
         */
        void updateRecord(int position, SmsRecord smsRecord);

        void showRecords(SmsRecordResponse smsRecordResponse);

        void showEmptyMessage(boolean showUnread, String tips);

        /**
         * 搜索短信
         */
        void searchRecords(String key);

        /**
         * 显示草稿
         *
         * @param draftBoxes 草稿列表
         */
        void showDrafts(List<DraftBox> draftBoxes);

        void setDraftsEmpty(boolean isSelectedAll);

        void deleteSelected();

        /**
         * Single-record actions take the record id, not a list position.
         */
        void deleteRecord(String recordId);

        void setSelectMode(boolean selectMode);

        void resendRecord(String recordId);
    }
}
