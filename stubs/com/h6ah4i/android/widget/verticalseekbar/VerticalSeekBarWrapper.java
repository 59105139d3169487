// Stand-in for VerticalSeekBarWrapper (com.h6ah4i.android.widget.verticalseekbar), served only
// built on androidx: lays its one child, a horizontal seek bar, out turned by -90 degrees, so it
// runs from bottom (0) to top (max) over the wrapper's height. Touches reach it turned as well.
package com.h6ah4i.android.widget.verticalseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VerticalSeekBarWrapper extends FrameLayout {

    public VerticalSeekBarWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        if (child == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The child is measured with the sides swapped: its width runs along the wrapper's height.
        child.measure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(resolveSize(child.getMeasuredHeight(), widthMeasureSpec),
                resolveSize(child.getMeasuredWidth(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        int w = right - left;
        int h = bottom - top;
        child.measure(MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY));
        // Centred on the wrapper's centre, then turned about its own centre.
        int l = (w - h) / 2;
        int t = (h - w) / 2;
        child.layout(l, t, l + h, t + w);
        // Always turned by -90 degrees here, while the library's VerticalSeekBar can also be set
        // to turn by 90 degrees.
        child.setRotation(-90);
    }
}
