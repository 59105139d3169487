/*
 * Binds CustomerManagerFragment's toolbar field from an inflated view and clears it again on
 * unbind.
 */
package com.seltalix.kuaidilaiye.mvp.discovery.customer;

import android.view.View;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;

public class CustomerManagerFragment_ViewBinding implements Unbinder {
  private CustomerManagerFragment target;

  @UiThread
  public CustomerManagerFragment_ViewBinding(CustomerManagerFragment target, View source) {
    this.target = target;

    // The lookup throws if the layout has no view with this id of type Toolbar, so the fragment
    // layout must contain one.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerManagerFragment target = this.target;
    // A second unbind fails here, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
