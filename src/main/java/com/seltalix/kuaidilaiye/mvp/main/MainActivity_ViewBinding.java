/*
 * Binds MainActivity's six view fields to the views found by id under the given root, and unbinds
 * them. Each lookup uses findRequiredViewAsType, which throws with the field's description when
 * the id is absent or the view has another type. unbind nulls every field and drops the target, so
 * a second unbind throws IllegalStateException.
 */
package com.seltalix.kuaidilaiye.mvp.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.component.PNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.bnve_toolbar = Utils.findRequiredViewAsType(source, R.id.bnve_toolbar, "field 'bnve_toolbar'", BottomNavigationViewEx.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", PNavigationView.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottomNavigationView, "field 'bottomNavigationView'", BottomNavigationViewEx.class);
    target.app_bar_main = Utils.findRequiredViewAsType(source, R.id.app_bar_main, "field 'app_bar_main'", AppBarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // The target is read into a local before the field is cleared; a null field means unbind
    // already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.bnve_toolbar = null;
    target.navigationView = null;
    target.drawer = null;
    target.bottomNavigationView = null;
    target.app_bar_main = null;
  }
}
