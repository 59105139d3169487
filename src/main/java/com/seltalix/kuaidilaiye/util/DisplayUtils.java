/*
 * Converts density units to pixels with the current resources' display metrics and answers touch
 * and text-fitting questions for layouts. dp2px rounds to the nearest pixel; calcTextSize uses it
 * for the available width, then steps the size down until the measured text fits.
 */
package com.seltalix.kuaidilaiye.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Whether the touch falls on the view as it is shown on screen (false for no view). */
    public static boolean isTouchInView(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // getRawX and getRawY are screen coordinates, matching the global visible rect; a view
        // with nothing on screen leaves the rect empty, which contains no point.
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * The largest text size in sp, at most maxSp, at which text fits widthDp dp; 0 when the text
     * is empty.
     */
    public static int calcTextSize(Context context, String text, int maxSp, int widthDp) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        // A default Paint measures with the default typeface, not the one the target view may use.
        Paint paint = new Paint();
        float width = dp2px(context, widthDp);
        int sp = maxSp;
        // Never goes below 1 sp even if the text still does not fit, and a maxSp of 1 or less is
        // returned unmeasured; e.g. maxSp 20 with text that first fits at 14 sp fails at 20 down
        // to 15, six measures, and returns 14.
        while (sp > 1) {
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                    context.getResources().getDisplayMetrics()));
            if (paint.measureText(text) <= width) {
                break;
            }
            sp--;
        }
        return sp;
    }
}
