/*
 * Defines the two halves of the SMS detail screen. The presenter loads and sends records. It then
 * drives the view through loading, sending, message, list and scroll callbacks.
 */
package com.seltalix.kuaidilaiye.mvp.sms.detail;

import com.seltalix.kuaidilaiye.data.entity.SmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsSession;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

import java.util.List;

public interface SmsDetailContract {

    interface SmsDetailView extends BaseView<SmsDetailPresenter> {
        void scrollToBottom();

        void showMessage(String message);

        /**
         * The flag is passed through unchanged from loadRecords, so the caller decides whether the
         * list ends scrolled down.
         */
        void showSessions(List<SmsSession> sessions, boolean scrollToBottom);

        void setLoading(boolean active);

        void setSending(boolean active, String content);

    }

    interface SmsDetailPresenter extends BasePresenter {
        void loadRecords(int sessionId, boolean scrollToBottom);

        void sendRecord(SmsRecord record);

    }
}
