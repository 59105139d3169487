/*
 * Draws a fast-scroll thumb over the list after normal drawing and turns drags along the right
 * edge into jumps to a row. A down touch in the rightmost 24dp strip is intercepted and sets
 * dragging. onTouchEvent then maps each down or move Y to a row, scrolls there and caches that
 * row's section name. While dragging lasts, draw paints that name in a bubble beside the thumb. Up
 * or cancel clears dragging, and every handled event calls invalidate so the thumb and bubble are
 * redrawn.
 */
package com.seltalix.kuaidilaiye.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView with a fast-scroll thumb along its right edge. Dragging along that edge scrolls
 * to the row at the same height of the list; meanwhile a bubble shows the row's section name when
 * the adapter is a SectionedAdapter.
 */
public class FastScrollRecyclerView extends RecyclerView {

    /**
     * Names the section a row belongs to, such as its initial letter.
     */
    public interface SectionedAdapter {
        @NonNull
        String getSectionName(int position);
    }

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Set only when a down touch lands in the thumb area, and cleared on up or cancel.
     */
    private boolean dragging;
    /**
     * An empty string means no bubble is drawn, because draw checks its length.
     */
    private String section = "";

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        thumbPaint.setColor(Color.parseColor("#99757575"));
        bubblePaint.setColor(Color.parseColor("#FF1E88E5"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28 * density);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int range = computeVerticalScrollRange();
        int extent = computeVerticalScrollExtent();
        // Nothing is drawn when all rows fit (range <= extent), which also keeps the division by
        // range - extent below from dividing by zero.
        if (range <= extent || getHeight() == 0) {
            return;
        }
        float thumbHeight = 48 * density;
        // The result runs from 0 at the top of the scroll to height - thumbHeight at the bottom.
        // For example, height 1000px at density 2 gives a 96px thumb, and offset 450 of 900 gives
        // (1000-96)*450/900 = 452.
        float thumbTop = (getHeight() - thumbHeight) * computeVerticalScrollOffset() / (range - extent);
        float right = getWidth() - 2 * density;
        // The thumb is a bar 6dp wide, inset 2dp from the right edge.
        canvas.drawRect(right - 6 * density, thumbTop, right, thumbTop + thumbHeight, thumbPaint);
        if (dragging && section.length() > 0) {
            float radius = 36 * density;
            float cx = right - 16 * density - radius;
            // The bubble centre follows the middle of the thumb but is clamped so the whole circle
            // stays inside the view vertically.
            float cy = Math.max(radius, Math.min(getHeight() - radius, thumbTop + thumbHeight / 2));
            canvas.drawCircle(cx, cy, radius, bubblePaint);
            // Ascent is negative, so subtracting half of descent plus ascent centres the text's
            // glyphs vertically on cy.
            canvas.drawText(section, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Taking the gesture at down keeps the list from starting its own scroll. The same down
        // event then reaches onTouchEvent with dragging already set.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && inThumbArea(e.getX())) {
            dragging = true;
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Outside a thumb drag, touches get the normal RecyclerView scrolling.
        if (!dragging) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                scrollToHeight(e.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        invalidate();
        return true;
    }

    private boolean inThumbArea(float x) {
        Adapter adapter = getAdapter();
        // True only when there are rows, the touch is in the rightmost 24dp and the list can
        // scroll, which is the same scrollability test draw uses before showing the thumb.
        return adapter != null && adapter.getItemCount() > 0 && x > getWidth() - 24 * density
                && computeVerticalScrollRange() > computeVerticalScrollExtent();
    }

    /**
     * Scrolls to the row whose share of the list matches y's share of the view's height.
     */
    private void scrollToHeight(float y) {
        Adapter adapter = getAdapter();
        int count = adapter.getItemCount();
        // The row is y's share of the height times count, clamped to 0..count-1. For example, 200
        // rows, height 1000 and y 503 give (int) 100.6 = 100, and a finger above or below the view
        // gives 0 or 199.
        int position = Math.max(0, Math.min(count - 1, (int) (count * y / getHeight())));
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        // Cached for draw; an adapter that does not name sections gives "" and so no bubble.
        section = adapter instanceof SectionedAdapter
                ? ((SectionedAdapter) adapter).getSectionName(position) : "";
    }
}
