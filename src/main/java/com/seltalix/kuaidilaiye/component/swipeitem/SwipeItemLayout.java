/*
 * The row's state is the content child's translationX plus the open and currentMenu fields.
 * onInterceptTouchEvent records the down point and the content's starting offset. It takes over a
 * move once the move passes the touch slop and is more horizontal than vertical. onTouchEvent then
 * moves the content with the finger, picking the side from the drag direction while closed and
 * clamping to that menu's width. On release the row opens if more than half the menu is uncovered,
 * and closes otherwise. Children are found by scanning on every call, not cached.
 */
package com.seltalix.kuaidilaiye.component.swipeitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row with a menu on each side under its content. Children with layout_gravity left or
 * right are the menus (menu 1 on the left, menu 2 on the right); the last other child is the
 * content, which slides aside to uncover one menu: dragged right it shows menu 1, dragged left
 * menu 2. Menus go first in the layout so the content covers them.
 */
public class SwipeItemLayout extends FrameLayout {

    private static final int ANIMATION_MS = 150;

    private final int touchSlop;
    /**
     * Chosen from each drag's direction while the row is closed, or set directly through
     * setCurrentMenu.
     */
    private int currentMenu = 1;
    /**
     * Set as soon as open or close is called, before the slide animation ends.
     */
    private boolean open;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 1 shows the left menu when the row opens, 2 the right one. */
    public void setCurrentMenu(int menu) {
        currentMenu = menu;
        // Only the chosen side's menu is shown; INVISIBLE keeps the other menu's space in the
        // layout.
        View left = menu(Gravity.LEFT);
        View right = menu(Gravity.RIGHT);
        if (left != null) {
            left.setVisibility(menu == 1 ? VISIBLE : INVISIBLE);
        }
        if (right != null) {
            right.setVisibility(menu == 2 ? VISIBLE : INVISIBLE);
        }
    }

    public void open() {
        open = true;
        slideTo(openTranslation());
    }

    public void close() {
        open = false;
        slideTo(0);
    }

    public boolean isOpen() {
        return open;
    }

    private float openTranslation() {
        View menu = menu(currentMenu == 1 ? Gravity.LEFT : Gravity.RIGHT);
        if (menu == null) {
            return 0;
        }
        // Positive for the left menu, where the content moves right, and negative for the right,
        // so a 200px right menu gives -200. A side without a menu gives 0, so the row cannot open
        // to it.
        return currentMenu == 1 ? menu.getWidth() : -menu.getWidth();
    }

    private void slideTo(float translation) {
        View content = content();
        if (content != null) {
            // Cancels any running slide so the new one starts from the content's current offset.
            content.animate().cancel();
            content.animate().translationX(translation).setDuration(ANIMATION_MS).start();
        }
    }

    @Nullable
    private View menu(int side) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Absolute gravity turns start and end into left and right for the layout direction,
            // and the mask drops vertical bits, so right|center_vertical still counts as the right
            // menu. The first child that matches wins.
            int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity,
                    getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (gravity == side) {
                return child;
            }
        }
        return null;
    }

    @Nullable
    private View content() {
        // Scanning from the last child makes the topmost child that is not a menu the content.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != menu(Gravity.LEFT) && child != menu(Gravity.RIGHT)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                View content = content();
                // Drags continue from where the content sits, so dragging an open row starts from
                // its open offset.
                startTranslation = content == null ? 0 : content.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // For example, with a 16px slop, a move of dx 20 and dy 5 starts a drag, while dx
                // 20 and dy 30 is left to the list.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Keeps the enclosing list from taking the gesture back once the row is
                    // sliding.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Until a drag starts, events still reach the children, so menu buttons and the content
        // stay clickable.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down makes later moves come here when no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float translation = startTranslation + ev.getX() - downX;
                // While the row is open, the side stays fixed, so dragging back past zero clamps
                // at 0 instead of switching menus.
                if (!open && translation != 0) {
                    setCurrentMenu(translation > 0 ? 1 : 2);
                }
                float limit = Math.abs(openTranslation());
                // For example, with a 200px left menu and start 0, a move of +260 clamps to 200
                // and a move of -30 clamps to 0.
                content.setTranslationX(currentMenu == 1 ? Math.max(0, Math.min(limit, translation))
                        : Math.max(-limit, Math.min(0, translation)));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float limit = Math.abs(openTranslation());
                // For example, with a 200px menu, release at 120 opens (120 > 100) and release at
                // 90 closes; with no menu, limit is 0 and the row always closes.
                if (limit > 0 && Math.abs(content.getTranslationX()) > limit / 2) {
                    open();
                } else {
                    close();
                }
                dragging = false;
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
