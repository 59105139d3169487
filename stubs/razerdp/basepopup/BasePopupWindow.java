// Stand-in for BasePopupWindow of BasePopup (razerdp.basepopup), which is served only built on
// androidx: a popup window over the activity. The subclass makes its content (d()) and names the
// view that animates (e()), the area whose tap dismisses the popup (c()) and the show and exit
// animations (a(), b()); a(anchor) shows it below the anchor, l() plays the exit animation and
// dismisses it, j() is the activity. Short names as the callers use them.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    private final Activity context;
    private final View popupView;
    private final PopupWindow window;
    private boolean dismissing;

    public BasePopupWindow(Activity context) {
        this.context = context;
        popupView = d();
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background lets a tap outside and the back key dismiss the window.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dismissArea = c();
        if (dismissArea != null) {
            dismissArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    l();
                }
            });
        }
    }

    /** The show animation of e(). */
    protected abstract Animation a();

    /** The exit animation of e(). */
    protected abstract Animation b();

    /** The view whose tap dismisses the popup, or null. */
    public abstract View c();

    /** Makes the popup's content. */
    public abstract View d();

    /** The view the animations run on. */
    public abstract View e();

    public Context j() {
        return context;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /** Shows the popup below the anchor. */
    public void a(View anchor) {
        window.showAsDropDown(anchor);
        Animation show = a();
        if (show != null && e() != null) {
            e().startAnimation(show);
        }
    }

    /** Dismisses the popup once its exit animation has run. */
    public void l() {
        if (!window.isShowing() || dismissing) {
            return;
        }
        Animation exit = b();
        if (exit == null || e() == null) {
            window.dismiss();
            return;
        }
        dismissing = true;
        e().startAnimation(exit);
        popupView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissing = false;
                window.dismiss();
            }
        }, exit.getDuration());
    }
}
