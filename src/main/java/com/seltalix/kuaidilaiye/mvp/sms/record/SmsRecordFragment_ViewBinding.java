/*
 * Connects SmsRecordFragment's fields to the views of its layout and routes clicks on eight of
 * them to the fragment's onClick. The constructor looks up every view by id in source and assigns
 * it to the fragment. Clickable views are also kept in this class's own fields, so unbind can
 * detach their listeners after the fragment's references are cleared. unbind works once per
 * binding and leaves the fragment's view fields null, so any later use of them hits null.
 */
package com.seltalix.kuaidilaiye.mvp.sms.record;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.component.swipeitem.SwipeMenuRecyclerView;

public class SmsRecordFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; unbind sets it to null, which is how a second unbind call is detected.
   */
  private SmsRecordFragment target;

  /**
   * Kept only so unbind can remove this view's click listener; the other seven view fields below
   * serve the same purpose.
   */
  private View viewFabEditSms;

  private View viewSelectDesc;

  private View viewNoRecordNotice;

  private View viewTodayTotal;

  private View viewTodayReviced;

  private View viewTodayFail;

  private View viewTodaySending;

  private View viewTodayReply;

  /**
   * Each required lookup throws, with a message containing the given description, when the id is
   * missing from source or the view has another type. A layout change that breaks a binding
   * therefore fails here rather than later.
   */
  @UiThread
  public SmsRecordFragment_ViewBinding(final SmsRecordFragment target, View source) {
    this.target = target;

    // Reused holder for the views that need both a field assignment and a click listener.
    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_sms_record, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerSmsRecord, "field 'mRecyclerView'", SwipeMenuRecyclerView.class);
    target.smsrecord_root_view = Utils.findRequiredViewAsType(source, R.id.smsrecord_root_view, "field 'smsrecord_root_view'", CoordinatorLayout.class);
    // Clickable views are found untyped first and then cast, because the untyped reference is also
    // saved and given a listener.
    view = Utils.findRequiredView(source, R.id.fab_edit_sms, "field 'fab_edit_sms' and method 'onClick'");
    target.fab_edit_sms = Utils.castView(view, R.id.fab_edit_sms, "field 'fab_edit_sms'", FloatingActionButton.class);
    viewFabEditSms = view;
    // Butter Knife's debouncing listener suppresses clicks arriving in rapid succession, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view forwards to the same onClick, which receives the tapped view and
        // can tell the views apart by id.
        target.onClick(p0);
      }
    });
    target.smsrecord_emptyView = Utils.findRequiredViewAsType(source, R.id.smsrecord_emptyView, "field 'smsrecord_emptyView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_no_record_notice, "field 'tv_no_record_notice' and method 'onClick'");
    target.tv_no_record_notice = Utils.castView(view, R.id.tv_no_record_notice, "field 'tv_no_record_notice'", TextView.class);
    viewNoRecordNotice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The tab bar, notices, draft and record containers and the draft list are plain field
    // bindings with no listener.
    target.tab_sms_type = Utils.findRequiredViewAsType(source, R.id.tab_sms_type, "field 'tab_sms_type'", TabLayout.class);
    target.tv_select_mode_notice = Utils.findRequiredViewAsType(source, R.id.tv_select_mode_notice, "field 'tv_select_mode_notice'", TextView.class);
    target.ll_select_desc_parent = Utils.findRequiredViewAsType(source, R.id.ll_select_desc_parent, "field 'll_select_desc_parent'", LinearLayout.class);
    target.fl_sms_draft = Utils.findRequiredViewAsType(source, R.id.fl_sms_draft, "field 'fl_sms_draft'", FrameLayout.class);
    target.fl_sms_record = Utils.findRequiredViewAsType(source, R.id.fl_sms_record, "field 'fl_sms_record'", FrameLayout.class);
    target.recyclerSmsDraft = Utils.findRequiredViewAsType(source, R.id.recyclerSmsDraft, "field 'recyclerSmsDraft'", RecyclerView.class);
    target.ll_no_draft_parent = Utils.findRequiredViewAsType(source, R.id.ll_no_draft_parent, "field 'll_no_draft_parent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_select_desc, "field 'tv_select_desc' and method 'onClick'");
    target.tv_select_desc = Utils.castView(view, R.id.tv_select_desc, "field 'tv_select_desc'", TextView.class);
    viewSelectDesc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ll_record_header = Utils.findRequiredViewAsType(source, R.id.ll_record_header, "field 'll_record_header'", LinearLayout.class);
    // The five count labels are display only; taps are handled by their enclosing ll_today_* rows
    // bound below.
    target.tv_today_total_count = Utils.findRequiredViewAsType(source, R.id.tv_today_total_count, "field 'tv_today_total_count'", TextView.class);
    target.tv_today_sending_count = Utils.findRequiredViewAsType(source, R.id.tv_today_sending_count, "field 'tv_today_sending_count'", TextView.class);
    target.tv_today_fail_count = Utils.findRequiredViewAsType(source, R.id.tv_today_fail_count, "field 'tv_today_fail_count'", TextView.class);
    target.tv_today_recived_count = Utils.findRequiredViewAsType(source, R.id.tv_today_recived_count, "field 'tv_today_recived_count'", TextView.class);
    target.tv_today_reply_count = Utils.findRequiredViewAsType(source, R.id.tv_today_reply_count, "field 'tv_today_reply_count'", TextView.class);
    // Each of the five today rows repeats the same find, cast, save and listener pattern.
    view = Utils.findRequiredView(source, R.id.ll_today_total, "field 'll_today_total' and method 'onClick'");
    target.ll_today_total = Utils.castView(view, R.id.ll_today_total, "field 'll_today_total'", LinearLayout.class);
    viewTodayTotal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_today_sending, "field 'll_today_sending' and method 'onClick'");
    target.ll_today_sending = Utils.castView(view, R.id.ll_today_sending, "field 'll_today_sending'", LinearLayout.class);
    viewTodaySending = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_today_fail, "field 'll_today_fail' and method 'onClick'");
    target.ll_today_fail = Utils.castView(view, R.id.ll_today_fail, "field 'll_today_fail'", LinearLayout.class);
    viewTodayFail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_today_reviced, "field 'll_today_reviced' and method 'onClick'");
    target.ll_today_reviced = Utils.castView(view, R.id.ll_today_reviced, "field 'll_today_reviced'", LinearLayout.class);
    viewTodayReviced = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Last clickable binding; its saved view is the last one unbind detaches.
    view = Utils.findRequiredView(source, R.id.ll_today_reply, "field 'll_today_reply' and method 'onClick'");
    target.ll_today_reply = Utils.castView(view, R.id.ll_today_reply, "field 'll_today_reply'", LinearLayout.class);
    viewTodayReply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls every fragment view field first, then detaches the eight saved listeners and drops those
   * references.
   */
  @Override
  @CallSuper
  public void unbind() {
    SmsRecordFragment target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the remaining steps, so a binding counts as unbound even if a later step
    // throws.
    this.target = null;

    target.refreshLayout = null;
    target.mRecyclerView = null;
    target.smsrecord_root_view = null;
    target.fab_edit_sms = null;
    target.smsrecord_emptyView = null;
    target.tv_no_record_notice = null;
    target.tab_sms_type = null;
    target.tv_select_mode_notice = null;
    target.ll_select_desc_parent = null;
    target.fl_sms_draft = null;
    target.fl_sms_record = null;
    target.recyclerSmsDraft = null;
    target.ll_no_draft_parent = null;
    target.tv_select_desc = null;
    target.ll_record_header = null;
    target.tv_today_total_count = null;
    target.tv_today_sending_count = null;
    target.tv_today_fail_count = null;
    target.tv_today_recived_count = null;
    target.tv_today_reply_count = null;
    target.ll_today_total = null;
    target.ll_today_sending = null;
    target.ll_today_fail = null;
    target.ll_today_reviced = null;
    target.ll_today_reply = null;

    // Listeners are removed through the saved references because the fragment fields were just
    // nulled. Removing them also drops each view's hold on the anonymous listener that captures
    // the fragment.
    viewFabEditSms.setOnClickListener(null);
    viewFabEditSms = null;
    viewNoRecordNotice.setOnClickListener(null);
    viewNoRecordNotice = null;
    viewSelectDesc.setOnClickListener(null);
    viewSelectDesc = null;
    viewTodayTotal.setOnClickListener(null);
    viewTodayTotal = null;
    viewTodaySending.setOnClickListener(null);
    viewTodaySending = null;
    viewTodayFail.setOnClickListener(null);
    viewTodayFail = null;
    viewTodayReviced.setOnClickListener(null);
    viewTodayReviced = null;
    viewTodayReply.setOnClickListener(null);
    viewTodayReply = null;
  }
}
