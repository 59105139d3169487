/*
 * NavigationView with nothing added; the three constructors pass straight to the superclass, so it
 * can be built in code or inflated from XML, with or without a default style attribute.
 */
package com.seltalix.kuaidilaiye.component;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;

/**
 * The main screen's drawer.
 */
public class PNavigationView extends NavigationView {

    public PNavigationView(Context context) {
        super(context);
    }

    public PNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
