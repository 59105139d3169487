/*
 * Makes a RecyclerView whose list items contain SwipeItemLayout rows, and closes an open row when
 * the user touches anywhere else. On each touch-down, dispatchTouchEvent uses findOpenItemView to
 * find a child with an open SwipeItemLayout, then uses findViewAt to see which child is under the
 * finger. If the two differ, the row is closed and that gesture goes no further. A second finger
 * is always refused, so one pointer drives both scrolling and swiping.
 */
package com.seltalix.kuaidilaiye.component.swipeitem;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeMenuRecyclerView extends RecyclerView {

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getActionMasked strips the pointer index, so ACTION_POINTER_DOWN matches whichever extra
        // finger goes down.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                //ACTION_DOWN时，我们需要找到之前已经打开的item，让它关闭
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                //点击到的view不是原来打开的view，做关闭处理
                View view = findOpenItemView();
                // A touch on empty space makes findViewAt return null, which also differs from the
                // open row, so that row closes too. A touch on the open row itself is left to the
                // row.
                if (view != null && view != findViewAt(x, y)) {
                    //关闭之前已经打开的
                    SwipeItemLayout itemLayout = findSwipeItemLayout(view);
                    if (itemLayout != null) {
                        // Returning false from ACTION_DOWN means this view does not take the
                        // gesture, so its later move and up events are not delivered here and the
                        // tap only closes the row.
                        itemLayout.close();
                        //拦截事件，不再传递
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                //禁止多点触控
                return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Nullable
    private View findViewAt(int x, int y) {
        // getHitRect gives bounds in this view's coordinates, the same space as ev.getX and
        // ev.getY. The single Rect is refilled for each child.
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // Hidden and gone children are skipped, and the first hit in child order wins.
            if (childView.getVisibility() == View.VISIBLE) {
                childView.getHitRect(rect);
                if (rect.contains(x, y)) {
                    return childView;
                }
            }
        }
        return null;
    }


    @Nullable
    private View findOpenItemView() {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            SwipeItemLayout itemLayout = findSwipeItemLayout(getChildAt(index));
            if (itemLayout != null && itemLayout.isOpen()) {
                return getChildAt(index);
            }
        }
        return null;
    }


    @Nullable
    private SwipeItemLayout findSwipeItemLayout(View itemView) {
        // Searches depth-first, checking the view before its children, and returns the first
        // match. A null view fails both instanceof tests and gives null.
        if (itemView instanceof SwipeItemLayout) {
            return (SwipeItemLayout) itemView;
        }
        if (itemView instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) itemView);
            int count = viewGroup.getChildCount();
            for (int index = 0; index < count; index++) {
                SwipeItemLayout itemLayout = findSwipeItemLayout(viewGroup.getChildAt(index));
                if (itemLayout != null) {
                    return itemLayout;
                }
            }
        }

        return null;
    }
}
