/*
 * Builds a new Animation object on every call for the caller to start on a view: 300 ms alpha
 * fades in and out, and a slide combined with a fade that lasts twice as long. The title and
 * content variants share slideIn and differ only in the sign of the start offset, so they arrive
 * from opposite sides toward their resting place.
 */
package com.seltalix.kuaidilaiye.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Short view animations: fades for showing and hiding an input row, slides for the invite page.
 */
public class AnimationUtil {

    /**
     * Base length in milliseconds; the slides use double this.
     */
    private static final long DURATION = 300L;

    public static Animation showAnimation() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation hideAnimation() {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation createTitleAnimation() {
        return slideIn(-1f);
    }

    public static Animation createContentAnimation() {
        return slideIn(1f);
    }

    // 从上方(-1)或下方(1)滑入并淡入
    private static Animation slideIn(float fromYDelta) {
        // true makes the set's interpolator drive both children, so slide and fade ease alike.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, 0f));
        set.addAnimation(showAnimation());
        // Set after the children are added, this 600 ms overrides the 300 ms the fade brought with
        // it, so slide and fade finish together.
        set.setDuration(DURATION * 2);
        return set;
    }
}
