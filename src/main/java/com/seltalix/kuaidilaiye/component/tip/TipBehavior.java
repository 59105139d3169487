/*
 * CoordinatorLayout behavior that moves a FloatingActionButton up so it stays above a MaterialTip.
 * Any MaterialTip sibling counts as a dependency, and each change to it recomputes the button's
 * translation.
 */
package com.seltalix.kuaidilaiye.component.tip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class TipBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    public TipBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton fab, View dependency) {
        return dependency instanceof MaterialTip;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton fab, View dependency) {
        // A tip of height 120 at translation 120 (hidden) gives 0, and fully shown at 0 gives
        // -120, lifting the button by the tip's full height.
        final float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        fab.setTranslationY(translationY);
        return super.onDependentViewChanged(parent, fab, dependency);
    }
}
