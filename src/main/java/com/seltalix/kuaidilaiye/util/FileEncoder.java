/*
 * Turns byte arrays, file contents and bitmaps into Base64 text, and extracts file extensions.
 * Byte arrays and files go through Android's Base64, while bitmaps are JPEG-compressed at quality
 * 100 and encoded with Base64Encoder.
 */
package com.seltalix.kuaidilaiye.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class FileEncoder {

    // Base64
    public static String encodeBase64(byte[] input) {
        // DEFAULT flags break the output into newline-separated lines, unlike encodeBitmapBase64,
        // whose output has none.
        return Base64.encodeToString(input, Base64.DEFAULT);
    }

    // Base64
    public static String encodeFileBase64(String filePath) throws IOException {
        FileInputStream imageInFile = new FileInputStream(filePath);
        byte fileData[] = new byte[imageInFile.available()];
        imageInFile.read(fileData);
        imageInFile.close();
        // Errors from opening or reading the file propagate to the caller as IOException.
        return encodeBase64(fileData);
    }

    // Base64
    public static String encodeBitmapBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return new String(Base64Encoder.encode(imageBytes));
    }

    /**
     * 获取扩展名
     * @param path 全路径或者文件名
     * @return 扩展名
     */
    public static String getFileExtension(String path) {
        String extension = path;
        if (extension != null && extension.length() > 0) {
            int pos = extension.lastIndexOf('.');
            // Needs a dot that is not the last character; otherwise, and for null or empty input,
            // the input comes back unchanged, e.g. photo.jpg gives jpg but readme gives readme.
            if (pos > -1 && pos < (extension.length() - 1)) {
                extension = extension.substring(pos + 1);
            }
        }
        return extension;
    }
}
