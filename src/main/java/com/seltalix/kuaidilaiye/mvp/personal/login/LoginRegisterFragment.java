/*
 * Runs one screen that switches between login, registration and password-reset modes, using the
 * text of btn_login as the mode state. Each click handler reads that label to choose which
 * presenter call to make. Input is checked here, then passed to the LoginPresenter, and results
 * return through the LoginView callbacks as toasts, dialogs or finishing the activity. A
 * CountDownHelper throttles code requests, and an SmsObserver fills the code field once READ_SMS
 * is granted. The presenter must be set before onResume subscribes it, and onDestroy releases the
 * timer, the observer and the presenter.
 */
package com.seltalix.kuaidilaiye.mvp.personal.login;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.app.App;
import com.seltalix.kuaidilaiye.data.entity.MessageEvent;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.listener.CountDownHelper;
import com.seltalix.kuaidilaiye.mvp.base.BaseFragment;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;
import com.seltalix.kuaidilaiye.mvp.personal.login.LoginContract.LoginPresenter;
import com.seltalix.kuaidilaiye.mvp.personal.login.LoginContract.LoginView;
import com.seltalix.kuaidilaiye.util.AnimationUtil;
import com.richpath.RichPath;
import com.richpath.RichPathView;
import com.richpathanimator.RichPathAnimator;
import com.robin.lazy.sms.SmsObserver;
import com.robin.lazy.sms.SmsResponseCallback;
import com.robin.lazy.sms.VerificationCodeSmsFilter;
import com.socks.library.KLog;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.xw.repo.XEditText;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class LoginRegisterFragment extends BaseFragment implements CountDownHelper.CountDownListener, LoginView,
        SmsResponseCallback, EasyPermissions.PermissionCallbacks {
    /**
     * True between onResume and onPause. The logo animation's end listener checks it so it only
     * resolves colours through getContext() while the fragment is in the foreground.
     */
    private boolean resumed;

    public static LoginRegisterFragment newInstance() {
        return new LoginRegisterFragment();
    }

    /**
     * Assigned only in setPresenter. onResume, onDestroy and every submit path dereference it.
     */
    private LoginPresenter presenter;

    @BindView(R.id.ic_logo_verctor)
    RichPathView mRichPathView;
    @BindView(R.id.et_input_phone)
    XEditText input_phone;
    @BindView(R.id.input_code_parent)
    LinearLayout input_code_parent;
    @BindView(R.id.link_signup)
    TextView link_signup;
    @BindView(R.id.btn_login)
    AppCompatButton btn_login;
    @BindView(R.id.btn_get_code)
    AppCompatButton btn_get_code;
    @BindView(R.id.input_verify_code)
    XEditText input_verify_code;
    @BindView(R.id.input_password)
    XEditText input_password;
    @BindView(R.id.forget_password)
    TextView forget_password;
    @BindView(R.id.tv_voice_code)
    TextView tv_voice_code;
    /**
     * Created on the first code request and reused for later ones. onDestroy clears it.
     */
    private CountDownHelper countDownTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    public void initViews(View view) {
        startLogoAnimation();
        // Shows the phone number grouped 3-4-4, the same layout fillSavedAccount writes, which is
        // why every place that reads the number strips spaces first.
        input_phone.setPattern(new int[]{3, 4, 4});
        // With no saved UserInfo, both fields stay empty.
        UserInfo info = UserInfo.getUserInfo(getActivity());
        if (info != null) {
            fillSavedAccount(info.getPhone(), info.getPassword());
        }
        // set spannableString
        SpannableStringBuilder builder = new SpannableStringBuilder("收不到验证码？试试 语音验证码");
        TextAppearanceSpan styleSpan = new TextAppearanceSpan(getActivity(),
                R.style.styleText6);
        builder.setSpan(styleSpan, 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextAppearanceSpan redSpan = new TextAppearanceSpan(getActivity(), R.style.styleText7);
        builder.setSpan(redSpan, 10, "收不到验证码？试试 语音验证码".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_voice_code.setText(builder);
    }

    public void startLogoAnimation() {
        final RichPath part1 = mRichPathView.findRichPathByName("part1");
        final RichPath part2 = mRichPathView.findRichPathByName("part2");
        final RichPath part3 = mRichPathView.findRichPathByName("part3");
        final RichPath part4 = mRichPathView.findRichPathByName("part4");
        final RichPath part5 = mRichPathView.findRichPathByName("part5");
        final RichPath part6 = mRichPathView.findRichPathByName("part6");
        final RichPath part7 = mRichPathView.findRichPathByName("part7");
        final RichPath part8 = mRichPathView.findRichPathByName("part8");
        final RichPath part9 = mRichPathView.findRichPathByName("part9");
        final RichPath part10 = mRichPathView.findRichPathByName("part10");
        // Phase one runs two groups at once for 900 ms: parts 1–6 and 8 draw their stroke from
        // trim 0 to 1, while parts 7, 9 and 10 fade their fill in. Phase two then fades the stroke
        // of all ten parts from transparent to white over 800 ms, accelerating.
        RichPathAnimator.animate(part1, part2, part3, part4, part5, part6, part8).trimPathEnd(new float[]{0, 1}).duration(900L).andAnimate(part7,
                part9, part10).fillAlpha(new float[]{0, 1}).duration(900L).thenAnimate(part1, part2, part3, part4, part5, part6, part7, part8,
                part9, part10).strokeColor(new int[]{Color.TRANSPARENT, Color.WHITE}).interpolator(new AccelerateInterpolator()).duration(800L).animationListener(new com.richpathanimator.AnimationListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                // When the animation ends, every stroke is switched to colorPrimary, but only
                // while resumed, because the colour is looked up through getContext().
                if (resumed) {
                    part1.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    part2.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    part3.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    part4.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    part5.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    part6.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    part7.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    part8.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    part9.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    part10.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                }
            }
        }).start();
    }

    @OnClick({R.id.btn_get_code, R.id.link_signup, R.id.btn_login, R.id.forget_password,
            R.id.tv_voice_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.link_signup:
                switchMode();
                break;
            case R.id.btn_login: {
                // The checks run in order: phone present, password present, then phone length.
                // Only the first failing check shows a toast, and nothing is sent to the
                // presenter.
                if (TextUtils.isEmpty(input_phone.getText().toString())) {
                    showToast("请填写手机号");
                } else if (TextUtils.isEmpty(input_password.getText().toString())) {
                    showToast("请填写密码");
                } else if (input_phone.getText().toString().replaceAll(" ", "").length() != 11) {
                    showToast("手机号不合法");
                } else if ("登录".equals(btn_login.getText().toString())) {
                    hideKeyboard();
                    presenter.login(input_phone.getText().toString().replaceAll(" ", ""), input_password.getText().toString());
                } else {
                    if (TextUtils.isEmpty(input_verify_code.getText().toString())) {
                        showToast("请填写验证码");
                        return;
                    }
                    hideKeyboard();
                    // If the label is neither the register nor the reset label, the keyboard is
                    // hidden but no request is sent.
                    if ("注册".equals(btn_login.getText().toString())) {
                        presenter.register(input_phone.getText().toString().replaceAll(" ", ""),
                                input_verify_code.getText().toString(), input_password.getText().toString());
                    } else if ("修改密码".equals(btn_login.getText().toString())) {
                        presenter.resetPassword(input_phone.getText().toString().replaceAll(" ", ""),
                                input_verify_code.getText().toString(), input_password.getText().toString());
                    }
                }
                break;
            }
            case R.id.btn_get_code: {
                // Only checks that the phone field is not empty. The 11-digit check applies only
                // on submit.
                if (TextUtils.isEmpty(input_phone.getText().toString())) {
                    showToast("请填写手机号");
                } else {
                    requestSmsCode();
                }
                break;
            }
            case R.id.forget_password: {
                // Enters reset mode. The link's new label makes a later tap on it call switchMode,
                // which returns to login.
                showCodeInputMode("修改密码", "返回登录");
                break;
            }
            case R.id.tv_voice_code: {
                if (TextUtils.isEmpty(input_phone.getText().toString())) {
                    showToast("请填写手机号");
                } else {
                    requestVoiceCode();
                }
                break;
            }
        }
    }


    private void showCodeInputMode(String btnText, String linkText) {
        // Hides the forgot-password link and shows the code row with its animation. It also clears
        // the password field so the next password typed is the one sent with register or reset.
        forget_password.setVisibility(View.GONE);
        input_code_parent.setVisibility(View.VISIBLE);
        input_code_parent.setAnimation(AnimationUtil.showAnimation());
        btn_login.setText(btnText);
        link_signup.setText(linkText);
        input_password.setText(null);
        // listen for the incoming verification SMS
        checkSmsPermission();
    }

    private void hideKeyboard() {
        // Any view attached to the window supplies a valid token, and the phone field is always
        // present.
        InputMethodManager inputMethodManager = (InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        inputMethodManager.hideSoftInputFromWindow(input_phone.getWindowToken(), 0);
    }

    private void switchMode() {
        hideKeyboard();
        // The only transitions are login to register, and register or reset back to login. Any
        // other label leaves the screen unchanged.
        if ("登录".equals(btn_login.getText().toString())) {
            //Switch to Register
            showCodeInputMode("注册", "已有账号，立即登录");
        } else if ("注册".equals(btn_login.getText().toString()) || "修改密码".equals(btn_login.getText().toString())) {
            input_code_parent.setVisibility(View.GONE);
            input_code_parent.setAnimation(AnimationUtil.hideAnimation());
            forget_password.setVisibility(View.VISIBLE);
            //Switch to login mode
            btn_login.setText("登录");
            link_signup.setText("还没账号？点击注册");
        }
    }

    /**
     * Expects an account of at least 11 characters; shorter values make substring throw. For
     * "13800138000", the field shows "138 0013 8000".
     */
    private void fillSavedAccount(String account, String password) {
        input_phone.requestFocus();
        input_phone.setText(account.substring(0, 3) + " " + account.substring(3, 7) + " " + account.substring(7, 11));
        // Moves the cursor to the end of the formatted number.
        input_phone.setSelection(input_phone.getText().toString().length());
        input_password.setText(password);
    }

    /**
     * The annotation's 1 matches the request code passed to requestPermissions. After that request
     * is granted, EasyPermissions calls this method again and the observer is registered.
     */
    @AfterPermissionGranted(1)
    private void checkSmsPermission() {
        String[] permissions = new String[]{Manifest.permission.READ_SMS};
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            //Got Read sms perms!
            if (smsVerifier == null) {
                // Codes found in messages accepted by the filter built with "106" are delivered to
                // onCallbackSmsContent.
                smsVerifier = new SmsObserver(getActivity(), this, new VerificationCodeSmsFilter("106"));
                smsVerifier.registerSMSObserver();
            }
        } else {
            // ask for the permission
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_sms),
                    1, permissions);
        }
    }

    private SmsObserver smsVerifier;

    private void requestSmsCode() {
        // Disabling the button first blocks repeated taps. Only onFinish enables it again.
        btn_get_code.setEnabled(false);
        if (countDownTimer == null) {
            // Counts down 60 000 ms in 1 000 ms steps, which drives onTick and onFinish.
            countDownTimer = new CountDownHelper(60000, 1000);
            countDownTimer.setListener(this);
        }
        countDownTimer.start();
        // The countdown has already started here, but in login mode neither branch matches and no
        // request is sent.
        if ("注册".equals(btn_login.getText().toString())) {
            presenter.requestRegisterCode(input_phone.getText().toString().replaceAll(" ", ""));
        } else if ("修改密码".equals(btn_login.getText().toString())) {
            presenter.requestResetCode(input_phone.getText().toString().replaceAll(" ", ""));
        }
    }

    private void requestVoiceCode() {
        // Voice codes are requested only in register or reset mode. The login label matches
        // neither branch.
        if ("注册".equals(btn_login.getText().toString())) {
            presenter.requestRegisterVoiceCode(input_phone.getText().toString().replaceAll(" ", ""));
        } else if ("修改密码".equals(btn_login.getText().toString())) {
            presenter.requestResetVoiceCode(input_phone.getText().toString().replaceAll(" ", ""));
        }
    }

    @Override
    public void showVoiceCodeDialog() {
        // An informational dialog whose single button only closes it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.ColorAlertDialog);
        dialog.setTitle("提示");
        dialog.setMessage("验证码将通过电话通知到您，请注意接听。");
        dialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });
        dialog.create().show();
    }

    @Override
    public void onRegisterSuccess(UserInfo info, String msg) {
        //Save user behavior of register
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt(info.getId() + "_regist_behavior", 1).apply();

        AlertDialog.Builder successDialog = new AlertDialog.Builder(getActivity(), R.style.ColorAlertDialog);
        successDialog.setMessage("注册成功！");
        // The label is still the register label here, so switchMode returns the screen to login
        // mode.
        successDialog.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switchMode();
            }
        });
        successDialog.create().show();
        // Umeng add alias
        addPushAlias(info.getId() + "");
    }

    private void addPushAlias(final String id) {
        // Both callbacks are static nested classes that only log, so they hold no reference to
        // this fragment or its activity.
        PushAgent.getInstance(App.getInstance()).enable(new PushEnableCallback());
        PushAgent.getInstance(App.getInstance()).addAlias(id, "USER_ID", new AliasCallback());
    }

    @Override
    public void onPasswordChangeSuccess() {
        AlertDialog.Builder successDialog = new AlertDialog.Builder(getActivity(), R.style.ColorAlertDialog);
        successDialog.setMessage("密码修改成功！");
        successDialog.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // From the reset label, switchMode goes back to login mode.
                switchMode();
            }
        });
        successDialog.create().show();
    }

    @Override
    public void onLoginSuccess() {
        // A QUIT_FLAG of 1 on the launching intent opens MainActivity in a new task and passes the
        // flag on. Any other value, including a missing extra (0), takes the else branch.
        int quitFlag = getActivity().getIntent().getIntExtra("QUIT_FLAG", 0);
        if (quitFlag == 1) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("QUIT_FLAG", quitFlag);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            getActivity().finish();
        } else {
            // Posts MessageEvent(10) for subscribers before this activity closes, then returns to
            // whatever launched it.
            EventBus.getDefault().post(new MessageEvent(10));
            getActivity().finish();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * On denial no observer is registered, and the code must be typed by hand.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onCallbackSmsContent(String code) {
        // Overwrites whatever the user typed with the code the SMS observer found.
        input_verify_code.setText(code);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the remainder, so 42 500 ms left shows "42 s".
        btn_get_code.setText(millisUntilFinished / 1000 + " s");
        btn_get_code.setEnabled(false);
    }

    @Override
    public void onFinish() {
        // Restores the button label and enables the button again so a new code can be requested.
        btn_get_code.setText("获取");
        btn_get_code.setEnabled(true);
        countDownTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Subscribes on every resume. The only unsubscribe is in onDestroy.
        presenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Removing the listener before cancelling stops late ticks from touching views that
            // have already been released.
            countDownTimer.setListener(null);
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (smsVerifier != null) {
            smsVerifier.unregisterSMSObserver();
        }
        // Pairs with the subscribe calls made in onResume.
        presenter.unsubscribe();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(boolean success, String message) {
        // The success flag is ignored, so success and failure look the same.
        showToast(message);
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    /**
     * Logs the result of enabling push and does nothing else.
     */
    private static final class PushEnableCallback implements IUmengCallback {

        @Override
        public void onSuccess() {
            KLog.e("push", "enable success!");
        }

        @Override
        public void onFailure(String errCode, String errDesc) {
            KLog.e("push", "enable faile:--->" + errCode + ";" + errDesc);
        }
    }

    /**
     * Logs whether the alias was added and does nothing else.
     */
    private static final class AliasCallback implements UTrack.ICallBack {

        @Override
        public void onMessage(boolean isSuccess, String message) {
            KLog.e("push", "addAlias:--->" + isSuccess + ";" + message);
        }
    }
}
