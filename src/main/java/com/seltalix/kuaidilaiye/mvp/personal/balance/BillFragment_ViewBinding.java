/*
 * Connects BillFragment to its inflated view. The constructor fills the spinner, toolbar, list,
 * refresh layout and empty-view fields by id, and unbind nulls them again. No click listeners are
 * set here.
 */
package com.seltalix.kuaidilaiye.mvp.personal.balance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;

public class BillFragment_ViewBinding implements Unbinder {
  private BillFragment target;

  @UiThread
  public BillFragment_ViewBinding(BillFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so the inflated layout
    // and these fields must match.
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_bill_type, "field 'mSpinner'", Spinner.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.recyclerBill = Utils.findRequiredViewAsType(source, R.id.recyclerBill, "field 'recyclerBill'", RecyclerView.class);
    target.refresh_bill_record = Utils.findRequiredViewAsType(source, R.id.refresh_bill_record, "field 'refresh_bill_record'", SwipeRefreshLayout.class);
    target.billrecord_emptyView = Utils.findRequiredViewAsType(source, R.id.billrecord_emptyView, "field 'billrecord_emptyView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BillFragment target = this.target;
    // unbind works once; because the target is nulled below, a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpinner = null;
    target.mToolbar = null;
    target.recyclerBill = null;
    target.refresh_bill_record = null;
    target.billrecord_emptyView = null;
  }
}
