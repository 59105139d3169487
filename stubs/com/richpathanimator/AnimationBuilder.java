// Stand-in for RichPathAnimator's chain builder (com.richpathanimator), which no registry serves;
// the app never names this class, only calls its shrunk members (see RichPathAnimator).
package com.richpathanimator;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import com.richpath.RichPath;

import java.util.ArrayList;
import java.util.List;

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
    public AnimationBuilder a(RichPath... paths) {
        return animator.andAnimate(paths);
    }

    /** Animates these paths after the current step. */
    public AnimationBuilder b(RichPath... paths) {
        return animator.thenAnimate(paths);
    }

    /** Trimmed end of the paths. */
    public AnimationBuilder b(float[] values) {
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
    public AnimationBuilder a(float[] values) {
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
    public AnimationBuilder a(int[] colors) {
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

    public AnimationBuilder a(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationBuilder a(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public AnimationBuilder a(b listener) {
        animator.listener = listener;
        return this;
    }

    public RichPathAnimator a() {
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
