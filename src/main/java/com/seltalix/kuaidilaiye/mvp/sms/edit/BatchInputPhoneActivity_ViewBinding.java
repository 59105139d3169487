/*
 * Connects the batch input screen's toolbar and edit text to the activity's fields and routes the
 * complete button's click to its onClick; unbind undoes each step.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;

public class BatchInputPhoneActivity_ViewBinding implements Unbinder {
  private BatchInputPhoneActivity target;

  private View inputCompleteButton;

  @UiThread
  public BatchInputPhoneActivity_ViewBinding(final BatchInputPhoneActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing or has the wrong type, and the message names the field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.et_batch_input_phone = Utils.findRequiredViewAsType(source, R.id.et_batch_input_phone, "field 'et_batch_input_phone'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_input_complete, "method 'onClick'");
    inputCompleteButton = view;
    // ButterKnife's debouncing listener collapses rapid repeat clicks into one, so a double tap
    // does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BatchInputPhoneActivity target = this.target;
    // Bindings can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.et_batch_input_phone = null;

    // Removing the listener stops the button from holding on to the activity through target.
    inputCompleteButton.setOnClickListener(null);
    inputCompleteButton = null;
  }
}
