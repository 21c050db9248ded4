// Stand-in for easyandroidanimations' ParallelAnimator: runs several animations together and reports
// once all of them have ended.
package com.easyandroidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

public class ParallelAnimator {
    private final List<Animation> animations = new ArrayList<>();
    private long duration = Animation.DURATION_DEFAULT;
    private ParallelAnimatorListener listener;

    public ParallelAnimator() {
    }

    public ParallelAnimator add(Animation animation) {
        animations.add(animation);
        return this;
    }

    public ParallelAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void setListener(ParallelAnimatorListener listener) {
        this.listener = listener;
    }

    public void animate() {
        List<Animator> animators = new ArrayList<>();
        for (Animation animation : animations) {
            animators.add(animation.createAnimator());
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(ParallelAnimator.this);
                }
            }
        });
        set.start();
    }
}
