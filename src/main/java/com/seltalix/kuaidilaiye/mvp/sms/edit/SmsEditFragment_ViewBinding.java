/*
 * Binds the SMS edit fragment's views and click handlers. The constructor looks up each view by
 * resource id in the inflated layout and assigns it to the fragment's field. Six clickable views
 * get debouncing listeners that all forward to the fragment's single onClick. Those six views are
 * kept in fields so unbind can detach their listeners after nulling the fragment's view fields.
 * unbind may be called only once per binding.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;
import com.xw.repo.XEditText;

public class SmsEditFragment_ViewBinding implements Unbinder {
  private SmsEditFragment target;

  /**
   * Clickable views are kept only so that unbind can remove their listeners. Voice input and batch
   * input have no matching field on the fragment.
   */
  private View dropDownView;
  private View sendView;
  private View selectModelView;
  private View phoneOcrView;
  private View voiceInputView;
  private View batchInputView;

  @UiThread
  public SmsEditFragment_ViewBinding(final SmsEditFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The
    // quoted description names the field in that error, so a layout change that drops one of these
    // ids fails at bind time.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSmsEdit = Utils.findRequiredViewAsType(source, R.id.et_edit_sms, "field 'mSmsEdit'", EditText.class);
    target.tvCounter = Utils.findRequiredViewAsType(source, R.id.tv_sms_counter, "field 'tvCounter'", TextView.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_bianhao, "field 'mSpinner'", Spinner.class);
    target.inputPhone = Utils.findRequiredViewAsType(source, R.id.et_input_phone, "field 'inputPhone'", XEditText.class);
    target.etSerialNo1 = Utils.findRequiredViewAsType(source, R.id.et_input_bianhao1, "field 'etSerialNo1'", AppCompatEditText.class);
    target.etSerialNo2 = Utils.findRequiredViewAsType(source, R.id.et_input_bianhao2, "field 'etSerialNo2'", AppCompatEditText.class);
    target.tvCountPhone = Utils.findRequiredViewAsType(source, R.id.tv_count_phone, "field 'tvCountPhone'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_phone_list, "field 'mRecyclerView'", RecyclerView.class);
    // For views that are both a field and a click target, the view is looked up once, cast for the
    // field, and then given a listener. The description string covers both uses.
    view = Utils.findRequiredView(source, R.id.iv_drop_down, "field 'dropDown' and method 'onClick'");
    target.dropDown = Utils.castView(view, R.id.iv_drop_down, "field 'dropDown'", ImageButton.class);
    dropDownView = view;
    // DebouncingOnClickListener ignores repeated clicks that arrive before the previous one has
    // been handled. The fragment's onClick tells the buttons apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.inputHeader = Utils.findRequiredViewAsType(source, R.id.ll_input_header, "field 'inputHeader'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_send_sms, "field 'iv_send_sms' and method 'onClick'");
    target.iv_send_sms = Utils.castView(view, R.id.iv_send_sms, "field 'iv_send_sms'", ImageButton.class);
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_select_model, "field 'iv_select_model' and method 'onClick'");
    target.iv_select_model = Utils.castView(view, R.id.iv_select_model, "field 'iv_select_model'", ImageButton.class);
    selectModelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_serial_input_title = Utils.findRequiredViewAsType(source, R.id.tv_serial_input_title, "field 'tv_serial_input_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_phone_ocr, "field 'iv_phone_ocr' and method 'onClick'");
    target.iv_phone_ocr = Utils.castView(view, R.id.iv_phone_ocr, "field 'iv_phone_ocr'", ImageButton.class);
    phoneOcrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Voice input and batch input are only click targets. They are found and given listeners but
    // never stored on the fragment.
    view = Utils.findRequiredView(source, R.id.iv_voice_input, "method 'onClick'");
    voiceInputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_batch_input, "method 'onClick'");
    batchInputView = view;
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
    SmsEditFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling fields on a fragment
    // that may already hold new views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mSmsEdit = null;
    target.tvCounter = null;
    target.mSpinner = null;
    target.inputPhone = null;
    target.etSerialNo1 = null;
    target.etSerialNo2 = null;
    target.tvCountPhone = null;
    target.mRecyclerView = null;
    target.dropDown = null;
    target.inputHeader = null;
    target.iv_send_sms = null;
    target.iv_select_model = null;
    target.tv_serial_input_title = null;
    target.iv_phone_ocr = null;

    // Listeners are removed as well as references, so a view that outlives the binding cannot call
    // back into a fragment whose fields are null.
    dropDownView.setOnClickListener(null);
    dropDownView = null;
    sendView.setOnClickListener(null);
    sendView = null;
    selectModelView.setOnClickListener(null);
    selectModelView = null;
    phoneOcrView.setOnClickListener(null);
    phoneOcrView = null;
    voiceInputView.setOnClickListener(null);
    voiceInputView = null;
    batchInputView.setOnClickListener(null);
    batchInputView = null;
  }
}
