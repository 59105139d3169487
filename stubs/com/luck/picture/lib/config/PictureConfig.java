// Stand-in for PictureSelector's PictureConfig (com.luck.picture.lib.config), whose served builds
// are on androidx: the request code and the selection mode the callers use.
package com.luck.picture.lib.config;

public final class PictureConfig {

    public static final int SINGLE = 1;
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
