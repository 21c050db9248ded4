// Stand-in for easyandroidanimations' ParallelAnimatorListener: called once all parallel animations end.
package com.easyandroidanimations.library;

public interface ParallelAnimatorListener {
    void onAnimationEnd(ParallelAnimator animation);
}
