/*
 * Reads the framework's own resources by name to learn whether the system navigation bar exists
 * and how tall it is, falling back when a device lacks those resources, and tints the bar where
 * the platform allows it.
 */
package com.seltalix.kuaidilaiye.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewConfiguration;

/**
 * The system navigation bar: whether there is one, its height, and its colour.
 */
public class NavigationBarUtils {

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // Without the framework flag, a device with a hardware menu key is taken to have no
        // on-screen bar.
        return id > 0 ? resources.getBoolean(id) : !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Returns the system-defined height without consulting hasNavigationBar, so it may be
        // non-zero on a device showing no bar.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        // Before Lollipop the call is skipped and the bar keeps its colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }
}
