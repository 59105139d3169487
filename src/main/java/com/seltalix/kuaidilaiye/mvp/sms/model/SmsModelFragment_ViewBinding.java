/*
 * Connects SmsModelFragment's annotated fields and its click handler to views found in the
 * inflated layout. The constructor looks up each id and fails if a required view is missing or has
 * the wrong type. Clicks on the notice view go through a debouncing listener to the fragment's
 * onClick. unbind clears the same fields and detaches that listener, and may run only once.
 */
package com.seltalix.kuaidilaiye.mvp.sms.model;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;

public class SmsModelFragment_ViewBinding implements Unbinder {
  private SmsModelFragment target;

  /**
   * Kept only so unbind can remove the click listener set on it.
   */
  private View noLoginNoticeView;

  @UiThread
  public SmsModelFragment_ViewBinding(final SmsModelFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_model, "field 'mRecyclerView'", RecyclerView.class);
    target.tab_model_type = Utils.findRequiredViewAsType(source, R.id.tab_model_type, "field 'tab_model_type'", TabLayout.class);
    target.rl_no_login_parent = Utils.findRequiredViewAsType(source, R.id.rl_no_login_parent, "field 'rl_no_login_parent'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_no_login_notice, "field 'tv_no_login_notice' and method 'onClick'");
    target.tv_no_login_notice = Utils.castView(view, R.id.tv_no_login_notice, "field 'tv_no_login_notice'", AppCompatTextView.class);
    noLoginNoticeView = view;
    // The debouncing listener ignores a click that follows too quickly after the previous one, so
    // a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.rl_model_view_parent = Utils.findRequiredViewAsType(source, R.id.rl_model_view_parent, "field 'rl_model_view_parent'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SmsModelFragment target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.tab_model_type = null;
    target.rl_no_login_parent = null;
    target.tv_no_login_notice = null;
    target.rl_model_view_parent = null;

    // Detaching the listener drops its reference to the fragment.
    noLoginNoticeView.setOnClickListener(null);
    noLoginNoticeView = null;
  }
}
