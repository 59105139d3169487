package com.seltalix.kuaidilaiye.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * The date in the given pattern, e.g. "yyyyMMdd" gives "20240131".
     */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Date and time as the records keep them, e.g. "2024-01-31 08:05:09".
     */
    public static String formatTime(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }
}
