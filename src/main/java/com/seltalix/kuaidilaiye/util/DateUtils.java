/*
 * Formats and shifts java.util.Date values in the device's default calendar and time zone, giving
 * day boundaries and the headers of daily groups. Every call creates its own SimpleDateFormat or
 * Calendar, so no formatter is shared between threads. Day headers compare text, so callers must
 * pass the same yyyy-MM-dd form that formatDate(date, pattern) produces.
 */
package com.seltalix.kuaidilaiye.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** The sortable form of draft and template times, e.g. "2019-05-01 08:30:00". */
    public static String formatDate(Date date) {
        // Locale.CHINA fixes digits and names only; the time zone is still the device default.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    /** The date in the given pattern, e.g. "yyyyMMdd" gives "20190501". */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * The header of one day of records, from its "yyyy-MM-dd": "今天", "昨天", or the day itself.
     */
    public static String formatDate(String day) {
        // Today's and yesterday's text are rebuilt on each call, so a header bound before midnight
        // keeps its old word until it is bound again; a null day throws NullPointerException here.
        if (day.equals(formatDate(new Date(), "yyyy-MM-dd"))) {
            return "今天";
        }
        if (day.equals(formatDate(addDays(new Date(), -1), "yyyy-MM-dd"))) {
            return "昨天";
        }
        return day;
    }

    /** The same time of day, days later (earlier for a negative count). */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries across month and year ends, so one day before the first of a month
        // is the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** 00:00:00 of the day of date. */
    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** 23:59:59 of the day of date. */
    public static Date endOfDay(Date date) {
        // The next day's midnight minus 1000 ms gives 23:59:59.000, so the last second's
        // milliseconds fall after this bound.
        return new Date(addDays(startOfDay(date), 1).getTime() - 1000);
    }

    public static Date startOfToday() {
        return startOfDay(new Date());
    }

    public static Date endOfToday() {
        return endOfDay(new Date());
    }

    public static Date startOfYesterday() {
        return startOfDay(addDays(new Date(), -1));
    }

    public static Date endOfYesterday() {
        return endOfDay(addDays(new Date(), -1));
    }
}
