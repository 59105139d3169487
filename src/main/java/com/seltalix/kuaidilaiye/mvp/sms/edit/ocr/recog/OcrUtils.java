/*
 * Holds process-wide static state for phone recognition: the engine and its ready flag, one
 * reusable RecogBuffer, preview and crop geometry, and a bitmap. It also provides two helpers, one
 * that formats 11 digits as 3-4-4 and one that maps a rectangle into rotated coordinates.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.recogEngine.RecogEngine;

public class OcrUtils {


    public static RecogEngine engine = null;

    public static boolean ready = false;

    public static RecogBuffer buffer = new RecogBuffer();

    /**
     * Needs at least 11 characters or substring throws; any characters after the eleventh are
     * ignored. For example, 13812345678 becomes 138-1234-5678.
     */
    public static String formatMobile(char[] phone){
        String str = String.valueOf(phone);
        return str.substring(0,3) + "-" + str.substring(3,7) + "-" + str.substring(7,11);
    }

    public static Point previewSize;
    public static Rect previewRect;
    public static Rect cropRect;

    public static Bitmap bitmap;

    /**
     * Only rotations 0 and 90 are mapped; any other value returns a new, unset Rect. For rotation
     * 90 with height 100, the rect (10,20,30,40) becomes left 20, top 100-30-1=69, right 40,
     * bottom 100-10-1=89.
     */
    public static Rect rotateRect(int width, int height, int rotation, Rect rect){
        Rect out = new Rect();
        if(rotation == 0) {
            out.set(rect);
        }else if(rotation == 90) {
            out.left = rect.top;
            out.top = height - (rect.right) - 1;
            out.right = rect.bottom;
            out.bottom = height - (rect.left) - 1;
        }

        return out;
    }

}
