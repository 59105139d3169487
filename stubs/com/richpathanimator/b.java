// Stand-in for RichPathAnimator's listener (com.richpathanimator, shrunk name b), which no
// registry serves: a() is called when the animation starts, b() when it ends.
package com.richpathanimator;

public interface b {
    void a();

    void b();
}
