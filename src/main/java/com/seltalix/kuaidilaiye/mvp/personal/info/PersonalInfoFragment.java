/*
 * Shows the user's avatar, nickname and account, and lets the user change the avatar and nickname.
 * The record is read from UserInfo storage in initViews and kept in the public userInfo field,
 * which the presenter replaces with the server's reply after a successful save. A new avatar goes
 * through a permission check, the PictureSelector gallery with square crop and compression, and
 * Base64 encoding. It then passes through presenter.uploadAvatar and onAvatarUploaded to
 * saveUserInfo with operate 0; a nickname from NickNameDialog goes straight to saveUserInfo with
 * operate 1. onUserInfoSaved redraws the fields, stores the record as JSON and posts an EventBus
 * MessageEvent.
 */
package com.seltalix.kuaidilaiye.mvp.personal.info;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.component.NickNameDialog;
import com.seltalix.kuaidilaiye.data.constant.StoragePaths;
import com.seltalix.kuaidilaiye.data.entity.MessageEvent;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.util.FileEncoder;
import com.seltalix.kuaidilaiye.mvp.base.BaseFragment;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 个人信息
 */

public class PersonalInfoFragment extends BaseFragment implements PersonalInfoContract.PersonalInfoView,EasyPermissions.PermissionCallbacks {
    public static PersonalInfoFragment newInstance(){
        return new PersonalInfoFragment();
    }

    /**
     * Set by the PersonalInfoPresenterImpl constructor through setPresenter; onResume, onDestroy
     * and the save paths assume it is already set.
     */
    private PersonalInfoContract.PersonalInfoPresenter presenter;
    /**
     * Public so the presenter can replace it after a save; all edits are written into this object
     * before it is sent.
     */
    public UserInfo userInfo;

    /**
     * Holds the latest picker result; only its first element is used.
     */
    private List<LocalMedia> selectedMedia;
    /**
     * Built once in initPictureSelector and reused each time selectAvater opens the gallery.
     */
    private PictureSelectionModel pictureSelector;

    @BindView(R.id.iv_user_avater)
    ImageView iv_user_avater;
    @BindView(R.id.tv_user_nick_name)
    TextView tv_user_nick_name;
    @BindView(R.id.tv_user_account)
    TextView tv_user_account;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_info, container, false);
        // Binding must come before initViews, which reads the bound toolbar and text views.
        ButterKnife.bind(this, view);
        initViews(view);
        // Without this the toolbar's home arrow would not reach onOptionsItemSelected.
        setHasOptionsMenu(true);
        return view;
    }

    public void initViews(View view) {
        // The cast requires PersonalInfoActivity as host; any other activity throws a
        // ClassCastException here.
        PersonalInfoActivity activity = (PersonalInfoActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Loaded before bindUserInfo, which dereferences it.
        userInfo = UserInfo.getUserInfo(getActivity());
        bindUserInfo();
        initPictureSelector();
    }

    private void bindUserInfo() {
        // A null or empty nickname is shown as empty text.
        tv_user_nick_name.setText(TextUtils.isEmpty(userInfo.getNickname())?"":userInfo.getNickname());
        tv_user_account.setText(userInfo.getPhone());
        loadImage(userInfo.getAvatar(),iv_user_avater);
    }

    @OnClick({R.id.ll_change_avater, R.id.ll_nick_name_parent, R.id.iv_user_avater})
    public void onClick(View view){
        // Tapping the avatar image opens a preview, the change-avatar row starts selection and the
        // nickname row opens the dialog.
        int id = view.getId();
        if (id != R.id.iv_user_avater) {
            if (id != R.id.ll_change_avater) {
                if (id == R.id.ll_nick_name_parent) {
                    showNickNameDialog();
                }
            } else {
                selectAvater();
            }
        } else if (userInfo!=null&&!TextUtils.isEmpty(userInfo.getAvatar())){
            LocalMedia local = new LocalMedia();
            local.setPath(userInfo.getAvatar());
            List<LocalMedia> previewImages = new ArrayList<>();
            previewImages.add(local);
            // Previews the single-item list starting at index 0.
            PictureSelector.create(this).externalPicturePreview(0, StoragePaths.downloadDirPath,previewImages);
        }
    }

    private void showNickNameDialog() {
        NickNameDialog dialog = new NickNameDialog(getActivity(),this);
        dialog.setCancelable(true);
        // Back dismisses the dialog, but a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void updateNickName(String nickName){
        // The name is set on the local record so it travels in the save request; it stays set even
        // if the request fails.
        userInfo.setNickname(nickName);
        // This progress indicator is closed by the presenter's onSaveResult or handleError;
        // operate 1 marks a nickname save.
        showProgress(true,"");
        presenter.saveUserInfo(userInfo,1);
    }

    /**
     * EasyPermissions calls this method again once request code 1 is fully granted, so the gallery
     * opens right after the user allows; the code must match the one passed to requestPermissions.
     */
    @AfterPermissionGranted(1)
    private void selectAvater() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Both permissions are required, since the selector offers camera capture as well as the
        // gallery.
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            pictureSelector.forResult(PictureConfig.CHOOSE_REQUEST);
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_storage_camera),
                    1, perms);
        }
    }

    private void initPictureSelector() {
        // Picks exactly one image, allows the camera, crops to a fixed 1:1 frame, and compresses,
        // leaving images under 100 KB uncompressed.
        pictureSelector = PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .setOutputCameraPath("/kuaidilaiye/CameraImage/")// 自定义拍照保存路径
                .enableCrop(true)
                .compress(true)
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .hideBottomControls(true)
                .isGif(false)
                .freeStyleCropEnabled(false) // 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(true)
                .minimumCompressSize(100);// 小于100kb的图片不压缩
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code and is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    KLog.i("picture", "onActivityResult:" + selectedMedia.size());
                    // An empty selection uploads nothing.
                    if (selectedMedia.size()>0){
                        // 图片选择结果回调
                        LocalMedia localMedia = selectedMedia.get(0);
                        // 例如 LocalMedia 里面返回三种path
                        // 1.media.getPath(); 为原图path
                        // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                        // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                        // 如果裁剪并压缩了，以取压缩路径为准
                        int mimeType = localMedia.getMimeType();
                        String path = "";
                        // The compressed file wins whenever it exists: cropped only gives
                        // getCutPath, compressed with or without crop gives getCompressPath, and
                        // neither gives the original getPath.
                        if (localMedia.isCut() && !localMedia.isCompressed()) {
                            // 裁剪过
                            path = localMedia.getCutPath();
                        }else if (localMedia.isCompressed() || (localMedia.isCut() && localMedia.isCompressed())) {
                            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                            path = localMedia.getCompressPath();
                        }else {
                            path = localMedia.getPath();
                        }
                        KLog.i("", localMedia.getPath());
                        if (localMedia.isCut()) {
                            KLog.i("", localMedia.getCutPath());
                        }
                        if (localMedia.isCompressed()) {
                            // Integer division logs whole kilobytes, for example 153600 bytes logs
                            // 150.
                            long length = new File(localMedia.getCompressPath()).length();
                            KLog.i("compress image result:", length / 1024 + "");
                            KLog.i("", localMedia.getCompressPath());
                        }
                        // Only image MIME types are encoded and uploaded.
                        if (mimeType == PictureMimeType.ofImage()) {
                            try {
                                String suffix = FileEncoder.getFileExtension(path);
                                String encodeFileBase64 = FileEncoder.encodeFileBase64(path);
                                // The value is wrapped as a data URI only if the encoder did not
                                // already add the prefix, with the file extension placed after
                                // data:image/.
                                if (!encodeFileBase64.startsWith("data:image")){
                                    encodeFileBase64 = "data:image/"+suffix+";base64,"+encodeFileBase64;
                                }
                                // The file name comes from the user id, for example id 42 gives
                                // avater_42, so each user's uploads share one name.
                                presenter.uploadAvatar(encodeFileBase64,"avater_"+userInfo.getId());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onAvatarUploaded(String url) {
        // The upload only returns a URL; the profile change happens in the following save with
        // operate 0.
        userInfo.setAvatar(url);
        presenter.saveUserInfo(userInfo,0);
    }

    @Override
    public void onUserInfoSaved(int operate) {
        // Redraws from userInfo, which onSaveResult has just replaced with the server's reply.
        bindUserInfo();
        // Persists the new record so UserInfo.getUserInfo returns it the next time the screen
        // opens.
        UserInfo.saveUserInfo(getActivity(),new Gson().toJson(userInfo));
        EventBus.getDefault().post(new MessageEvent(11,
                "个人信息更新"));
        // After an avatar save the picker's cached files are deleted, but only once the server has
        // accepted the change.
        if (operate == 0){
            presenter.clearCache();
            showMessage("");
        } else if (operate == 1){
            showMessage("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts like back; true is returned for every item, so all menu events are
        // consumed here.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return true;
    }

    @Override
    public void setPresenter(PersonalInfoContract.PersonalInfoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // PersonalInfoPresenterImpl.start is empty, so resuming starts no request.
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending upload, save and cache tasks so their callbacks no longer reach the
        // destroyed fragment.
        presenter.clearRequests();
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showLoading(boolean show, String message) {
        showProgress(show,message);
    }

    /**
     * 授权回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions dispatch onPermissionsGranted, onPermissionsDenied and
        // the AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        KLog.d("debug", "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // Only a permanent denial shows the toast and the system settings dialog; an ordinary
        // denial is just logged.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showToast("请开启相机和访问存储权限");
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
