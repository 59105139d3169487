// Stand-in for RichPathAnimator (com.richpathanimator), which no registry serves.
// RichPathAnimator.animate(paths...) starts a chain; on the chain (AnimationBuilder)
// andAnimate(paths...) adds paths animated together with the current step, thenAnimate(paths...)
// adds paths animated after it, trimPathEnd(float[]) animates trimPathEnd, fillAlpha(float[]) fill
// alpha, strokeColor(int[]) stroke colour, duration(long) sets the duration, interpolator(..) the
// interpolator, animationListener(..) the listener and start() starts real ValueAnimators, one
// step after the other.
package com.richpathanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import com.richpath.RichPath;

import java.util.ArrayList;
import java.util.List;

public class RichPathAnimator {

    private final List<List<AnimationBuilder>> steps = new ArrayList<>();
    AnimationListener listener;

    private RichPathAnimator() {
    }

    public static AnimationBuilder animate(RichPath... paths) {
        return new RichPathAnimator().thenAnimate(paths);
    }

    AnimationBuilder thenAnimate(RichPath... paths) {
        steps.add(new ArrayList<AnimationBuilder>());
        return andAnimate(paths);
    }

    AnimationBuilder andAnimate(RichPath... paths) {
        AnimationBuilder builder = new AnimationBuilder(this, paths);
        steps.get(steps.size() - 1).add(builder);
        return builder;
    }

    RichPathAnimator start() {
        List<Animator> sequence = new ArrayList<>();
        for (List<AnimationBuilder> step : steps) {
            List<Animator> together = new ArrayList<>();
            for (AnimationBuilder builder : step) {
                together.addAll(builder.animators());
            }
            AnimatorSet stepSet = new AnimatorSet();
            stepSet.playTogether(together);
            sequence.add(stepSet);
        }
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(sequence);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        });
        set.start();
        return this;
    }
}
