/*
 * Adds app sharing to the base activity through the Umeng social SDK. share() builds a web link
 * card with a title, thumbnail and description, then opens a share board that lists five
 * platforms. The static ShareListener holds the activity weakly and drives the shared progress
 * dialog: it shows the dialog when a share starts, and on success, error or cancel it closes the
 * dialog and shows a toast. onActivityResult forwards results to UMShareAPI, and onDestroy
 * releases it.
 */
package com.seltalix.kuaidilaiye.mvp.base;

import android.app.ProgressDialog;
import android.content.Intent;

import com.seltalix.kuaidilaiye.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.utils.SocializeUtils;

import java.lang.ref.WeakReference;

public class BaseShareActivity extends BaseActivity {
  /**
   * Created once in share() and then reused. Only the listener callbacks show or close it.
   */
  private ProgressDialog shareDialog;

  public void share() {
    UMWeb web = new UMWeb("http://download.example/app");
    web.setTitle("又来搞事情！这可能是业内最好用的短信群发神器~");//标题
    web.setThumb(new UMImage(this, R.drawable.ic_share_app));  //缩略图
    web.setDescription(
        "\"快递来也\"专注于解决高效群发取件短信，100%扫手机号识别，超低价格，谁用谁知道。");//描述

    ShareBoardConfig config = new ShareBoardConfig();
    // Share board items get circular backgrounds, and the page indicator is hidden.
    config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
    config.setIndicatorVisibility(false);
    // The dialog is built before the share action opens, so onStart has a dialog to show.
    if (shareDialog == null) {
      shareDialog = new ProgressDialog(this, R.style.ProgressColorAccent);
      shareDialog.setMessage("请稍后...");
    }
    new ShareAction(this).withMedia(web)
        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
        .setCallback(new ShareListener(this))
        .open(config);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes the result to the share SDK so that shares finishing through another activity can
    // reach the listener.
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Releases the SDK's resources tied to this activity.
    UMShareAPI.get(this).release();
  }

  /**
   * Static and weakly referenced, so a pending share callback does not keep a finished activity in
   * memory.
   */
  private static class ShareListener implements UMShareListener {
    private WeakReference<BaseShareActivity> activityRef;

    private ShareListener(BaseShareActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override public void onStart(SHARE_MEDIA platform) {
      SocializeUtils.safeShowDialog(activityRef.get().shareDialog);
    }

    @Override public void onResult(SHARE_MEDIA platform) {
      SocializeUtils.safeCloseDialog(activityRef.get().shareDialog);
      activityRef.get().showToast("分享成功啦");
    }

    @Override public void onError(SHARE_MEDIA platform, Throwable throwable) {
      SocializeUtils.safeCloseDialog(activityRef.get().shareDialog);
      // The error toast adds the throwable's message to the fixed failure text.
      activityRef.get().showToast("分享失败啦！" + throwable.getMessage());
    }

    @Override public void onCancel(SHARE_MEDIA platform) {
      SocializeUtils.safeCloseDialog(activityRef.get().shareDialog);
      activityRef.get().showToast("分享取消了");
    }
  }
}
