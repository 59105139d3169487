/*
 * Connects the fragment's annotated fields to views in its inflated layout and routes clicks on
 * four views to the fragment's onClick. unbind undoes both. The constructor runs when
 * ButterKnife.bind is called in onCreateView, and unbind can succeed only once.
 */
package com.seltalix.kuaidilaiye.mvp.personal.balance.recharge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;
import com.xw.repo.XEditText;
import com.zhy.view.flowlayout.TagFlowLayout;

public class RechargeFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind call is detected.
   */
  private RechargeFragment target;

  /**
   * The click-bound views are kept only so that unbind can detach their listeners.
   */
  private View viewGoRecommend;

  private View viewZhifubao;

  private View viewWeixin;

  private View viewRechargeNext;

  @UiThread
  public RechargeFragment_ViewBinding(final RechargeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, naming the quoted field, if the id is
    // absent from the layout or the view has another type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.radio_recharge_zhifubao = Utils.findRequiredViewAsType(source, R.id.radio_recharge_zhifubao, "field 'radio_recharge_zhifubao'", AppCompatImageView.class);
    target.radio_recharge_weixin = Utils.findRequiredViewAsType(source, R.id.radio_recharge_weixin, "field 'radio_recharge_weixin'", AppCompatImageView.class);
    target.et_input_money = Utils.findRequiredViewAsType(source, R.id.et_input_money, "field 'et_input_money'", XEditText.class);
    target.tv_reward_notice = Utils.findRequiredViewAsType(source, R.id.tv_reward_notice, "field 'tv_reward_notice'", TextView.class);
    target.recharge_flowLayout = Utils.findRequiredViewAsType(source, R.id.recharge_flowLayout, "field 'recharge_flowLayout'", TagFlowLayout.class);
    target.ll_price_notice_parent = Utils.findRequiredViewAsType(source, R.id.ll_price_notice_parent, "field 'll_price_notice_parent'", LinearLayout.class);
    target.tv_price_notice = Utils.findRequiredViewAsType(source, R.id.tv_price_notice, "field 'tv_price_notice'", TextView.class);
    target.ll_reward_notice_parent = Utils.findRequiredViewAsType(source, R.id.ll_reward_notice_parent, "field 'll_reward_notice_parent'", LinearLayout.class);
    // tv_go_recommend is both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.tv_go_recommend, "field 'tv_go_recommend' and method 'onClick'");
    target.tv_go_recommend = Utils.castView(view, R.id.tv_go_recommend, "field 'tv_go_recommend'", TextView.class);
    viewGoRecommend = view;
    // DebouncingOnClickListener ignores clicks that arrive before its posted reset runs, so a
    // quick double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining three views are click targets only and are not assigned to fragment fields.
    view = Utils.findRequiredView(source, R.id.rl_recharge_zhifubao, "method 'onClick'");
    viewZhifubao = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_recharge_weixin, "method 'onClick'");
    viewWeixin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_recharge_next, "method 'onClick'");
    viewRechargeNext = view;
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
    RechargeFragment target = this.target;
    // A repeated unbind throws instead of clearing bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, fragment code that touches these fields sees null.
    target.mToolbar = null;
    target.radio_recharge_zhifubao = null;
    target.radio_recharge_weixin = null;
    target.et_input_money = null;
    target.tv_reward_notice = null;
    target.recharge_flowLayout = null;
    target.ll_price_notice_parent = null;
    target.tv_price_notice = null;
    target.ll_reward_notice_parent = null;
    target.tv_go_recommend = null;

    // Removing the listeners stops these views from holding a reference to the fragment.
    viewGoRecommend.setOnClickListener(null);
    viewGoRecommend = null;
    viewZhifubao.setOnClickListener(null);
    viewZhifubao = null;
    viewWeixin.setOnClickListener(null);
    viewWeixin = null;
    viewRechargeNext.setOnClickListener(null);
    viewRechargeNext = null;
  }
}
