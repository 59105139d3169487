// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves:
// a FrameLayout wrapping one content view. Pulling the content down (where it can scroll up no
// further) moves it down at half the finger's pace over a spinning header; let go beyond the
// header's height, it stays there refreshing and the listener's onRefresh is called;
// finishRefresh moves it back and ends the refreshing state. setEnableRefresh allows or stops the
// pull.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Only a pull-down header exists in this stub, and it is a plain ProgressBar. SmartRefreshLayout
 * 1.x also offers pull-up loading and pluggable headers and footers, which this stub does not.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final int headerHeight;
    private final int touchSlop;
    private final ProgressBar header;
    private View content;
    private OnRefreshListener listener;
    private boolean enableRefresh = true;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new ProgressBar(context);
        header.setVisibility(GONE);
        LayoutParams params = new LayoutParams((int) (36 * density), (int) (36 * density),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = (int) (12 * density);
        header.setLayoutParams(params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(header, 0);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The content snaps back to zero at once, whereas the library animates the header closed.
     */
    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        moveContent(0);
        return this;
    }

    private boolean canPull() {
        return enableRefresh && !refreshing && content != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && dy > touchSlop && !content.canScrollVertically(-1)) {
                    dragging = true;
                }
                if (dragging) {
                    // The content follows half the finger's travel with no limit. The library
                    // damps the pull once it goes past the header's height.
                    moveContent(Math.max(0, dy / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (content.getTranslationY() >= headerHeight) {
                        refreshing = true;
                        moveContent(headerHeight);
                        if (listener != null) {
                            listener.onRefresh(this);
                        }
                    } else {
                        moveContent(0);
                    }
                }
                break;
        }
        return true;
    }

    private void moveContent(float y) {
        if (content != null) {
            content.setTranslationY(y);
        }
        header.setVisibility(y > 0 ? VISIBLE : GONE);
    }
}
