/*
 * Finds the fragment's toolbar, refresh layout and list in the inflated view and assigns them to
 * its fields, and unbind clears them again. Each lookup is required: a missing id or a view of the
 * wrong type throws, and the field name is in the message.
 */
package com.seltalix.kuaidilaiye.mvp.main.reward;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;

public class RewardFragment_ViewBinding implements Unbinder {
  private RewardFragment target;

  @UiThread
  public RewardFragment_ViewBinding(RewardFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.refresh_rewards_list = Utils.findRequiredViewAsType(source, R.id.refresh_rewards_list, "field 'refresh_rewards_list'", SwipeRefreshLayout.class);
    target.recycler_rewards_list = Utils.findRequiredViewAsType(source, R.id.recycler_rewards_list, "field 'recycler_rewards_list'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardFragment target = this.target;
    // A second unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.refresh_rewards_list = null;
    target.recycler_rewards_list = null;
  }
}
