/*
 * Binds PhoneOcrFragment's view fields from its inflated layout and routes clicks from nine views
 * to the fragment's single onClick(View), which must tell them apart by id. The constructor must
 * run against a view that already contains every referenced id, because each lookup is required
 * and fails when an id is missing. The View fields keep the click-bound views so unbind can detach
 * their listeners. unbind nulls the fragment's fields, removes the listeners, and throws if called
 * a second time.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBarWrapper;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.camera.ViewfinderView;
import com.xw.repo.XEditText;

import io.techery.progresshint.addition.widget.VerticalSeekBar;

public class PhoneOcrFragment_ViewBinding implements Unbinder {
  private PhoneOcrFragment target;

  /**
   * Like the other View fields here, this holds the raw view only so unbind can remove its click
   * listener after the fragment's field is cleared.
   */
  private View viewfinderOcrView;

  private View ocrModeView;

  private View flashLightView;

  private View scanWaybillNoView;

  /**
   * The complete, cancel, scan-waybill, voice and capture views have no field in the fragment.
   * Only their click listeners are bound, and these references exist solely for unbinding.
   */
  private View ocrCompleteView;

  private View ocrCancelView;

  private View scanWaybillView;

  private View voiceRecognizerView;

  private View fabCaptureView;

  @UiThread
  public PhoneOcrFragment_ViewBinding(final PhoneOcrFragment target, View source) {
    // Held until unbind; a null target is how a repeated unbind is detected.
    this.target = target;

    // The description string names the field in the exception thrown when the id is not found in
    // the source view.
    target.rl_ocr_preview = Utils.findRequiredViewAsType(source, R.id.rl_ocr_preview, "field 'rl_ocr_preview'", RelativeLayout.class);
    View view;
    // The view is looked up once, cast into the typed fragment field, and also kept uncast for
    // removing its listener later.
    view = Utils.findRequiredView(source, R.id.viewfinder_ocr, "field 'viewfinder_ocr' and method 'onClick'");
    target.viewfinder_ocr = Utils.castView(view, R.id.viewfinder_ocr, "field 'viewfinder_ocr'", ViewfinderView.class);
    viewfinderOcrView = view;
    // A debouncing listener drops a second click that arrives before the first one has been
    // handled, so a rapid double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rv_ocr_phones = Utils.findRequiredViewAsType(source, R.id.rv_ocr_phones, "field 'rv_ocr_phones'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_ocr_mode, "field 'tv_ocr_mode' and method 'onClick'");
    target.tv_ocr_mode = Utils.castView(view, R.id.tv_ocr_mode, "field 'tv_ocr_mode'", TextView.class);
    ocrModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_ocr_count = Utils.findRequiredViewAsType(source, R.id.tv_ocr_count, "field 'tv_ocr_count'", TextView.class);
    target.viewfinder_space = Utils.findRequiredViewAsType(source, R.id.viewfinder_space, "field 'viewfinder_space'", RelativeLayout.class);
    target.seekbar_parent = Utils.findRequiredViewAsType(source, R.id.seekbar_parent, "field 'seekbar_parent'", VerticalSeekBarWrapper.class);
    target.tv_ocr_notice = Utils.findRequiredViewAsType(source, R.id.tv_ocr_notice, "field 'tv_ocr_notice'", TextView.class);
    target.et_ocr_input_phone = Utils.findRequiredViewAsType(source, R.id.et_ocr_input_phone, "field 'et_ocr_input_phone'", XEditText.class);
    target.et_input_ocr_bianhao1 = Utils.findRequiredViewAsType(source, R.id.et_input_ocr_bianhao1, "field 'et_input_ocr_bianhao1'", AppCompatEditText.class);
    target.et_input_ocr_bianhao2 = Utils.findRequiredViewAsType(source, R.id.et_input_ocr_bianhao2, "field 'et_input_ocr_bianhao2'", AppCompatEditText.class);
    target.spinner_ocr_bianhao = Utils.findRequiredViewAsType(source, R.id.spinner_ocr_bianhao, "field 'spinner_ocr_bianhao'", Spinner.class);
    target.ck_scan_waybill = Utils.findRequiredViewAsType(source, R.id.ck_scan_waybill, "field 'ck_scan_waybill'", AppCompatCheckBox.class);
    target.seekbar_vertical = Utils.findRequiredViewAsType(source, R.id.seekbar_vertical, "field 'seekbar_vertical'", VerticalSeekBar.class);
    view = Utils.findRequiredView(source, R.id.iv_flash_light, "field 'iv_flash_light' and method 'onClick'");
    target.iv_flash_light = Utils.castView(view, R.id.iv_flash_light, "field 'iv_flash_light'", ImageButton.class);
    flashLightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mFABProgressCircle = Utils.findRequiredViewAsType(source, R.id.fabProgressCircle, "field 'mFABProgressCircle'", FABProgressCircle.class);
    view = Utils.findRequiredView(source, R.id.tv_scan_waybillno, "field 'tv_scan_waybillno' and method 'onClick'");
    target.tv_scan_waybillno = Utils.castView(view, R.id.tv_scan_waybillno, "field 'tv_scan_waybillno'", TextView.class);
    scanWaybillNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound for its click only; the description mentions the method and not a field, because the
    // fragment has none for this view.
    view = Utils.findRequiredView(source, R.id.iv_ocr_complete, "method 'onClick'");
    ocrCompleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ocr_cancel, "method 'onClick'");
    ocrCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_scan_waybill, "method 'onClick'");
    scanWaybillView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_voice_recognizer, "method 'onClick'");
    voiceRecognizerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The capture button likewise has a listener and no fragment field.
    view = Utils.findRequiredView(source, R.id.fabCapture, "method 'onClick'");
    fabCaptureView = view;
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
    // The target is copied into a local and the field is nulled before clearing, so a second
    // unbind call reaches the exception instead of running again.
    PhoneOcrFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields keeps it from holding views after its view hierarchy is gone.
    target.rl_ocr_preview = null;
    target.viewfinder_ocr = null;
    target.rv_ocr_phones = null;
    target.tv_ocr_mode = null;
    target.tv_ocr_count = null;
    target.viewfinder_space = null;
    target.seekbar_parent = null;
    target.tv_ocr_notice = null;
    target.et_ocr_input_phone = null;
    target.et_input_ocr_bianhao1 = null;
    target.et_input_ocr_bianhao2 = null;
    target.spinner_ocr_bianhao = null;
    target.ck_scan_waybill = null;
    target.seekbar_vertical = null;
    target.iv_flash_light = null;
    target.mFABProgressCircle = null;
    target.tv_scan_waybillno = null;

    // Each anonymous listener captures the fragment, so removing it stops the views from keeping
    // the fragment reachable.
    viewfinderOcrView.setOnClickListener(null);
    viewfinderOcrView = null;
    ocrModeView.setOnClickListener(null);
    ocrModeView = null;
    flashLightView.setOnClickListener(null);
    flashLightView = null;
    scanWaybillNoView.setOnClickListener(null);
    scanWaybillNoView = null;
    ocrCompleteView.setOnClickListener(null);
    ocrCompleteView = null;
    ocrCancelView.setOnClickListener(null);
    ocrCancelView = null;
    scanWaybillView.setOnClickListener(null);
    scanWaybillView = null;
    voiceRecognizerView.setOnClickListener(null);
    voiceRecognizerView = null;
    fabCaptureView.setOnClickListener(null);
    fabCaptureView = null;
  }
}
