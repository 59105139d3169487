/*
 * Names the fixed file in the app's private files directory that holds the WeChat account's QR
 * code, so code that writes it and code that reads it agree on one path.
 */
package core.app.module.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * Where the app keeps its copy of the WeChat account's QR code; the file may not exist yet.
     */
    public static File getQrCodeFile(Context context) {
        // Only builds the path; nothing is created, checked or deleted.
        return new File(context.getFilesDir(), "wechat_qrcode.jpg");
    }
}
