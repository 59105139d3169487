// Stand-in for RichPathAnimator's AnimationListener (com.richpathanimator), which no registry
// serves: onStart() is called when the animation starts, onStop() when it ends.
package com.richpathanimator;

public interface AnimationListener {
    void onStart();

    void onStop();
}
