// Stand-in for BasePopupWindow of BasePopup (razerdp.basepopup), which is served only built on
// androidx: a popup window over the activity, in the 1.x API its caller uses. The subclass makes
// its content (onCreatePopupView) and names the view that animates (initAnimaView), the area whose
// tap dismisses the popup (getClickToDismissView) and the show and exit animations
// (initShowAnimation, initExitAnimation); showPopupWindow(anchor) shows it below the anchor,
// dismiss() plays the exit animation and dismisses it, getContext() is the activity.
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
        popupView = onCreatePopupView();
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background lets a tap outside and the back key dismiss the window.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dismissArea = getClickToDismissView();
        if (dismissArea != null) {
            dismissArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** The show animation of initAnimaView(). */
    protected abstract Animation initShowAnimation();

    /** The exit animation of initAnimaView(). */
    protected abstract Animation initExitAnimation();

    /** The view whose tap dismisses the popup, or null. */
    public abstract View getClickToDismissView();

    /** Makes the popup's content. */
    public abstract View onCreatePopupView();

    /** The view the animations run on. */
    public abstract View initAnimaView();

    public Context getContext() {
        return context;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /** Shows the popup below the anchor. */
    public void showPopupWindow(View anchor) {
        window.showAsDropDown(anchor);
        Animation show = initShowAnimation();
        if (show != null && initAnimaView() != null) {
            initAnimaView().startAnimation(show);
        }
    }

    /** Dismisses the popup once its exit animation has run. */
    public void dismiss() {
        if (!window.isShowing() || dismissing) {
            return;
        }
        Animation exit = initExitAnimation();
        if (exit == null || initAnimaView() == null) {
            window.dismiss();
            return;
        }
        dismissing = true;
        initAnimaView().startAnimation(exit);
        popupView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissing = false;
                window.dismiss();
            }
        }, exit.getDuration());
    }
}
