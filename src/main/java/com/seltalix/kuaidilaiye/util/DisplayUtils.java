package com.seltalix.kuaidilaiye.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True when the event lies within the view's bounds on screen.
     */
    public static boolean isTouchInView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    /**
     * The largest text size in sp, at most maxSp, at which text fits in widthDp.
     */
    public static int calcTextSize(Context context, String text, int maxSp, int widthDp) {
        Paint paint = new Paint();
        float width = dp2px(context, widthDp);
        int size = maxSp;
        while (size > 1) {
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                    context.getResources().getDisplayMetrics()));
            if (paint.measureText(text) <= width) {
                break;
            }
            size--;
        }
        return size;
    }
}
