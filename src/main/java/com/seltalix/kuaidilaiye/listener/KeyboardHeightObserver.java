/*
 * Checks on every global layout of the activity's decor view how its height compares with the
 * visible frame. Only a change of state reaches the listener, never repeated layouts in the same
 * state.
 */
package com.seltalix.kuaidilaiye.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard comes up or goes down over an activity, with its height:
 * the part of the window that the visible frame no longer covers.
 */
public class KeyboardHeightObserver {

    public interface KeyboardListener {
        void onKeyboardShow(int height);

        void onKeyboardHide(int height);
    }

    public static void attach(Activity activity, final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a first layout without a keyboard fires nothing.
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                // Example: a root of 1920 and frame.bottom of 1000 give 920, which is over 480, so
                // the keyboard counts as shown; frame.bottom of 1776 gives 144, so it counts as
                // hidden.
                int height = root.getHeight() - frame.bottom;
                // Below a quarter of the window the difference is a system bar, not a keyboard.
                boolean nowShown = height > root.getHeight() / 4;
                if (nowShown != shown) {
                    shown = nowShown;
                    if (shown) {
                        listener.onKeyboardShow(height);
                    } else {
                        listener.onKeyboardHide(height);
                    }
                }
            }
        });
    }
}
