/*
 * Pairs the presenter and view of the SMS record screen. The view asks SmsRecordPresenter to load,
 * page and change records and drafts, and the presenter reports back through the SmsRecordView
 * callbacks.
 */
package com.seltalix.kuaidilaiye.mvp.sms.record;

import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsRecordResponse;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

import java.util.List;

public interface SmsRecordContract {

    interface SmsRecordPresenter extends BasePresenter {

        void clearPictureCache(String path);

        void loadDrafts(String phone);

        void deleteDraft(String id);

        /**
         * Records are addressed by an int id here, while drafts are deleted by a String id.
         */
        void updateWaybillUrl(int id, String imageUrl);

        void clearDrafts();

        /**
         * Sets the pick status of the record with this id, shown at this list position.
         */
        void updatePickStatus(int id, int position, int pickStatus);

        void uploadWaybillPicture(String imageData, String fileName);

        /**
         * Asks for one page of records, filtered by SMS status and by the given begin and end
         * times.
         */
        void loadRecords(int page, int smsStatus, String timeBegin, String timeEnd);

        void saveDraft(DraftBox draftBox);

    }

    /**
     * Callbacks the presenter uses to update the screen: record and draft lists, empty states,
     * loading and refresh indicators, load-more outcome, single-row updates and waybill picture
     * results.
     */
    interface SmsRecordView extends BaseView<SmsRecordPresenter> {

        void onLoadMoreComplete();

        void setRefreshing(boolean refreshing);

        void updateRecord(int position, SmsRecord smsRecord);

        void showRecords(SmsRecordResponse smsRecordResponse);

        void showLoading(boolean active, String message);

        /**
         * Shows the message as a toast.
         */
        void showMessage(String message);

        /**
         * 显示草稿
         *
         * @param draftBoxes 草稿列表
         */
        void showDrafts(List<DraftBox> draftBoxes);

        void setDraftsEmpty(boolean empty);

        void onLoadMoreFailed();

        /**
         * Takes the path the server gave the uploaded waybill picture.
         */
        void onWaybillPictureUploaded(String imageUrl);

        void setRecordsEmpty(boolean empty);

        void onWaybillUrlUpdated(String imageUrl);
    }
}
