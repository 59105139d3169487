/*
 * Formats an hour and minute as zero-padded HH:mm, e.g. 7 and 5 become 07:05.
 */
package com.seltalix.kuaidilaiye.util;

public class TimeFormatter {
    public static String formatTime(int hour,int minute) {
        StringBuilder time = new StringBuilder(16);
        if (hour<=9)
            time.append("0");
        time.append(hour);
        time.append(":");
        if (minute<=9)
            time.append("0");
        time.append(minute);
        return time.toString();
    }
}
