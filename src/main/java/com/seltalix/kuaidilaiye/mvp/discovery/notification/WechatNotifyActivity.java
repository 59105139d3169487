/*
 * Shows a notification setup guide with a styled title and warning text and four instruction
 * images. The images are loaded with Glide, and tapping one opens a full-screen PictureSelector
 * preview at that index. Logged-in users can edit the pickup address and phone through
 * PickInfoEditDialog. setPickInfo records the pending value and reveals a confirm panel. Confirm
 * copies the value into userInfo and hands it to the presenter, and saveUserInfo stores it as JSON
 * and hides the panel. Closing the panel reloads the stored values. The presenter is subscribed in
 * onResume and unsubscribed in onDestroy.
 */
package com.seltalix.kuaidilaiye.mvp.discovery.notification;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import core.app.module.dialog.PickInfoEditDialog;
import core.app.module.presentation.discovery.notification.WechatNotifyPresenter;
import core.app.module.presentation.discovery.notification.WechatNotifyPresenterImpl;
import core.app.module.presentation.discovery.notification.WechatNotifyView;
import core.app.module.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WechatNotifyActivity extends BaseActivity implements WechatNotifyView {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_wechat_warn)
    TextView tv_wechat_warn;
    @BindView(R.id.iv_qrcode)
    ImageView iv_qrcode;
    @BindView(R.id.iv_wechat_notify_step2)
    ImageView iv_wechat_notify_step2;
    @BindView(R.id.iv_wechat_notify_step3)
    ImageView iv_wechat_notify_step3;
    @BindView(R.id.iv_wechat_notify_step4)
    ImageView iv_wechat_notify_step4;
    @BindView(R.id.tv_pick_address)
    TextView tv_pick_address;
    @BindView(R.id.tv_pick_phone)
    TextView tv_pick_phone;
    @BindView(R.id.ll_notify_model_parent)
    LinearLayout ll_notify_model_parent;
    @BindView(R.id.tv_wechat_free_use)
    TextView tv_wechat_free_use;

    private WechatNotifyPresenter presenter;
    private SharedPreferences preferences;
    private boolean isLoggedIn;
    /**
     * Which pick field the pending value belongs to: 0 for the pickup address, 1 for the phone,
     * and -1 until setPickInfo has run.
     */
    private int editField = -1;
    /**
     * The value reported through setPickInfo; it is written into userInfo only when the confirm
     * button is pressed.
     */
    private String pendingValue;
    /**
     * Loaded by loadPickInfo only when logged in; otherwise it stays null.
     */
    private UserInfo userInfo;

    /**
     * Local copy of the QR code image. When it is null or missing on disk, both the thumbnail and
     * the preview use the remote image instead.
     */
    private File qrCodeFile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_notify);
        ButterKnife.bind(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once here, before initViews, because loadPickInfo and the edit clicks depend on it.
        isLoggedIn = preferences.getBoolean("is_login", false);
        initViews(null);
        // The presenter is created after the views are set up; onResume and onDestroy call into
        // it.
        presenter = new WechatNotifyPresenterImpl(this);
    }

    public void initViews(View v) {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadPickInfo();
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder("通知模版 (微信通知完全免费)");
        TextAppearanceSpan orangeSpan = new TextAppearanceSpan(this, R.style.Theme_TextNotifyTitle);
        // Offsets 6 to 14 cover characters 6 through 13, the text inside the parentheses, so the
        // brackets keep the plain style.
        spannableBuilder.setSpan(orangeSpan, 6, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_wechat_free_use.setText(spannableBuilder);
        spannableBuilder = new SpannableStringBuilder("微信通知必须关注“快递来也“公众号，并绑定手机号");
        orangeSpan = new TextAppearanceSpan(this, R.style.Theme_TextNotifyTitle);
        // The first span, 9 to 13, covers the four characters between the quotation marks. The
        // second, 21 to 24, covers the last three characters of the 24-character string.
        spannableBuilder.setSpan(orangeSpan, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        orangeSpan = new TextAppearanceSpan(this, R.style.Theme_TextNotifyTitle);
        spannableBuilder.setSpan(orangeSpan, 21, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_wechat_warn.setText(spannableBuilder);

        // All four image loads share one option set: center-cropped, with the same drawable as
        // placeholder and as error image, and every version cached on disk.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        qrCodeFile = FileUtils.getQrCodeFile(this);
        Glide.with(this)
                .load(qrCodeFile != null && qrCodeFile.exists() ? qrCodeFile.getAbsolutePath() : "http://wechat-notify.example/qrcode_430.jpg")
                .apply(requestOptions)
                .into(iv_qrcode);
        Glide.with(this)
                .load("http://wechat-notify.example/wechat_notify_step2.jpg")
                .apply(requestOptions)
                .into(iv_wechat_notify_step2);
        Glide.with(this)
                .load("http://wechat-notify.example/wechat_notify_step3_new.jpg")
                .apply(requestOptions)
                .into(iv_wechat_notify_step3);
        Glide.with(this)
                .load("http://wechat-notify.example/wechat_notify_step4.jpg")
                .apply(requestOptions)
                .into(iv_wechat_notify_step4);
    }

    @OnClick({R.id.iv_qrcode, R.id.iv_wechat_notify_step2, R.id.iv_wechat_notify_step3, R.id.iv_wechat_notify_step4,
            R.id.ll_pick_address, R.id.ll_pick_phone, R.id.tv_confirm, R.id.iv_close_notify_model})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qrcode:
                // Preview positions 0 to 3 match the order in which previewImages builds its list.
                previewImages(0);
                break;
            case R.id.iv_wechat_notify_step2:
                previewImages(1);
                break;
            case R.id.iv_wechat_notify_step3:
                previewImages(2);
                break;
            case R.id.iv_wechat_notify_step4:
                previewImages(3);
                break;
            case R.id.ll_pick_address:
                // A logged-out user gets a toast and no dialog.
                if (!isLoggedIn) {
                    showMessage("请先登录");
                    return;
                }
                showEditDialog(0, tv_pick_address.getText().toString());
                break;
            case R.id.ll_pick_phone:
                if (!isLoggedIn) {
                    showMessage("请先登录");
                    return;
                }
                showEditDialog(1, tv_pick_phone.getText().toString());
                break;
            case R.id.tv_confirm:
                // The pending value is copied into userInfo for the field last reported. If
                // editField is still -1, nothing changes and the stored info is sent as it is.
                if (editField == 0) {
                    userInfo.setPickUpSite(pendingValue);
                } else if (editField == 1) {
                    userInfo.setMobile(pendingValue);
                }
                presenter.updateUserInfo(userInfo);
                break;
            case R.id.iv_close_notify_model:
                // Closing drops the pending edit on screen by reloading the stored values before
                // it hides the panel.
                loadPickInfo();
                ll_notify_model_parent.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation acts like the back key; every item returns true.
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
    }


    @Override
    public void onResume() {
        super.onResume();
        presenter.subscribe();
    }

    /**
     * Records the field and its pending value, shows the value or a hint when it is empty, and
     * reveals the confirm panel. An editField other than 0 or 1 only reveals the panel.
     */
    public void setPickInfo(int editField, String value) {
        this.editField = editField;
        this.pendingValue = value;
        if (editField == 0) {
            tv_pick_address.setText(TextUtils.isEmpty(value) ? "请填写取件地址" : value);
        } else if (editField == 1) {
            tv_pick_phone.setText(TextUtils.isEmpty(value) ? "请填写联系电话" : value);
        }
        ll_notify_model_parent.setVisibility(View.VISIBLE);
    }

    @Override
    public void saveUserInfo() {
        String userString = new Gson().toJson(userInfo);
        UserInfo.saveUserInfo(this, userString);
        ll_notify_model_parent.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showResult(boolean success, String desc) {
        showOperationResult(success, desc);
    }

    /**
     * Builds the four preview items in the same order and from the same sources as the thumbnails.
     * It then opens the preview at the given index and passes a download folder to the picker.
     */
    private void previewImages(int currentPosition) {
        LocalMedia media = new LocalMedia();
        media.setPath(qrCodeFile != null && qrCodeFile.exists() ? qrCodeFile.getAbsolutePath() : "http://wechat-notify.example/qrcode_430.jpg");
        LocalMedia media2 = new LocalMedia();
        media2.setPath("http://wechat-notify.example/wechat_notify_step2.jpg");
        LocalMedia media3 = new LocalMedia();
        media3.setPath("http://wechat-notify.example/wechat_notify_step3_new.jpg");
        LocalMedia media4 = new LocalMedia();
        media4.setPath("http://wechat-notify.example/wechat_notify_step4.jpg");
        List<LocalMedia> selectList = new ArrayList<>();
        selectList.add(media);
        selectList.add(media2);
        selectList.add(media3);
        selectList.add(media4);
        PictureSelector.create(this).externalPicturePreview(currentPosition, "/kuaidilaiye/Download/", selectList);
    }

    private void loadPickInfo() {
        if (isLoggedIn) {
            userInfo = UserInfo.getUserInfo(this);
            tv_pick_address.setText(TextUtils.isEmpty(userInfo.getPickUpSite()) ? "请填写取件地址" : userInfo.getPickUpSite());
            // The phone line shows the mobile number and falls back to the phone field when the
            // mobile number is empty.
            tv_pick_phone.setText(TextUtils.isEmpty(userInfo.getMobile()) ? userInfo.getPhone() : userInfo.getMobile());
        } else {
            tv_pick_address.setText("请填写取件地址");
            tv_pick_phone.setText("请填写联系电话");
        }
    }

    /**
     * The back key closes the dialog, but a tap outside it does not.
     */
    private void showEditDialog(int editField, String currentValue) {
        Dialog dialog = new PickInfoEditDialog(this, editField, currentValue);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
