/*
 * Connects BalanceActivity to its layout. The constructor looks up the toolbar, balance text,
 * refresh layout and SMS-count text by id and stores them in the activity's fields. It also routes
 * clicks on the recharge row to the activity's onClick. unbind reverses all of this and may be
 * called only once.
 */
package com.seltalix.kuaidilaiye.mvp.personal.balance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;

public class BalanceActivity_ViewBinding implements Unbinder {
  private BalanceActivity target;

  private View goRechargeView;

  @UiThread
  public BalanceActivity_ViewBinding(final BalanceActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type, so the layout and these
    // fields must stay in step.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.tv_balance_num = Utils.findRequiredViewAsType(source, R.id.tv_balance_num, "field 'tv_balance_num'", TextView.class);
    target.refreshMoney = Utils.findRequiredViewAsType(source, R.id.refresh_money, "field 'refreshMoney'", SwipeRefreshLayout.class);
    target.tv_caluate_count = Utils.findRequiredViewAsType(source, R.id.tv_caluate_count, "field 'tv_caluate_count'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_go_recharge, "method 'onClick'");
    goRechargeView = view;
    // The debouncing listener drops further clicks until the next main-loop pass, so a quick
    // double tap opens the recharge screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BalanceActivity target = this.target;
    // The target is nulled on the first call, so a second unbind ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tv_balance_num = null;
    target.refreshMoney = null;
    target.tv_caluate_count = null;

    goRechargeView.setOnClickListener(null);
    goRechargeView = null;
  }
}
