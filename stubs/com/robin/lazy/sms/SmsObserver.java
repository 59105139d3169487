// Stand-in for the SMS code reader's SmsObserver (com.robin.lazy.sms), which no registry serves.
// registerSMSObserver() watches the SMS inbox (content://sms/inbox); each message arriving after
// that from a sender the filter accepts has the first 4 to 6 digit number of its body handed to the
// listener. unregisterSMSObserver() stops watching.
package com.robin.lazy.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver {

    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private final Context context;
    private final SmsResponseCallback listener;
    private final VerificationCodeSmsFilter filter;
    private final ContentObserver observer;
    private long lastDate;

    public SmsObserver(Context context, SmsResponseCallback listener, VerificationCodeSmsFilter filter) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.filter = filter;
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                readNewMessages();
            }
        };
    }

    public void registerSMSObserver() {
        lastDate = System.currentTimeMillis();
        context.getContentResolver().registerContentObserver(INBOX, true, observer);
    }

    public void unregisterSMSObserver() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    private void readNewMessages() {
        Cursor cursor = context.getContentResolver().query(INBOX, new String[]{"address", "body", "date"},
                "date > ?", new String[]{String.valueOf(lastDate)}, "date asc");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                lastDate = Math.max(lastDate, cursor.getLong(2));
                String body = cursor.getString(1);
                if (filter.accepts(cursor.getString(0)) && body != null) {
                    Matcher matcher = CODE.matcher(body);
                    if (matcher.find()) {
                        listener.onCallbackSmsContent(matcher.group());
                    }
                }
            }
        } finally {
            cursor.close();
        }
    }
}
