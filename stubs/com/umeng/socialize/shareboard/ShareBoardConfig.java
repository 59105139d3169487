// Stand-in for Umeng share's ShareBoardConfig (com.umeng.socialize.shareboard), which no registry
// serves: the look of the share board. The stand-in opens the system chooser, which has no such
// settings, so they are taken and left.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {

    public static final int BG_SHAPE_CIRCULAR = 1;

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }
}
