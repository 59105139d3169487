/*
 * Connects PersonalFragment's annotated fields and its onClick handler to the views of an inflated
 * layout. The constructor looks up each id in the source view, casts it to the field's type and
 * stores it on the target. The six clickable views also get a listener that forwards to
 * target.onClick, and they are kept here so unbind can detach them. unbind reverses all of this
 * once and throws on any later call.
 */
package com.seltalix.kuaidilaiye.mvp.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class PersonalFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private PersonalFragment target;

  /**
   * This and the other view fields are held only so unbind can remove their click listeners.
   */
  private View viewNickName;

  private View viewAvatar;

  private View viewBill;

  private View viewBalance;

  private View viewEditUserInfo;

  private View viewGoLogin;

  @UiThread
  public PersonalFragment_ViewBinding(final PersonalFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_personal_nick_name, "field 'tv_personal_nick_name' and method 'onClick'");
    // castView throws if the found view is not a TextView, naming the field in the message.
    target.tv_personal_nick_name = Utils.castView(view, R.id.tv_personal_nick_name, "field 'tv_personal_nick_name'", TextView.class);
    viewNickName = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread re-enables it
    // after the previous one, so a quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These views are stored as fields only and receive no listener.
    target.tv_total_money = Utils.findRequiredViewAsType(source, R.id.tv_total_money, "field 'tv_total_money'", TextView.class);
    target.rl_personal_info_parent = Utils.findRequiredViewAsType(source, R.id.rl_personal_info_parent, "field 'rl_personal_info_parent'", RelativeLayout.class);
    target.rl_personal_advise_login = Utils.findRequiredViewAsType(source, R.id.rl_personal_advise_login, "field 'rl_personal_advise_login'", RelativeLayout.class);
    target.tv_free_sms = Utils.findRequiredViewAsType(source, R.id.tv_free_sms, "field 'tv_free_sms'", TextView.class);
    target.tv_jifen = Utils.findRequiredViewAsType(source, R.id.tv_jifen, "field 'tv_jifen'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_personal_avater, "field 'iv_personal_avater' and method 'onClick'");
    target.iv_personal_avater = Utils.castView(view, R.id.iv_personal_avater, "field 'iv_personal_avater'", ImageView.class);
    viewAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bill, balance, edit and login entries have no field; they are looked up only to attach the
    // click handler.
    view = Utils.findRequiredView(source, R.id.ll_bill, "method 'onClick'");
    viewBill = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_balance, "method 'onClick'");
    viewBalance = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_edit_user_info, "method 'onClick'");
    viewEditUserInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_go_login, "method 'onClick'");
    viewGoLogin = view;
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
    PersonalFragment target = this.target;
    // A second call finds target already null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views after they are released.
    target.tv_personal_nick_name = null;
    target.tv_total_money = null;
    target.rl_personal_info_parent = null;
    target.rl_personal_advise_login = null;
    target.tv_free_sms = null;
    target.tv_jifen = null;
    target.refreshLayout = null;
    target.iv_personal_avater = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the fragment.
    viewNickName.setOnClickListener(null);
    viewNickName = null;
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewBill.setOnClickListener(null);
    viewBill = null;
    viewBalance.setOnClickListener(null);
    viewBalance = null;
    viewEditUserInfo.setOnClickListener(null);
    viewEditUserInfo = null;
    viewGoLogin.setOnClickListener(null);
    viewGoLogin = null;
  }
}
