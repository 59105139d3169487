/*
 * Connects WechatNotifyActivity's view fields and its onClick handler to the views under a given
 * root. The constructor looks up each view and assigns the typed fields. For eight clickable views
 * it installs a debouncing listener that forwards to target.onClick, and it keeps each of those
 * views in its own field. unbind nulls every activity field it filled, removes those listeners and
 * drops its own references, and it may run only once.
 */
package com.seltalix.kuaidilaiye.mvp.discovery.notification;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;

public class WechatNotifyActivity_ViewBinding implements Unbinder {
  private WechatNotifyActivity target;

  /**
   * These eight view fields exist only so that unbind can remove the click listeners set in the
   * constructor.
   */
  private View viewQrcode;

  private View viewStep2;

  private View viewStep3;

  private View viewStep4;

  private View viewPickAddress;

  private View viewPickPhone;

  private View viewConfirm;

  private View viewCloseNotifyModel;

  @UiThread
  public WechatNotifyActivity_ViewBinding(final WechatNotifyActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout, and castView also throws
    // on a wrong type. The description string names the field or method in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.tv_wechat_warn = Utils.findRequiredViewAsType(source, R.id.tv_wechat_warn, "field 'tv_wechat_warn'", TextView.class);
    // A view that is both a field and a click target is found once, cast for the field, kept for
    // unbind and then given its listener.
    view = Utils.findRequiredView(source, R.id.iv_qrcode, "field 'iv_qrcode' and method 'onClick'");
    target.iv_qrcode = Utils.castView(view, R.id.iv_qrcode, "field 'iv_qrcode'", ImageView.class);
    viewQrcode = view;
    // The debouncing listener filters rapid repeat clicks before calling onClick, which then
    // dispatches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_wechat_notify_step2, "field 'iv_wechat_notify_step2' and method 'onClick'");
    target.iv_wechat_notify_step2 = Utils.castView(view, R.id.iv_wechat_notify_step2, "field 'iv_wechat_notify_step2'", ImageView.class);
    viewStep2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_wechat_notify_step3, "field 'iv_wechat_notify_step3' and method 'onClick'");
    target.iv_wechat_notify_step3 = Utils.castView(view, R.id.iv_wechat_notify_step3, "field 'iv_wechat_notify_step3'", ImageView.class);
    viewStep3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_wechat_notify_step4, "field 'iv_wechat_notify_step4' and method 'onClick'");
    target.iv_wechat_notify_step4 = Utils.castView(view, R.id.iv_wechat_notify_step4, "field 'iv_wechat_notify_step4'", ImageView.class);
    viewStep4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_pick_address = Utils.findRequiredViewAsType(source, R.id.tv_pick_address, "field 'tv_pick_address'", TextView.class);
    target.tv_pick_phone = Utils.findRequiredViewAsType(source, R.id.tv_pick_phone, "field 'tv_pick_phone'", TextView.class);
    target.ll_notify_model_parent = Utils.findRequiredViewAsType(source, R.id.ll_notify_model_parent, "field 'll_notify_model_parent'", LinearLayout.class);
    target.tv_wechat_free_use = Utils.findRequiredViewAsType(source, R.id.tv_wechat_free_use, "field 'tv_wechat_free_use'", TextView.class);
    // The last four click targets have no field in the activity, so they are only found, kept here
    // and given a listener.
    view = Utils.findRequiredView(source, R.id.ll_pick_address, "method 'onClick'");
    viewPickAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_pick_phone, "method 'onClick'");
    viewPickPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close_notify_model, "method 'onClick'");
    viewCloseNotifyModel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WechatNotifyActivity target = this.target;
    // A second call fails here, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tv_wechat_warn = null;
    target.iv_qrcode = null;
    target.iv_wechat_notify_step2 = null;
    target.iv_wechat_notify_step3 = null;
    target.iv_wechat_notify_step4 = null;
    target.tv_pick_address = null;
    target.tv_pick_phone = null;
    target.ll_notify_model_parent = null;
    target.tv_wechat_free_use = null;

    // Each listener is detached before its view reference is dropped, so the views no longer hold
    // callbacks that reach the activity.
    viewQrcode.setOnClickListener(null);
    viewQrcode = null;
    viewStep2.setOnClickListener(null);
    viewStep2 = null;
    viewStep3.setOnClickListener(null);
    viewStep3 = null;
    viewStep4.setOnClickListener(null);
    viewStep4 = null;
    viewPickAddress.setOnClickListener(null);
    viewPickAddress = null;
    viewPickPhone.setOnClickListener(null);
    viewPickPhone = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewCloseNotifyModel.setOnClickListener(null);
    viewCloseNotifyModel = null;
  }
}
