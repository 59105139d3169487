// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize), which no registry serves: takes the
// result of the chooser that ShareAction opened and reports it to that share's listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    static final int REQUEST_SHARE = 0x5348;

    private static UMShareAPI instance;

    UMShareListener pending;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * RESULT_OK is a share made, RESULT_CANCELED one given up.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || pending == null) {
            return;
        }
        UMShareListener listener = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(null);
        } else {
            listener.onCancel(null);
        }
    }

    public void release() {
        pending = null;
    }
}
