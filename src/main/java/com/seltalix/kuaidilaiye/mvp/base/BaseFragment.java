/*
 * Fragment version of the base activity's helpers: one reused Toast and one lazily created
 * ProgressDialog per fragment, both built on the host activity from getActivity(). It also has
 * Glide loaders for a circular avatar and for a plain center-cropped image.
 */
package com.seltalix.kuaidilaiye.mvp.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.seltalix.kuaidilaiye.R;

public class BaseFragment extends Fragment {
  private ProgressDialog progressDialog;
  private Toast toast;

  public void showToast(String message) {
    if (!TextUtils.isEmpty(message)) {
      if (toast == null) {
        // The host activity is the context here, so the toast can only be built while the fragment
        // is attached.
        toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
      } else {
        toast.setText(message);
      }
      toast.show();
    }
  }

  public void showProgress(boolean show, String message) {
    if (show) {
      if (progressDialog == null) {
        progressDialog = new ProgressDialog(getActivity(), R.style.ProgressColorAccent);
      }
      // The rules match the activity version: an empty message falls back to the default text, and
      // showing twice keeps a single dialog.
      progressDialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
      if (!progressDialog.isShowing()) {
        progressDialog.show();
      }
    } else if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  public void loadAvatar(String avatarUrl, ImageView imageView) {
    RequestOptions options = new RequestOptions().centerCrop()
        .circleCrop()
        .placeholder(R.drawable.icon_user_circle)
        .error(R.drawable.icon_user_circle)
        .diskCacheStrategy(DiskCacheStrategy.ALL);
    Glide.with(this).load(avatarUrl).apply(options).into(imageView);
  }

  public void loadImage(String imageUrl, ImageView imageView) {
    // Unlike loadAvatar there is no circleCrop, and the fallback is the icon_user drawable instead
    // of icon_user_circle.
    RequestOptions options = new RequestOptions().centerCrop()
        .placeholder(R.drawable.icon_user)
        .error(R.drawable.icon_user)
        .diskCacheStrategy(DiskCacheStrategy.ALL);
    Glide.with(this).load(imageUrl).apply(options).into(imageView);
  }
}
