/*
 * Drives the confirmation screen for an SMS draft. The DraftBox is unwrapped from the activity's
 * intent, and renderContent draws its text with a fixed signature before or after it and an image
 * marker at the serial-code slot. Each change of slot or signature side asks the presenter to
 * price the send again if there are recipients. The presenter's answer arrives in showSendConfirm
 * and is kept in response. The send button calls createSession only when that response has a send
 * id, no invalid numbers and no arrears. First-run guides are chained through SharedPreferences
 * flags: the sign-position guide leads to the serial-change guide and then the serial dialog, and
 * the send-warn guide is shown only once the sign-position guide has been seen.
 */
package com.seltalix.kuaidilaiye.mvp.sms.send;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.hubert.library.HighLight;
import com.app.hubert.library.NewbieGuide;
import com.app.hubert.library.OnGuideChangedListener;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.component.SerialSelectDialog;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SendConfirmResponse;
import com.seltalix.kuaidilaiye.data.entity.SmsModel;
import com.seltalix.kuaidilaiye.data.entity.SmsPhone;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.data.realm.SmsModelRepository;
import com.seltalix.kuaidilaiye.util.DateUtils;
import com.seltalix.kuaidilaiye.util.DisplayUtils;
import com.seltalix.kuaidilaiye.mvp.base.BaseFragment;
import com.seltalix.kuaidilaiye.mvp.personal.balance.recharge.RechargeActivity;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.parceler.Parcels;

public class SendConfirmFragment extends BaseFragment implements SerialSelectDialog.OnSerialSelectListener, SendConfirmContract.View {

    /**
     * Injected through setPresenter; onResume, onDestroy and every pricing path call it without a
     * null check, so it must be set before the fragment resumes.
     */
    private SendConfirmContract.Presenter presenter;

    public static SendConfirmFragment newInstance() {
        return new SendConfirmFragment();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_send_confirm, container, false);
        ButterKnife.bind(this, rootView);
        // Must be assigned before initContent, which reads the login flag and the guide flags from
        // it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        initContent(rootView);
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Loads the user only when is_login is set, so userInfo stays null otherwise and saveSmsModel
     * falls back to an empty phone. Unwraps the draft from the SEND_SMS_CONFIRM extra and installs
     * the layout's toolbar as the action bar.
     */
    public void initContent(View rootView) {
        if(preferences.getBoolean("is_login",false)){
            userInfo = UserInfo.getUserInfo(getActivity());
        }
        intent = getActivity().getIntent();
        draft = Parcels.unwrap(intent.getParcelableExtra("SEND_SMS_CONFIRM"));

        SendConfirmActivity activity = (SendConfirmActivity) getActivity();
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String text = "将给 " + draft.getList().size() + " 个号码发送以下内容：" + "(货码自动替换)";
        //noinspection ConstantConditions
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Index 2 is the space after the two leading characters, so the span covers the spaced
        // count. For 3 numbers, "将给 3 个" gives the span [2,5), which is " 3 ". The second span
        // covers the eight characters "(货码自动替换)".
        ssb.setSpan(new TextAppearanceSpan(getActivity(), R.style.styleText1), 2, text.indexOf("个"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new TextAppearanceSpan(getActivity(), R.style.styleText2), text.indexOf("("), text.indexOf("(") + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_send_confirm_header.setText(ssb);

        // A negative stored position means no slot was chosen, so the marker defaults to after the
        // last character. For example, content of length 10 gives position 10.
        int position = draft.getSerialPosition() >= 0 ? draft.getSerialPosition() : draft.getContent().length();
        renderContent(position);
        if (!TextUtils.isEmpty(draft.getContent())) {
            // The guides run 500 ms later and look up the toolbar menu items they highlight at
            // that time. They are skipped entirely for empty content.
            tv_send_confirm_header.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //签名位置指引
                    if (preferences.getInt("is_sign_position_guide", 0) == 0) {
                        showSignPositionGuide();
                    } else {//发送警告
                        if (preferences.getInt("is_send_warn_guide", 0) == 0) {
                            showSendWarnGuide();
                        }
                    }
                }
            }, 500L);
        }
    }

    /**
     * Highlights the sign-position menu item. When it is removed, it records its flag and chains
     * to the serial-change guide if that guide has not been seen and the content is non-empty.
     */
    private void showSignPositionGuide() {
        NewbieGuide.with(getActivity())
                .setLabel("guide_view_site_sign")
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onRemoved(com.app.hubert.library.Controller controller) {
                        preferences.edit().putInt("is_sign_position_guide", 1).apply();
                        if (!TextUtils.isEmpty(draft.getContent())) {
                            if (preferences.getInt("is_serial_change_guide", 0) == 0) {
                                showSerialChangeGuide();
                            }
                        }
                    }

                    @Override
                    public void onShowed(com.app.hubert.library.Controller controller) {

                    }
                })
                .addHighLight(mToolbar.findViewById(R.id.action_sign_position), HighLight.Type.CIRCLE)
                .setLayoutRes(R.layout.view_guide_site_sign, new int[0])
                .alwaysShow(true).show();
    }

    /**
     * Highlights the send-warn menu item. When it is removed, it records its flag and opens the
     * warning dialog.
     */
    private void showSendWarnGuide() {
        NewbieGuide.with(getActivity())
                .setLabel("guide_view_send_warn")
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onRemoved(com.app.hubert.library.Controller controller) {
                        preferences.edit().putInt("is_send_warn_guide", 1).apply();
                        showSendWarnDialog();
                    }

                    @Override
                    public void onShowed(com.app.hubert.library.Controller controller) {

                    }
                })
                .addHighLight(mToolbar.findViewById(R.id.action_send_warn), HighLight.Type.CIRCLE)
                .setLayoutRes(R.layout.view_guide_send_warn, new int[0])
                .alwaysShow(true).show();
    }

    /**
     * Also opened from the send-warn toolbar action; it is informational only, with no callback on
     * its button.
     */
    private void showSendWarnDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_msg, null);
        TextView message = dialogView.findViewById(R.id.tv_dialog_msg);
        message.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSecondaryText));
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setText(R.string.notice_send_warn);
        adb.setTitle("短信发送声明");
        adb.setView(dialogView);
        adb.setPositiveButton("我知道了", null);
        adb.create().show();
    }

    /**
     * Highlights the content text. When it is removed, it records its flag and opens the serial
     * dialog so the user can pick a slot straight away.
     */
    private void showSerialChangeGuide() {
        NewbieGuide.with(getActivity())
                .setLabel("guide_view_serial_change")
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onRemoved(com.app.hubert.library.Controller controller) {
                        preferences.edit().putInt("is_serial_change_guide", 1).apply();
                        showSerialDialog(draft.getContent());
                    }

                    @Override
                    public void onShowed(com.app.hubert.library.Controller controller) {

                    }
                })
                .addHighLight(tv_send_confirm_content, HighLight.Type.RECTANGLE)
                .setLayoutRes(R.layout.view_guide_click_serial, new int[0])
                .alwaysShow(true).show();
    }

    @BindView(R.id.tv_send_confirm_content)
    TextView tv_send_confirm_content;

    /**
     * Writes the slot and signature side back into the draft, so later pricing and the
     * SERIAL_POSITION result see them. position indexes the raw content, and markerAt maps it into
     * the signed string, whose signature is 6 characters long. With content "abc" and position 1,
     * a front signature puts the marker at 7, after the first content character. A back signature
     * puts it at 1.
     */
    private void renderContent(int position) {
        draft.setSerialPosition(position);
        draft.setSignSite(signPosition);

        StringBuilder content;
        if (signPosition == 0) {
            content = new StringBuilder("【快递来也】" + draft.getContent());
        } else {
            content = new StringBuilder(draft.getContent() + "【快递来也】");
        }
        int markerAt;
        // A position past the end of the content puts the marker right after the content. With
        // "abc", position 5 and a back signature, the marker goes at 9 - 6 = 3, before the
        // signature.
        if (position > draft.getContent().length()) {
            markerAt = signPosition == 0 ? content.length() : content.length() - 6;
        } else {
            markerAt = signPosition == 0 ? position + 6 : position;
        }

        // Only the marker is markup: the text around it is escaped and its line breaks kept, so
        // the ImageGetter below, which parses the img src as a drawable resource id, sees only the
        // marker's.
        String html = TextUtils.htmlEncode(content.substring(0, markerAt)) + "<img src='" + R.drawable.ic_serial_marker + "'/> "
                + TextUtils.htmlEncode(content.substring(markerAt));
        Spanned spanned = Html.fromHtml(html.replace("\n", "<br>"), new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if (!TextUtils.isEmpty(source)) {
                    int drawableId = Integer.parseInt(source);
                    Drawable drawable = getResources().getDrawable(drawableId);
                    if (drawable != null) {
                        // Html's image span draws the drawable at its bounds, so the marker is
                        // fixed at 44x18 dp here; without bounds it would take no space.
                        drawable.setBounds(0, 0, DisplayUtils.dp2px(getContext(), 44), DisplayUtils.dp2px(getContext(), 18));
                    }
                    return drawable;
                }
                return null;
            }
        }, null);
        tv_send_confirm_content.setText(spanned);
    }

    /**
     * The item list is built only on the first call and reused afterwards. It has
     * content.length()+1 entries: a blank entry for the slot before the first character, then one
     * entry per character. For "ab" the list is blank, "a", "b", matching positions 0 to 2.
     */
    private void showSerialDialog(String content) {
        if (serialDialog == null) {
            final List<String> list = new ArrayList<>();
            for (int i = 0; i < content.length() + 1; i++) {
                if (i == 0) {
                    list.add("    ");
                } else {
                    list.add(content.charAt(i - 1) + "");
                }
            }
            serialDialog = new SerialSelectDialog(getActivity(), list);
            serialDialog.setOnSerialSelectListener(this);
        }

        if (!serialDialog.isShowing()) {
            serialDialog.show();
            // Window attributes are changed after show(), capping the dialog at two thirds of the
            // screen height.
            Window window = serialDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = DisplayUtils.getScreenHeight(getActivity()) * 2 / 3;
            window.setAttributes(lp);
        }
    }

    private SerialSelectDialog serialDialog;

    @Override
    public void onSerialSelected(int serialPosition) {
        renderContent(serialPosition);

        if (draft != null) {
            if (draft.getList().size() > 0) {
                presenter.confirmSend(draft);
            }
        }
    }

    @BindView(R.id.tv_send_total)
    TextView tv_send_total;
    @BindView(R.id.tv_send_free)
    TextView tv_send_free;
    @BindView(R.id.tv_send_final)
    TextView tv_send_final;
    @BindView(R.id.tv_total_fee)
    TextView tv_total_fee;

    @Override
    public void showSendConfirm(SendConfirmResponse response) {
        // Kept for the send button. Until this first arrives, the button only reports that the
        // order is unconfirmed.
        this.response = response;

        tv_send_total.setText(String.valueOf(response.getTotal()));
        if (response.getFreeCurrent() > 0) {
            // The free count is shown as a deduction, for example 5 becomes "-5"; zero or a
            // negative count shows "0".
            String freeCurrent = "-" + response.getFreeCurrent();
            tv_send_free.setText(freeCurrent);
        } else {
            tv_send_free.setText("0");
        }
        tv_send_final.setText(String.valueOf(response.getFeeCount()));

        String amount = response.getFeeCount() + " x " + response.getPrice() + "元/条 = " + response.getAmount();
        //noinspection ConstantConditions
        SpannableStringBuilder ssb = new SpannableStringBuilder(amount);
        // Styles only the total after "= ". In "3 x 0.05元/条 = 0.15", the span starts two
        // characters past "=" and covers "0.15".
        ssb.setSpan(new TextAppearanceSpan(getActivity(), R.style.styleText1), amount.indexOf("=") + 2, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_total_fee.setText(ssb);

        // Problems are raised as soon as a price arrives, and again when the user presses send.
        if ((response.getErrorPhones() != null && response.getErrorPhones().length > 0) || response.getArrearage() == 1) {
            showErrorDialog(response);
        }
    }

    /**
     * Invalid numbers take precedence over arrears; only one case is shown per dialog. The dialog
     * is stored in the dialog field so onPause can dismiss it.
     */
    private void showErrorDialog(final SendConfirmResponse response) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_msg, null);
        TextView message = dialogView.findViewById(R.id.tv_dialog_msg);
        if (response.getErrorPhones() != null && response.getErrorPhones().length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < response.getErrorPhones().length; i++) {
                sb.append(response.getErrorPhones()[i] + ",");
            }
            // Drops the trailing comma left by the join loop. The array is known to be non-empty
            // here.
            sb.deleteCharAt(sb.length() - 1);
            sb.append("\n以上为 非法号码，请剔除后再发送");

            //noinspection ConstantConditions
            SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
            ssb.setSpan(new TextAppearanceSpan(getActivity(), R.style.styleText4), 0, sb.indexOf("以"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new TextAppearanceSpan(getActivity(), R.style.styleText5), sb.indexOf("以"), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Offsets 4 to 8 past "以" skip "以上为 " and highlight the four characters "非法号码".
            ssb.setSpan(new TextAppearanceSpan(getActivity(), R.style.styleText1), sb.indexOf("以") + 4, sb.indexOf("以") + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setText(ssb);

            adb.setPositiveButton("剔除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Removes from the draft's own recipient list every entry whose mobile equals
                    // any invalid number, including duplicates, then prices the reduced list
                    // again.
                    RealmList<SmsPhone> list = draft.getList();
                    for (int j = 0; j < response.getErrorPhones().length; j++) {
                        for (int k = 0; k < list.size(); k++) {
                            if (response.getErrorPhones()[j].equals(list.get(k).getMobile())) {
                                list.remove(k);
                                // the next element has moved into index k
                                k--;
                            }
                        }
                    }
                    presenter.confirmSend(draft);
                }
            });
        } else {
            String text = "余额不足，可用余额 " + response.getBalance() + " 元\n本次发送还差 " + response.getArrearageAmount() + " 元";

            //noinspection ConstantConditions
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // Splits the two lines at "本", the first character of the second line, giving each
            // line its own style.
            ssb.setSpan(new TextAppearanceSpan(getActivity(), R.style.styleText4), 0, text.indexOf("本"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new TextAppearanceSpan(getActivity(), R.style.styleText5), text.indexOf("本"), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setText(ssb);

            adb.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Replaces the stored intent with the recharge intent. The draft has already
                    // been read from the original intent.
                    intent = new Intent(getActivity(), RechargeActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        }

        adb.setView(dialogView);
        adb.setNegativeButton("取消", null);
        dialog = adb.create();
        dialog.show();
    }

    @OnClick({R.id.btn_send_now, R.id.tv_send_confirm_content})
    public void onClick(View view) {
        // Only the two views bound in the annotation above reach this switch.
        switch (view.getId()) {
            case R.id.btn_send_now://发送短信
                if (draft.getList().size() == 0) {
                    showToast("没有待发送的号码！");
                } else {
                    // A null response means no price has arrived from the presenter yet.
                    if (response == null) {
                        showToast("订单未确认！");
                        return;
                    }

                    if ((response.getErrorPhones() != null && response.getErrorPhones().length > 0) || response.getArrearage() == 1) {
                        showErrorDialog(response);
                    } else {
                        // A send id from the priced order is required to create the send session.
                        // Without one, the order is treated as unconfirmed.
                        if (!TextUtils.isEmpty(response.getSendId())) {
                            presenter.createSession(response.getSendId());
                        } else {
                            showToast("订单未确认！");
                        }
                    }
                }
                break;
            case R.id.tv_send_confirm_content://选择货码位置
                showSerialDialog(draft.getContent());
                break;
        }
    }

    private UserInfo userInfo;
    private Intent intent;

    @Override
    public DraftBox getDraft() {
        return draft;
    }

    /**
     * Any dismissal, not only the button, saves the content as a template if the box is checked.
     * It then marks the activity successful and goes back, so the activity returns result 1.
     */
    @Override
    public void onSessionCreated() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_msg, null);
        TextView message = dialogView.findViewById(R.id.tv_dialog_msg);
        AppCompatCheckBox checkBox = dialogView.findViewById(R.id.ck_save_model);
        checkBox.setVisibility(View.VISIBLE);
        message.setText("发送成功！");
        adb.setView(dialogView);
        adb.setPositiveButton("确定", null);
        AlertDialog dialog = adb.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (checkBox.isChecked()) {
                    saveSmsModel();
                }

                SendConfirmActivity activity = (SendConfirmActivity) getActivity();
                activity.sendSucceeded = true;
                activity.onBackPressed();
            }
        });
        dialog.show();
    }

    /**
     * Stores the draft text and its serial slot as a new template with a random UUID id and type
     * 0. The phone is empty when no user was loaded.
     */
    private void saveSmsModel() {
        SmsModelRepository smsModelRepository = SmsModelRepository.getInstance();
        SmsModel sms = new SmsModel();

        sms.setId(UUID.randomUUID().toString());//生成随机UUID
        sms.setContent(draft.getContent());
        sms.setCtime(DateUtils.formatDate(new Date()));
        sms.setPhone(userInfo == null ? "" : userInfo.getPhone());
        sms.setType(0);
        sms.setSerialPosition(draft.getSerialPosition());

        smsModelRepository.saveSmsModel(sms);
    }

    /**
     * Reloads the draft on every resume, including when returning from the recharge screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.loadDraft();
    }

    /**
     * Only the error dialog held in the field is dismissed here. The success and notice dialogs
     * are local and are not touched.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter drop its pending work once the fragment is destroyed.
        presenter.clearSubscriptions();
    }

    /**
     * Invalidating the options menu after a toggle leads back here, so the icon follows
     * signPosition.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_sign_position).setIcon(signPosition == 0 ? R.drawable.ic_sign_position_front_24dp : R.drawable.ic_sign_position_after_24dp);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.send_confirm_menu, menu);
    }

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_send_confirm_header)
    TextView tv_send_confirm_header;
    private SharedPreferences preferences;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.action_sign_position) {
            // Alternates between 0 and 1. It then re-renders at the current slot so the marker
            // shifts with the signature.
            signPosition = (signPosition + 1) % 2;
            getActivity().invalidateOptionsMenu();
            renderContent(draft.getSerialPosition());
            // The notice appears only when switching to the back position and until it has been
            // dismissed with its box checked.
            if (signPosition == 1) {
                if (preferences.getInt("is_site_sign_had_notice", 0) == 0) {
                    showSiteSignNotice();
                }
            }
            if (draft != null) {
                if (draft.getList().size() > 0) {
                    presenter.confirmSend(draft);
                }
            }
        } else if (item.getItemId() == R.id.action_send_warn) {
            showSendWarnDialog();
        }
        return true;
    }

    /**
     * The box is relabelled as "do not show again"; the flag is written on dismissal only if the
     * box is checked.
     */
    private void showSiteSignNotice() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_msg, null);
        TextView message = dialogView.findViewById(R.id.tv_dialog_msg);
        AppCompatCheckBox checkBox = dialogView.findViewById(R.id.ck_save_model);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText("不再提示");
        message.setText("由于运营商限制，部分移动号码即使设置后置签名但实际接收到的仍是前置的。");
        adb.setTitle("温馨提示");
        adb.setView(dialogView);
        adb.setPositiveButton("我知道了", null);
        AlertDialog dialog = adb.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (checkBox.isChecked()) {
                    preferences.edit().putInt("is_site_sign_had_notice", 1).apply();
                }
            }
        });
        dialog.show();
    }

    private DraftBox draft;
    private SendConfirmResponse response;//订单确认结果，为空表示订单未确认
    private AlertDialog dialog;
    //0 前置 1 后置
    private int signPosition = 0;

    @Override
    public void setPresenter(SendConfirmContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading(boolean isLoading, String message) {
        showProgress(isLoading, message);
    }

    @Override
    public void showError(String errorMsg) {
        showToast(errorMsg);
    }
}
