// Stand-in for RichPathAnimator's chain builder (com.richpathanimator), which no registry serves;
// the app never names this class, only calls its members (see RichPathAnimator).
package com.richpathanimator;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import com.richpath.RichPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Only trimPathEnd, fillAlpha and strokeColor can be animated here. The library's builder also
 * animates rotation, scale, translation, path data and other colours and alphas, which this stub
 * does not offer.
 */
public class AnimationBuilder {

    private final RichPathAnimator animator;
    private final RichPath[] paths;
    private final List<ValueAnimator> animators = new ArrayList<>();
    private long duration = 300L;
    private Interpolator interpolator;

    AnimationBuilder(RichPathAnimator animator, RichPath[] paths) {
        this.animator = animator;
        this.paths = paths;
    }

    /** Animates these paths together with the current step. */
    public AnimationBuilder andAnimate(RichPath... paths) {
        return animator.andAnimate(paths);
    }

    /** Animates these paths after the current step. */
    public AnimationBuilder thenAnimate(RichPath... paths) {
        return animator.thenAnimate(paths);
    }

    /** Trimmed end of the paths. */
    public AnimationBuilder trimPathEnd(float[] values) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(values);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (RichPath path : paths) {
                    path.setTrimPathEnd((Float) animation.getAnimatedValue());
                }
            }
        });
        animators.add(valueAnimator);
        return this;
    }

    /** Fill alpha of the paths. */
    public AnimationBuilder fillAlpha(float[] values) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(values);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (RichPath path : paths) {
                    path.setFillAlpha((Float) animation.getAnimatedValue());
                }
            }
        });
        animators.add(valueAnimator);
        return this;
    }

    /** Stroke colour of the paths. */
    public AnimationBuilder strokeColor(int[] colors) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(colors);
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (RichPath path : paths) {
                    path.setStrokeColor((Integer) animation.getAnimatedValue());
                }
            }
        });
        animators.add(valueAnimator);
        return this;
    }

    public AnimationBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public AnimationBuilder animationListener(AnimationListener listener) {
        animator.listener = listener;
        return this;
    }

    public RichPathAnimator start() {
        return animator.start();
    }

    List<ValueAnimator> animators() {
        for (ValueAnimator valueAnimator : animators) {
            valueAnimator.setDuration(duration);
            if (interpolator != null) {
                valueAnimator.setInterpolator(interpolator);
            }
        }
        return animators;
    }
}
