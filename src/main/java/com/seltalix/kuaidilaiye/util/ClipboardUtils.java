/*
 * Puts text on the system clipboard as a plain-text clip labelled "text", then confirms with a
 * short toast that repeats the copied text after its prefix.
 */
package com.seltalix.kuaidilaiye.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/**
 * Copies text to the system clipboard and says so.
 */
public class ClipboardUtils {

    public static void copyText(Context context, String text) {
        // Any context that reaches system services works; the toast is shown with the same
        // context.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "已复制：" + text, Toast.LENGTH_SHORT).show();
    }
}
