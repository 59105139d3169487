// Stand-in for BottomNavigationViewEx (com.ittianyu.bottomnavigationviewex), which no registry
// serves: the support library's BottomNavigationView with the switches MainActivity sets, mapped
// onto what support library 28 offers (label visibility mode, item horizontal translation, the
// items' icon views). Its label scaling on selection has no switch there, so enableAnimation
// changes nothing.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableAnimation(boolean enable) {
    }

    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void setTextVisibility(boolean visible) {
        setLabelVisibilityMode(visible ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED
                : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
    }

    public void setIconVisibility(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomNavigationMenuView) {
                BottomNavigationMenuView menuView = (BottomNavigationMenuView) getChildAt(i);
                for (int j = 0; j < menuView.getChildCount(); j++) {
                    ViewGroup item = (ViewGroup) menuView.getChildAt(j);
                    for (int k = 0; k < item.getChildCount(); k++) {
                        if (item.getChildAt(k) instanceof ImageView) {
                            item.getChildAt(k).setVisibility(visible ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        }
    }
}
