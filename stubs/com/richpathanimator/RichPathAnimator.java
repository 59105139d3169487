// Stand-in for RichPathAnimator (com.richpathanimator), which no registry serves. Called by its
// shrunk names: RichPathAnimator.b(paths...) starts a chain; on the chain (AnimationBuilder)
// a(paths...) adds paths animated together with the current step, b(paths...) adds paths animated
// after it, b(float[]) animates trimPathEnd, a(float[]) fill alpha, a(int[]) stroke colour,
// a(long) sets the duration, a(Interpolator) the interpolator, a(b) the listener and a() starts
// real ValueAnimators, one step after the other.
package com.richpathanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import com.richpath.RichPath;

import java.util.ArrayList;
import java.util.List;

public class RichPathAnimator {

    private final List<List<AnimationBuilder>> steps = new ArrayList<>();
    b listener;

    private RichPathAnimator() {
    }

    public static AnimationBuilder b(RichPath... paths) {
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
                    listener.a();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.b();
                }
            }
        });
        set.start();
        return this;
    }
}
