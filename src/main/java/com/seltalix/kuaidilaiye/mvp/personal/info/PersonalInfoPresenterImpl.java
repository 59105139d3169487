/*
 * Carries out the server and file work of the personal-info screen for a PersonalInfoView, which
 * must be a PersonalInfoFragment because the callbacks cast it to one. uploadAvatar sends a Base64
 * image to the user-avatar bucket and passes the returned path to onAvatarUploaded. saveUserInfo
 * posts the profile fields; when the reply has a phone, it copies the local password onto the
 * reply, stores it in the fragment's userInfo and calls onUserInfoSaved with the same operate
 * code. clearCache deletes the picture selector's cache directories on an io thread. All
 * subscriptions share one CompositeDisposable that clearRequests empties.
 */
package com.seltalix.kuaidilaiye.mvp.personal.info;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.BaseObserver;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * 个人信息
 */

public class PersonalInfoPresenterImpl implements PersonalInfoContract.PersonalInfoPresenter {
    @NonNull
    private final PersonalInfoContract.PersonalInfoView view;
    @NonNull
    private final CompositeDisposable disposables;

    public PersonalInfoPresenterImpl(@NonNull PersonalInfoContract.PersonalInfoView view) {
        this.view = view;
        // The view gets this presenter before disposables is assigned, so it must not start a
        // request inside setPresenter.
        this.view.setPresenter(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public void clearRequests() {
        // clear() cancels pending work but keeps the container open for later requests.
        disposables.clear();
    }

    @Override
    public void uploadAvatar(String encodeBase64, String key) {
        // On success this indicator is not closed by the upload; it stays through onAvatarUploaded
        // and the save that follows, and onSaveResult closes it.
        view.showLoading(true, "");
        JsonObject param = new JsonObject();
        // mFile carries the data URI built by the fragment, prefix included.
        param.addProperty("mFile", encodeBase64);
        param.addProperty("bucket", "user-avatar");
        // The key names the stored file, for example avater_42 for user 42.
        param.addProperty("fileName", key);
        String uploadString = RequestBuilder.buildRequest("", param);
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit()
                .create(ApiService.class).uploadBase64File(RetrofitClient.jsonBody(uploadString))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<JsonObject>() {
                    @Override
                    public void onNext(@NonNull JsonObject result) {
                        onUploadResult(result);
                    }

                    @Override
                    public Activity getActivity() {
                        return ((PersonalInfoFragment)view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        view.showLoading(false,null);
                        if (null != e && !TextUtils.isEmpty(e.message)) {
                            view.showMessage(e.message);
                        }
                    }

                    public void onUploadResult(@NonNull JsonObject result) {
                        // A reply without path counts as failure and closes the loading indicator;
                        // a successful reply leaves it open for the following save.
                        if (null == result || !result.has("path")) {
                            view.showLoading(false,null);
                            view.showMessage("");
                        } else {
                            // The path is read as a string and becomes the new avatar value.
                            view.onAvatarUploaded(result.get("path").getAsString());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void saveUserInfo(UserInfo userInfo, int operate) {
        // Every profile field is sent, not only the changed one, so each save writes the whole
        // local record.
        JsonObject param = new JsonObject();
        param.addProperty("", userInfo.getId());
        param.addProperty("gender", userInfo.getGender());
        param.addProperty("avatar", userInfo.getAvatar());
        param.addProperty("nickname", userInfo.getNickname());
        param.addProperty("signature", userInfo.getSignature());
        param.addProperty("address", userInfo.getAddress());
        param.addProperty("province", userInfo.getProvince());
        param.addProperty("city", userInfo.getCity());
        param.addProperty("company", userInfo.getCompany());
        String updateUser = RequestBuilder.buildRequest("userService&updateUser", param);
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit()
                .create(ApiService.class).updateUserInfo(RetrofitClient.jsonBody(updateUser))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<UserInfo>() {
                    @Override
                    public void onNext(@NonNull UserInfo result) {
                        onSaveResult(result);
                    }

                    @Override
                    public Activity getActivity() {
                        return ((PersonalInfoFragment)view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        // Closes the indicator opened by updateNickName or left open by
                        // uploadAvatar.
                        view.showLoading(false,null);
                        if (null != e && !TextUtils.isEmpty(e.message)) {
                            view.showMessage(e.message);
                        }
                    }

                    public void onSaveResult(@NonNull UserInfo result) {
                        view.showLoading(false,null);
                        // A null reply or one without a phone counts as failure, and the fragment
                        // keeps its current record.
                        if (null == result || TextUtils.isEmpty(result.getPhone())) {
                            view.showMessage("");
                        } else {
                            // The password from the record that was sent is copied onto the reply
                            // before the reply replaces the fragment's record, so the copy stored
                            // by onUserInfoSaved keeps it.
                            result.setPassword(userInfo.getPassword());
                            ((PersonalInfoFragment)view).userInfo = result;
                            // operate is the value captured from this method's argument, passed
                            // back untouched.
                            view.onUserInfoSaved(operate);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void clearCache() {
        Disposable disposable = Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) {
                        // Deletes both the internal and the external cache directories that the
                        // picture selector writes to.
                        PictureFileUtils.deleteCacheDirFile(((PersonalInfoFragment)view).getActivity());
                        PictureFileUtils.deleteExternalCacheDirFile(((PersonalInfoFragment)view).getActivity());
                        // Emits a single true after both deletions return.
                        emitter.onNext(true);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver() {
                    @Override
                    public void onNext(Object value) {
                        // The raw DisposableObserver delivers Object, so the value is cast back to
                        // the emitted boolean.
                        boolean deleted = (boolean) value;
                        KLog.i("deleteCache",deleted);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A deletion error is only logged; the user sees no message.
                        KLog.e("deleteCache",""+e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void start() {

    }
}
