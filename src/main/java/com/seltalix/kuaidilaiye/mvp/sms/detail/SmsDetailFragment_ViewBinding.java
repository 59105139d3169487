/*
 * Wires a SmsDetailFragment to its layout. The constructor looks up each required view by id and
 * casts it into the fragment's matching field. It also attaches debounced click listeners to the
 * send button and the waybill picture, and both forward to the fragment's onClick. Those two
 * clicked views are also kept in fields of this class, so unbind can detach their listeners later.
 * unbind nulls every field the constructor set, so the fragment must not touch those views after
 * it, and a second unbind throws.
 */
package com.seltalix.kuaidilaiye.mvp.sms.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;

public class SmsDetailFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a null here is how unbind detects that the bindings were already cleared.
     */
    private SmsDetailFragment target;
    private View sendSmsDetailView;
    private View waybillPicView;

    @UiThread
    public SmsDetailFragment_ViewBinding(final SmsDetailFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is absent from source or the view has another
        // type; the quoted text names the field in that failure.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.recycler_sms_detail = Utils.findRequiredViewAsType(source, R.id.recycler_sms_detail, "field 'recycler_sms_detail'", RecyclerView.class);
        target.refresh_sms_details = Utils.findRequiredViewAsType(source, R.id.refresh_sms_details, "field 'refresh_sms_details'", SwipeRefreshLayout.class);
        target.et_edit_sms_detail = Utils.findRequiredViewAsType(source, R.id.et_edit_sms_detail, "field 'et_edit_sms_detail'", AppCompatEditText.class);
        target.tv_counter_sms_detail = Utils.findRequiredViewAsType(source, R.id.tv_counter_sms_detail, "field 'tv_counter_sms_detail'", TextView.class);
        View view;
        // Looked up as a plain View first so one reference serves the cast field, the listener and
        // the later unbind.
        view = Utils.findRequiredView(source, R.id.iv_send_sms_detail, "field 'iv_send_sms_detail' and method 'onClick'");
        target.iv_send_sms_detail = Utils.castView(view, R.id.iv_send_sms_detail, "field 'iv_send_sms_detail'", ImageButton.class);
        sendSmsDetailView = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been posted
        // through, so a rapid double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.rl_pick_time_parent = Utils.findRequiredViewAsType(source, R.id.rl_pick_time_parent, "field 'rl_pick_time_parent'", RelativeLayout.class);
        target.tv_pick_time = Utils.findRequiredViewAsType(source, R.id.tv_pick_time, "field 'tv_pick_time'", TextView.class);
        target.rl_waybill_pic = Utils.findRequiredViewAsType(source, R.id.rl_waybill_pic, "field 'rl_waybill_pic'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_waybill_pic, "field 'iv_waybill_pic' and method 'onClick'");
        target.iv_waybill_pic = Utils.castView(view, R.id.iv_waybill_pic, "field 'iv_waybill_pic'", ImageView.class);
        waybillPicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.iv_avater_waybill = Utils.findRequiredViewAsType(source, R.id.iv_avater_waybill, "field 'iv_avater_waybill'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SmsDetailFragment target = this.target;
        // target is nulled right after this check, which makes any second call fail here instead
        // of nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.recycler_sms_detail = null;
        target.refresh_sms_details = null;
        target.et_edit_sms_detail = null;
        target.tv_counter_sms_detail = null;
        target.iv_send_sms_detail = null;
        target.rl_pick_time_parent = null;
        target.tv_pick_time = null;
        target.rl_waybill_pic = null;
        target.iv_waybill_pic = null;
        target.iv_avater_waybill = null;

        // Removing the listeners drops the anonymous listeners' references to the fragment along
        // with the view references.
        sendSmsDetailView.setOnClickListener(null);
        sendSmsDetailView = null;
        waybillPicView.setOnClickListener(null);
        waybillPicView = null;
    }
}
