/*
 * Bottom panel with a title, message, icon and positive and negative buttons that slides up on
 * show and back down on hide. The flags shown and animating keep animations from overlapping: show
 * and hide return early when the tip is already in that state or still moving, and each end
 * callback clears animating and updates shown. A button click notifies the TipButtonListener and
 * then hides the tip, as does a downward drag on the panel of at least a quarter of its height.
 * init must run before the attribute constructor reads colors, because it fills in the child view
 * fields that applyColors uses.
 */
package com.seltalix.kuaidilaiye.component.tip;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltalix.kuaidilaiye.R;

import core.ui.widget.tip.callback.listener.SimpleAnimatorListener;
import core.ui.widget.tip.callback.listener.TipButtonListener;

public class MaterialTip extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    public Context context;

    /**
     * Set when show or hide starts an animation and cleared in that animation's end callback;
     * while it is true, both calls return at once.
     */
    public boolean animating = false;
    public View panelView;
    public Button positiveButton;
    public Button negativeButton;
    public TextView titleView;
    public TextView messageView;
    public ImageView iconView;

    /**
     * Y of the last ACTION_DOWN on the panel, compared with the y of the matching ACTION_UP.
     */
    public float touchStartY;
    public float dismissDistance;

    public TipButtonListener listener;

    /**
     * Becomes true only when the show animation ends and false again only when the hide animation
     * ends.
     */
    public boolean shown;
    public int backgroundColor;
    public int accentColor;
    public int titleColor;
    public int messageColor;

    /**
     * Without attributes the panel is not set to GONE and applyColors is not called, so the
     * inflated layout keeps its own colors.
     */
    public MaterialTip(Context context) {
        super(context);
        init();
    }

    public MaterialTip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MaterialTip(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

        // Attributes are read by index from the MaterialTip styleable, and each color falls back
        // to a resource color when it is not set.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MaterialTip, 0, 0);
        try {
            // The panel starts gone; show makes it visible again.
            panelView.setVisibility(GONE);
            // 强调颜色
            accentColor = a.getColor(1, ContextCompat.getColor(context, 2131099708));
            // 背景颜色
            backgroundColor = a.getColor(0, ContextCompat.getColor(context, 2131099886));
            //标题颜色
            titleColor = a.getColor(8, ContextCompat.getColor(context, 2131099889));
            messageColor = a.getColor(6, ContextCompat.getColor(context, 2131099888));
            // 设置标题
            titleView.setText(a.getString(7));
            // 设置描述
            messageView.setText(a.getString(5));
            // 确定按钮
            positiveButton.setText(a.getString(4));
            // 取消按钮
            negativeButton.setText(a.getString(3));
            // 是否可见 标题
            titleView.setVisibility(a.getBoolean(9, true) ? VISIBLE : GONE);
            // 图标
            iconView.setImageDrawable(a.getDrawable(2));

            // Runs only after all four colors are read, since it pushes them onto the views.
            applyColors();

        } finally {
            // Recycling in finally releases the TypedArray even when a lookup throws.
            a.recycle();
        }
    }

    public final void applyColors() {
        titleView.setTextColor(titleColor);
        messageView.setTextColor(messageColor);
        negativeButton.setTextColor(accentColor);
        panelView.setBackgroundColor(backgroundColor);
        negativeButton.setBackgroundColor(backgroundColor);
        // The positive button keeps its own background drawable and only gets it tinted with the
        // accent color through SRC_ATOP, while the negative button gets a flat background.
        Drawable drawable = positiveButton.getBackground();
        drawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
    }


    public final void init() {
        // Stores getContext in the context field as a side effect of fetching the inflater.
        final LayoutInflater inflater = (LayoutInflater) (context = getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as the attached parent, so the findViewById calls below search
        // the inflated children.
        inflater.inflate(2131558618, this, true);

        panelView = findViewById(R.id.panel);
        positiveButton = (Button) findViewById(R.id.positive_button);
        negativeButton = (Button) findViewById(R.id.negative_button);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        iconView = (ImageView) findViewById(R.id.icon);

        // Touch is handled on the panel only, not on the whole view.
        panelView.setOnTouchListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public boolean isTipShown() {
        return shown;
    }

    public void show() {
        if (shown) return;
        if (animating) return;
        // Slides in from one measured height below its place to its place, linearly, over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, getMeasuredHeight(), 0);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                shown = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setInterpolator(new LinearInterpolator());
        clearAnimation();
        // Clears the translation that onMeasure keeps while hidden, so the offset comes from the
        // animation alone.
        setTranslationY(0);
        panelView.setVisibility(VISIBLE);
        setAnimation(animation);
        animation.start();
        // The flag is set here and cleared in onAnimationEnd, which also marks the tip shown.
        animating = true;
    }

    public void hide() {
        if (!shown) return;
        if (animating) return;
        // Unlike show, hide uses a property animator, so the view ends one full height down and
        // stays there until the next show resets it.
        animate()
                .translationY(getHeight())
                .setDuration(300)
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        shown = false;
                        panelView.setVisibility(GONE);
                    }
                })
                .start();
        animating = true;
    }

    public void setListener(TipButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener, either button still hides the tip.
        if (listener != null) {
            if (id == R.id.positive_button) {
                listener.onPositiveButtonClick(this);
            } else if (id == R.id.negative_button) {
                listener.onNegativeButtonClick(this);
            }

        }
        // Runs after the listener has been notified; hide does nothing while the tip is hidden or
        // still animating.
        hide();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer division, so a height of 302 gives 75. getHeight reports the last layout, so
        // before the first layout it is 0.
        dismissDistance = getHeight() / 4;
        // While hidden, each measure keeps the view one full height down.
        if (!shown && !animating) setTranslationY(getHeight());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // 下滑超过高度的四分之一时隐藏
                float move = event.getY() - touchStartY;
                // With a height of 200, dismissDistance is 50, so a drag down of 60 hides the tip,
                // while an upward drag gives a negative move and never does.
                if (move >= dismissDistance) hide();
                break;
        }
        // Returning true consumes every touch on the panel, which keeps the following ACTION_UP
        // coming here.
        return true;
    }
}
