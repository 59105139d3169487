/*
 * Schedules and cancels a repeating alarm that starts ReminderService, using the interval chosen
 * in the default preferences. It also decides whether a given time falls inside the do-not-disturb
 * window stored there. startAlarm and stopAlarm build matching PendingIntents, so cancelling finds
 * the alarm that was set.
 */
package com.seltalix.kuaidilaiye.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seltalix.kuaidilaiye.service.ReminderService;
import com.socks.library.KLog;

import java.util.Calendar;

public class ReminderAlarms {

    public static final String TAG = "h";

    public static void startAlarm(Context context, Class<?> cls, long delayMillis) {

        // The alarm is scheduled only while the alert preference is true; it defaults to true.
        boolean show_notification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("alert", true);
        if (show_notification) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // An elapsed-realtime trigger of 0 is already past, so the first run is due at once;
            // later runs repeat about every delayMillis and do not wake the device.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 0, delayMillis, PendingIntent.getService(context, 10000, new Intent(context, cls), PendingIntent.FLAG_CANCEL_CURRENT));
            KLog.d(TAG, "startAlarmService");
        }
    }


    public static void stopAlarm(Context context, Class<?> clas) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Uses the same request code 10000 and target class as startAlarm, so cancel matches the
        // scheduled alarm.
        am.cancel(PendingIntent.getService(context, 10000, new Intent(context, clas), PendingIntent.FLAG_CANCEL_CURRENT));
        KLog.d(TAG, "stopAlarmService");
    }


    public static void startReminder(Context context) {
        String sInterval = PreferenceManager.getDefaultSharedPreferences(context).getString("notification_interval", "1");
        // Example: the default "1" maps to 1800000 ms; a non-numeric preference throws
        // NumberFormatException here.
        int nInterval = intervalToMillis(Integer.parseInt(sInterval));
        // Indexes outside 0..4 map to -1 and schedule nothing.
        if (nInterval > -1) {
            startAlarm(context, ReminderService.class, nInterval);
            KLog.d(TAG, "startReminderService: interval time " + nInterval);
        }
    }


    public static void stopReminder(Context context) {
        stopAlarm(context, ReminderService.class);
    }


    public static void restartReminder(Context context) {
        // Stopping first lets a changed interval replace the old alarm; if alerts are off, nothing
        // is restarted.
        stopReminder(context);
        startReminder(context);
    }

    public static boolean isDoNotDisturb(Context context, Calendar nowTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int nStartHour = sp.getInt("do_not_disturb_mode_start_hour", 23);
        int nStartMinute = sp.getInt("do_not_disturb_mode_start_minute", 0);
        int nEndHour = sp.getInt("do_not_disturb_mode_end_hour", 6);
        int nEndMinute = sp.getInt("do_not_disturb_mode_end_minute", 00);
        int nNowHour = nowTime.get(Calendar.HOUR_OF_DAY);
        int nNowMinute = nowTime.get(Calendar.MINUTE);
        // 以当天的分钟数比较，支持跨越午夜的时间段
        int start = nStartHour * 60 + nStartMinute;
        int end = nEndHour * 60 + nEndMinute;
        int now = nNowHour * 60 + nNowMinute;
        // Example with the default 23:00 to 06:00 window: start 1380 is greater than end 360, so
        // the wrap branch applies; 01:30 (90) is inside, 12:00 (720) is not. Both ends count as
        // inside.
        if (start <= end) {
            return now >= start && now <= end;
        }
        return now >= start || now <= end;
    }

    /**
     * Index 0..4 gives 10, 30, 60, 90 or 120 minutes in milliseconds.
     */
    public static int intervalToMillis(int index) {
        switch (index) {
            case 0:
                return 10 * 60 * 1000;
            case 1:
                return 30 * 60 * 1000;
            case 2:
                return 60 * 60 * 1000;
            case 3:
                return 90 * 60 * 1000;
            case 4:
                return 120 * 60 * 1000;
            default:
                return -1;
        }
    }


}
