/*
 * On each ACTION_DOWN it records the focused view and whether the touch fell within that view's
 * on-screen bounds. On the matching ACTION_UP it dispatches the touch first, then uses the new
 * focus to decide whether to hide the keyboard. An optional public TouchInterceptor can stop the
 * hiding for a given up event.
 */
package com.seltalix.kuaidilaiye.mvp.base;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard when the user taps outside the focused input field.
 */
public class NFBaseEditActivity extends BaseActivity {
  /**
   * When set and returning true for an ACTION_UP, the keyboard is left as it is.
   */
  public TouchInterceptor interceptor;
  private View focusedView;
  private boolean touchInside;

  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        focusedView = getCurrentFocus();
        if (focusedView != null) {
          Rect r = new Rect();
          int[] loc = new int[2];
          focusedView.getLocationOnScreen(loc);
          // Bounds in screen coordinates. For example, a view at (10, 200) sized 300x48 gives
          // Rect(10, 200, 310, 248).
          r.set(loc[0], loc[1], loc[0] + focusedView.getWidth(), loc[1] + focusedView.getHeight());
          touchInside = r.contains((int) ev.getX(), (int) ev.getY());
        }
        break;
      case MotionEvent.ACTION_UP:
        if (focusedView != null) {
          View newFocusedView;
          // Dispatched first so the tap can move focus before the focus comparison below.
          boolean result = super.dispatchTouchEvent(ev);
          if (interceptor != null && interceptor.intercept(ev)) {
            return result;
          }
          newFocusedView = getCurrentFocus();
          // The keyboard stays open when the same view still has focus and the tap was inside it,
          // or when focus moved to another EditText. Otherwise it is hidden using the window token
          // of the view focused at ACTION_DOWN.
          if (focusedView.equals(newFocusedView)) {
            if (touchInside) return result;
          } else if (newFocusedView instanceof EditText) {
            return result;
          }
          InputMethodManager imm =
              (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
          return result;
        }
        break;
    }
    // Other actions, and any gesture that began with nothing focused, pass through unchanged.
    return super.dispatchTouchEvent(ev);
  }

  public interface TouchInterceptor {
    boolean intercept(MotionEvent event);
  }
}
