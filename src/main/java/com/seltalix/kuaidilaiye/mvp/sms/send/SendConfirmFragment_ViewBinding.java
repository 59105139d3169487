/*
 * Wires the send-confirmation fragment's widgets from an inflated layout into the fragment's
 * fields. Clicks on both the content text and the send button go to the fragment's onClick. The
 * constructor must run on the UI thread once the layout exists. unbind reverses every assignment,
 * and it may be called only once per binding.
 */
package com.seltalix.kuaidilaiye.mvp.sms.send;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;

public class SendConfirmFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, and that null is what makes a second unbind call throw.
     */
    private SendConfirmFragment target;

    /**
     * Kept only so unbind can detach its click listener, since the fragment field is cleared
     * first.
     */
    private View contentView;
    /**
     * The send button has no fragment field, so this reference is the only way unbind can reach
     * it.
     */
    private View sendNowButton;

    @UiThread
    public SendConfirmFragment_ViewBinding(final SendConfirmFragment target, View source) {
        this.target = target;

        target.tv_send_confirm_header = Utils.findRequiredViewAsType(source, R.id.tv_send_confirm_header, "field 'tv_send_confirm_header'", TextView.class);
        // The view is looked up untyped first because it serves two uses: it is cast into the
        // fragment field and it also gets a click listener.
        View view = Utils.findRequiredView(source, R.id.tv_send_confirm_content, "field 'tv_send_confirm_content' and method 'onClick'");
        target.tv_send_confirm_content = Utils.castView(view, R.id.tv_send_confirm_content, "field 'tv_send_confirm_content'", TextView.class);
        contentView = view;
        // DebouncingOnClickListener drops further clicks that arrive before the current one has
        // been handled, so a quick double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tv_total_fee = Utils.findRequiredViewAsType(source, R.id.tv_total_fee, "field 'tv_total_fee'", TextView.class);
        target.tv_send_total = Utils.findRequiredViewAsType(source, R.id.tv_send_total, "field 'tv_send_total'", TextView.class);
        target.tv_send_free = Utils.findRequiredViewAsType(source, R.id.tv_send_free, "field 'tv_send_free'", TextView.class);
        target.tv_send_final = Utils.findRequiredViewAsType(source, R.id.tv_send_final, "field 'tv_send_final'", TextView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        // Only a click handler is attached here; the button is never stored on the fragment.
        view = Utils.findRequiredView(source, R.id.btn_send_now, "method 'onClick'");
        sendNowButton = view;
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
        SendConfirmFragment target = this.target;
        // Guards against double unbinding, since this.target is set to null just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_send_confirm_header = null;
        target.tv_send_confirm_content = null;
        target.tv_total_fee = null;
        target.tv_send_total = null;
        target.tv_send_free = null;
        target.tv_send_final = null;
        target.mToolbar = null;

        // Detaching listeners releases the anonymous listeners, which hold the fragment through
        // the captured target.
        contentView.setOnClickListener(null);
        contentView = null;
        sendNowButton.setOnClickListener(null);
        sendNowButton = null;
    }
}
