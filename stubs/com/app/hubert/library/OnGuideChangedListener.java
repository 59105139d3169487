// Stand-in for NewbieGuide's OnGuideChangedListener (com.app.hubert.library), which no registry
// serves: onShowed is called when the guide is shown, onRemoved when a tap has removed it.
package com.app.hubert.library;

public interface OnGuideChangedListener {

    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
