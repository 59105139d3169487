/*
 * Static helpers for the device and app: joining the first candidate words from a nested JSON
 * result, MD5 hex digests, an escaped default User-Agent, a process command line read from /proc,
 * zero-padded counter steps, a persistent device ID, and the package version and manifest
 * metadata. Most methods catch their own exceptions and return an empty string, 0 or null instead
 * of throwing. The User-Agent is cached in a static field and the device ID in the default shared
 * preferences, so both are normally computed once and reused.
 */
package com.seltalix.kuaidilaiye.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceInfo {

    /**
     * Set by the first getUserAgent call that yields a non-empty value and reused by every later
     * call in the process.
     */
    private static String cachedUserAgent;

    /**
     * 解析json串中的有效语音^_^
     */
    public static String extractWords(String json) {
        StringBuffer text = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);
            JSONArray words = joResult.getJSONArray("ws");

            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                // Example: {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} yields 你好.
                text.append(obj.getString("w"));
            }
        } catch (Exception e) {
            // Any parse error, such as a missing ws or cw key or an empty cw array, stops the
            // loop, so the words gathered so far are returned and the result can be partial or
            // empty.
            e.printStackTrace();
        }

        return text.toString();
    }

    /**
     * MD5加密
     *
     * @param source 被加密字符串
     * @return 加密后字符串
     */
    public static String md5Hex(String source) {
        MessageDigest messageDigest;
        StringBuffer sb = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; a null source throws
            // NullPointerException, which is not caught here.
            messageDigest.update(source.getBytes());
            byte[] data = messageDigest.digest();// 16个字节
            int length = data.length;
            for (int i = 0; i < length; i++) {
                // 拿到一个字节，转换成int
                int tmp = data[i];
                if (tmp < 0) {
                    // Maps a signed byte into 0..255, e.g. -1 becomes 255 and prints as ff, so
                    // every byte gives two hex digits and the digest 32 characters.
                    tmp = 128 + tmp + 128;
                }
                if (tmp < 16) {
                    sb.append("0");
                }
                // 如果值已经小于16了，那就是1位了，需要补零
                sb.append(Integer.toHexString(tmp));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable, the empty string is returned.
        return sb.toString();
    }

    /*
     * @param context 当前上下文
     *
     * @return 默认的 User-Agent，其中非可打印 ASCII 字符被转义
     */
    public static String getUserAgent(Context context) {
        // Only an empty cache triggers the lookup, so the escaped value is built once unless it
        // comes out empty.
        if (TextUtils.isEmpty(cachedUserAgent)) {
            String userAgent;
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                // Falls back to the JVM http.agent property when WebView cannot supply a default.
                userAgent = System.getProperty("http.agent");
            }
            StringBuffer sb = new StringBuffer();

            int length = userAgent.length();
            for (int i = 0; i < length; i++) {
                char c = userAgent.charAt(i);
                // Characters below space and from DEL upward, including all non-ASCII ones, become
                // a backslash-u escape with four lowercase hex digits, e.g. é (0xE9) becomes
                // backslash u00e9, so the header value stays printable ASCII.
                if (c <= '\u001f' || c >= '\u007f') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }

            cachedUserAgent = sb.toString();
        }
        // Logged on every call, including cache hits.
        KLog.d("kdly", "userAgent:--->" + cachedUserAgent);
        return cachedUserAgent;
    }

    /**
     * Returns a string describing a process given a process id. This reads data from
     * /proc/pid/cmdline, which is the command line string that was used to invoke the
     * process.
     *
     * @param pid - The process Id.
     * @return string describing the process or null on an error.
     */
    public static String readProcessCmdline(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line;
            // Only the first line is read; cmdline separates arguments with NUL characters, and
            // trim removes them only at the ends because it strips every char up to U+0020.
            line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                line = line.trim();
            }
            // May be null when the file is empty, since readLine then returns null.
            return line;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after opening or reading failed; the finally block has already closed the
        // reader.
        return null;
    }

    /**
     * Adds one while keeping the input's width, e.g. 0099 gives 0100; the width is a minimum, so
     * 999 gives 1000. Unparsable, null or negative input gives an empty string.
     */
    public static String incrementPadded(String number) {
        int value = -1;
        try {
            value = Integer.parseInt(number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value >= 0 ? String.format("%0" + number.length() + "d", value + 1) : "";
    }

    public static String decrementPadded(String number) {
        int value = -1;
        try {
            value = Integer.parseInt(number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same parsing and width rules as incrementPadded but subtracts one, e.g. 0100 gives 0099.
        return value >= 0 ? String.format("%0" + number.length() + "d", value - 1) : "";
    }

    /**
     * Synchronized so that concurrent first calls cannot each generate and store a different ID.
     */
    public static synchronized String getPhoneUuid(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String uuid = sharedPreferences.getString("key_phone_uuid", null);
        // A stored ID is returned as is, so the value stays stable across calls and launches even
        // when it was random.
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        String anid;
        try {
            anid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // ANDROID_ID is replaced when it is null, equals one fixed value, or has fewer than 15
            // characters.
            if (anid == null || anid.equals("9774d56d682e549c") || anid.length() < 15) {
                SecureRandom sr = new SecureRandom();
                // 64 random bits printed in hex without leading zeros, so the ID has at most 16
                // characters.
                anid = new BigInteger(64, sr).toString(16);
            }
        } catch (Exception e) {
            SecureRandom sr = new SecureRandom();
            anid = new BigInteger(64, sr).toString(16);
            e.printStackTrace();
        }
        // apply writes to disk asynchronously, but the in-memory preferences see the value at
        // once.
        sharedPreferences.edit().putString("key_phone_uuid", anid).apply();
        return anid;
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty string when the package lookup fails.
        return "";
    }

    /**
     * Uses the view's own paint, so the width reflects its current text size and typeface; the
     * label need not be the view's text.
     */
    public static float measureTextWidth(TextView view, String label) {
        TextPaint textPaint = view.getPaint();
        return textPaint.measureText(label);
    }

    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != info.metaData) {
                // Bundle.getString gives null for a missing key, so callers can get null as well
                // as an empty string.
                return info.metaData.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getMetaDataInt(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != info.metaData)
                return info.metaData.getInt(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0 on failure, with no metadata, or for a missing key, so 0 cannot be told apart from an
        // absent value.
        return 0;
    }
}
