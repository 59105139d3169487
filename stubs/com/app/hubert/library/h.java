// Stand-in for NewbieGuide's guide listener (com.app.hubert.library, shrunk name h; the library's
// OnGuideChangedListener), which no registry serves: a is called when the guide is shown, b when
// a tap has removed it.
package com.app.hubert.library;

public interface h {

    /** onShowed. */
    void a(b controller);

    /** onRemoved. */
    void b(b controller);
}
