/*
 * Connects RecommendBonusFragment's four view fields to the views in its inflated layout and
 * clears them again on unbind. The constructor fills the fields and unbind empties them.
 */
package com.seltalix.kuaidilaiye.mvp.main.recommond.bonus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;

public class RecommendBonusFragment_ViewBinding implements Unbinder {
  private RecommendBonusFragment target;

  @UiThread
  public RecommendBonusFragment_ViewBinding(RecommendBonusFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.recyclerBonus = Utils.findRequiredViewAsType(source, R.id.recyclerBonus, "field 'recyclerBonus'", RecyclerView.class);
    target.refresh_bonus_record = Utils.findRequiredViewAsType(source, R.id.refresh_bonus_record, "field 'refresh_bonus_record'", SwipeRefreshLayout.class);
    target.bonusrecord_emptyView = Utils.findRequiredViewAsType(source, R.id.bonusrecord_emptyView, "field 'bonusrecord_emptyView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendBonusFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to its old views.
    target.mToolbar = null;
    target.recyclerBonus = null;
    target.refresh_bonus_record = null;
    target.bonusrecord_emptyView = null;
  }
}
