// Stand-in for easyandroidanimations' AnimationListener: end-of-animation callback.
package com.easyandroidanimations.library;

public interface AnimationListener {
    void onAnimationEnd(Animation animation);
}
