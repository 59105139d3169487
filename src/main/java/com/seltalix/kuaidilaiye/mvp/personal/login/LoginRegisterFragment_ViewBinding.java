/*
 * Connects LoginRegisterFragment's view fields to the views in its inflated layout and sends
 * clicks on five of them to the fragment's single onClick, which tells them apart by view id. The
 * constructor runs on the UI thread against the fragment's root view, and fails at once if a view
 * is missing or has the wrong type. unbind reverses every field assignment and click listener and
 * may be called only once per binding.
 */
package com.seltalix.kuaidilaiye.mvp.personal.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltalix.kuaidilaiye.R;
import com.richpath.RichPathView;
import com.xw.repo.XEditText;

public class LoginRegisterFragment_ViewBinding implements Unbinder {
  private LoginRegisterFragment target;

  /**
   * Keeps the five clickable views so unbind can remove their listeners after the fragment's
   * fields are set to null.
   */
  private View viewBtnLogin;

  private View viewForgetPassword;

  private View viewLinkSignup;

  private View viewBtnGetCode;

  private View viewVoiceCode;

  @UiThread
  public LoginRegisterFragment_ViewBinding(final LoginRegisterFragment target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted field name in its message if the id is missing from the layout or the
    // view is not the requested class.
    target.mRichPathView = Utils.findRequiredViewAsType(source, R.id.ic_logo_verctor, "field 'mRichPathView'", RichPathView.class);
    target.input_phone = Utils.findRequiredViewAsType(source, R.id.et_input_phone, "field 'input_phone'", XEditText.class);
    target.input_code_parent = Utils.findRequiredViewAsType(source, R.id.input_code_parent, "field 'input_code_parent'", LinearLayout.class);
    // The description names both the field and the onClick method, so a missing view reports both
    // uses.
    view = Utils.findRequiredView(source, R.id.link_signup, "field 'link_signup' and method 'onClick'");
    target.link_signup = Utils.castView(view, R.id.link_signup, "field 'link_signup'", TextView.class);
    viewLinkSignup = view;
    // The debouncing listener drops a second click that arrives in quick succession, so a double
    // tap does not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btn_login' and method 'onClick'");
    target.btn_login = Utils.castView(view, R.id.btn_login, "field 'btn_login'", AppCompatButton.class);
    viewBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_get_code, "field 'btn_get_code' and method 'onClick'");
    target.btn_get_code = Utils.castView(view, R.id.btn_get_code, "field 'btn_get_code'", AppCompatButton.class);
    viewBtnGetCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.input_verify_code = Utils.findRequiredViewAsType(source, R.id.input_verify_code, "field 'input_verify_code'", XEditText.class);
    target.input_password = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'input_password'", XEditText.class);
    view = Utils.findRequiredView(source, R.id.forget_password, "field 'forget_password' and method 'onClick'");
    target.forget_password = Utils.castView(view, R.id.forget_password, "field 'forget_password'", TextView.class);
    viewForgetPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_voice_code, "field 'tv_voice_code' and method 'onClick'");
    target.tv_voice_code = Utils.castView(view, R.id.tv_voice_code, "field 'tv_voice_code'", TextView.class);
    viewVoiceCode = view;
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
    LoginRegisterFragment target = this.target;
    // A second call fails here instead of silently passing, because target is null after the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRichPathView = null;
    target.input_phone = null;
    target.input_code_parent = null;
    target.link_signup = null;
    target.btn_login = null;
    target.btn_get_code = null;
    target.input_verify_code = null;
    target.input_password = null;
    target.forget_password = null;
    target.tv_voice_code = null;

    // Removing the listeners drops the last references from these views back to the fragment.
    viewLinkSignup.setOnClickListener(null);
    viewLinkSignup = null;
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewBtnGetCode.setOnClickListener(null);
    viewBtnGetCode = null;
    viewForgetPassword.setOnClickListener(null);
    viewForgetPassword = null;
    viewVoiceCode.setOnClickListener(null);
    viewVoiceCode = null;
  }
}
