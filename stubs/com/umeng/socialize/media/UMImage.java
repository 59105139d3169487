// Stand-in for Umeng share's UMImage (com.umeng.socialize.media), which no registry serves: an
// image given by resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
