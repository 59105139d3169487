// Stand-in for KLog (com.socks.library), which no registry serves: logs to System.out (errors to
// System.err). Only the calls the app makes: init, d, i, e (tag + values) and json.
package com.socks.library;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

/**
 * Unlike KLog, which writes through android.util.Log and adds the caller's class and line, this
 * stub prints one bare line per call.
 */
public final class KLog {

    private static boolean showLog = true;

    private KLog() {
    }

    public static void init(boolean isShowLog) {
        showLog = isShowLog;
    }

    public static void d(String tag, Object... objects) {
        print("D", tag, join(objects));
    }

    public static void i(String tag, Object... objects) {
        print("I", tag, join(objects));
    }

    public static void e(String tag, Object... objects) {
        print("E", tag, join(objects));
    }

    public static void json(String tag, String json) {
        String text;
        try {
            text = new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            text = json;
        }
        print("D", tag, text);
    }

    private static String join(Object[] objects) {
        if (objects == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(objects[i]);
        }
        return sb.toString();
    }

    private static void print(String level, String tag, String msg) {
        if (!showLog) {
            return;
        }
        String line = level + "/" + tag + ": " + msg;
        if ("E".equals(level)) {
            System.err.println(line);
        } else {
            System.out.println(line);
        }
    }
}
