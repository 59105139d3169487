/*
 * Connects PersonalInfoFragment's fields and click handler to the inflated layout. The constructor
 * looks up the toolbar, avatar image and two text views, failing if a required id is missing. It
 * attaches debouncing click listeners to the avatar image, the change-avatar row and the nickname
 * row, all of which forward to onClick. unbind undoes this, nulling the fragment's fields and
 * detaching the listeners, and may run only once.
 */
package com.seltalix.kuaidilaiye.mvp.personal.info;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;

public class PersonalInfoFragment_ViewBinding implements Unbinder {
  private PersonalInfoFragment target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View view2131296579;

  private View view2131296570;

  private View view2131296543;

  @UiThread
  public PersonalInfoFragment_ViewBinding(final PersonalInfoFragment target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The avatar image serves both as a bound field and as a click source, so one lookup feeds
    // both.
    view = Utils.findRequiredView(source, R.id.iv_user_avater, "field 'iv_user_avater' and method 'onClick'");
    target.iv_user_avater = Utils.castView(view, R.id.iv_user_avater, "field 'iv_user_avater'", ImageView.class);
    view2131296579 = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession after one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_user_nick_name = Utils.findRequiredViewAsType(source, R.id.tv_user_nick_name, "field 'tv_user_nick_name'", TextView.class);
    target.tv_user_account = Utils.findRequiredViewAsType(source, R.id.tv_user_account, "field 'tv_user_account'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_change_avater, "method 'onClick'");
    view2131296570 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_nick_name_parent, "method 'onClick'");
    view2131296543 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalInfoFragment target = this.target;
    // A null target marks the bindings as cleared, so a second unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.iv_user_avater = null;
    target.tv_user_nick_name = null;
    target.tv_user_account = null;

    // Removing the listeners drops the views' references to the fragment.
    view2131296579.setOnClickListener(null);
    view2131296579 = null;
    view2131296570.setOnClickListener(null);
    view2131296570 = null;
    view2131296543.setOnClickListener(null);
    view2131296543 = null;
  }
}
