// Stand-in for easyandroidanimations' FadeOutAnimation: fades the view's alpha to 0, then leaves it
// INVISIBLE (alpha restored to 1).
package com.easyandroidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

public class FadeOutAnimation extends Animation {

    public FadeOutAnimation(View view) {
        super(view);
    }

    public FadeOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    public FadeOutAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    Animator createAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(1f);
                if (listener != null) {
                    listener.onAnimationEnd(FadeOutAnimation.this);
                }
            }
        });
        return animator;
    }
}
