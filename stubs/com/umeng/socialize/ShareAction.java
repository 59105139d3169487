// Stand-in for Umeng share's ShareAction (com.umeng.socialize), which no registry serves and whose
// platforms can't be reached here: open() hands the page as text to the system chooser
// (ACTION_SEND) and UMShareAPI reports the chooser's result to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {

    private final Activity activity;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    // the system chooser lists the apps that can share; the platforms asked for are not kept
    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The chooser names no platform, so the listener hears of none (null).
     */
    public void open(ShareBoardConfig config) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, web.toText());
        UMShareAPI.get(activity).pending = listener;
        if (listener != null) {
            listener.onStart(null);
        }
        activity.startActivityForResult(Intent.createChooser(send, "分享到"), UMShareAPI.REQUEST_SHARE);
    }
}
