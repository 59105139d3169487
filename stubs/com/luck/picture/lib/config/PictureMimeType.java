// Stand-in for PictureSelector's PictureMimeType (com.luck.picture.lib.config), whose served builds
// are on androidx: the media kind "image", the only one the callers ask for.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
