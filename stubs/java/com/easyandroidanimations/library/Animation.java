// Stand-in for easyandroidanimations' Animation: base of the view animations, built on ObjectAnimator.
package com.easyandroidanimations.library;

import android.animation.Animator;
import android.view.View;

public abstract class Animation {
    public static final long DURATION_DEFAULT = 300;

    protected final View view;
    protected long duration = DURATION_DEFAULT;
    protected AnimationListener listener;

    protected Animation(View view) {
        this.view = view;
    }

    /**
     * Prepares the view and returns the animator that runs this animation, calling the listener
     * when it ends.
     */
    abstract Animator createAnimator();

    public void animate() {
        createAnimator().start();
    }
}
