/*
 * Base activity that the app's screens extend. On creation it tells the Umeng push agent that the
 * app started, and after each setContentView it may tint the navigation bar based on a saved
 * preference. On resume and pause it reports to the Umeng analytics agent. Subclasses also get
 * helpers that reuse one Toast and one ProgressDialog per activity, turn an operation outcome into
 * a toast, and load a circular avatar through Glide.
 */
package com.seltalix.kuaidilaiye.mvp.base;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.app.App;
import com.seltalix.kuaidilaiye.util.NavigationBarUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends AppCompatActivity {
  /**
   * Created lazily on the first showProgress(true, ...) call and reused afterwards, so repeated
   * calls update one dialog instead of stacking new ones.
   */
  private ProgressDialog progressDialog;
  /**
   * Reused across showToast calls, so a new message replaces the text of the current toast instead
   * of creating another toast.
   */
  private Toast toast;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PushAgent.getInstance(App.getInstance()).onAppStart();
  }

  @Override public void setContentView(@LayoutRes int layoutResID) {
    super.setContentView(layoutResID);
    // The preference is read on every setContentView call, so a changed value applies to the next
    // screen that sets its layout. A missing key counts as false, which means no tint.
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    if (preferences.getBoolean("navigation_bar_tint", false)) {
      NavigationBarUtils.setNavigationBarColor(this,
          ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }
  }

  public void showToast(String message) {
    // A null or empty message is ignored and nothing is shown.
    if (!TextUtils.isEmpty(message)) {
      if (toast == null) {
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
      } else {
        toast.setText(message);
      }
      toast.show();
    }
  }

  public void showProgress(boolean show, String message) {
    if (show) {
      if (progressDialog == null) {
        progressDialog = new ProgressDialog(this, R.style.ProgressColorAccent);
      }
      // A null or empty message falls back to the default loading text. The message is updated
      // even when the dialog is already showing.
      progressDialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
      if (!progressDialog.isShowing()) {
        progressDialog.show();
      }
    } else if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * Tells the outcome of an operation; without a description, a plain success or failure text.
   */
  public void showOperationResult(boolean success, String desc) {
    // A non-empty desc is shown whatever the outcome. For example, (false, null) shows the failure
    // text and (true, "saved") shows "saved".
    showToast(TextUtils.isEmpty(desc) ? (success ? "操作成功" : "操作失败") : desc);
  }

  public void loadAvatar(String avatarUrl, ImageView imageView) {
    // Placeholder and error use the same circular user icon, so a null or failing URL still shows
    // a round default avatar. DiskCacheStrategy.ALL caches both the source image and the
    // transformed one.
    RequestOptions options = new RequestOptions().centerCrop()
        .circleCrop()
        .placeholder(R.drawable.icon_user_circle)
        .error(R.drawable.icon_user_circle)
        .diskCacheStrategy(DiskCacheStrategy.ALL);
    Glide.with(this).load(avatarUrl).apply(options).into(imageView);
  }

  @Override protected void onResume() {
    super.onResume();
    // Paired with the onPause call below, so the analytics agent sees each period in which the
    // activity is in the foreground.
    MobclickAgent.onResume(this);
  }

  @Override protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }
}
