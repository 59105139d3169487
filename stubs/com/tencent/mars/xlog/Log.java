// Stand-in for Tencent Mars xlog's Log (com.tencent.mars.xlog), which no registry serves: appends
// plain lines to the day's log file. The app opens no appender itself, so the file is the one it
// reads back for crash feedback: StoragePaths.logDirPath/Kdly_<yyyyMMdd>.xlog.
package com.tencent.mars.xlog;

import com.seltalix.kuaidilaiye.data.constant.StoragePaths;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log {

    private static Writer writer;
    private static String day;

    public static synchronized void i(String tag, String msg) {
        Date now = new Date();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now);
        try {
            if (writer == null || !today.equals(day)) {
                appenderClose();
                File dir = new File(StoragePaths.logDirPath);
                dir.mkdirs();
                writer = new FileWriter(new File(dir, "Kdly_" + today + ".xlog"), true);
                day = today;
            }
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(now) + " I/" + tag + ": " + msg + "\n");
            writer.flush();
        } catch (IOException e) {
            System.err.println("xlog: " + e);
        }
    }

    public static synchronized void appenderClose() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                System.err.println("xlog: " + e);
            }
            writer = null;
        }
    }
}
