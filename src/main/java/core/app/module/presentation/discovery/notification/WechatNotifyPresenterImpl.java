/*
 * Sends the pick-up site and mobile of a UserInfo as a userService&updateUser request, with
 * RetrofitClient's transformers handling threads and unwrapping the response, then reports to the
 * view. Success makes the view store the user and show "保存成功"; a handled error shows that error's
 * message. Every subscription goes into one CompositeDisposable that unsubscribe clears, so
 * answers arriving after the screen stops are dropped.
 */
package core.app.module.presentation.discovery.notification;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.BaseObserver;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Saves the pick-up address and contact phone of the WeChat notification to the user.
 */
public class WechatNotifyPresenterImpl implements WechatNotifyPresenter {

    @NonNull
    private final WechatNotifyView view;
    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();

    public WechatNotifyPresenterImpl(@NonNull WechatNotifyView view) {
        this.view = view;
    }

    @Override
    public void unsubscribe() {
        // clear rather than dispose, so the presenter can still start new requests after the
        // screen comes back.
        disposables.clear();
    }

    @Override
    public void updateUserInfo(UserInfo userInfo) {
        // Only these two fields are sent; the rest of the UserInfo is ignored.
        JsonObject param = new JsonObject();
        param.addProperty("pickUpSite", userInfo.getPickUpSite());
        param.addProperty("mobile", userInfo.getMobile());
        String request = RequestBuilder.buildRequest("userService&updateUser", param);
        // subscribeWith returns the observer it was given, so this cast relies on BaseObserver
        // being a Disposable.
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit()
                .create(ApiService.class).updateUserInfo(RetrofitClient.jsonBody(request))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<UserInfo>() {
                    @Override
                    public void onNext(@NonNull UserInfo result) {
                        // saveUserInfo runs before showResult, so the view has stored the user
                        // when the message appears; the UserInfo the server returned is not passed
                        // to the view.
                        view.saveUserInfo();
                        view.showResult(true, "保存成功");
                    }

                    @Override
                    public Activity getActivity() {
                        // Casts the view, so this presenter works only with a view implemented by
                        // an Activity; any other view throws ClassCastException here.
                        return (Activity) view;
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        // The message comes from ExceptionHandle's translation of the failure.
                        view.showResult(false, e.message);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        disposables.add(disposable);
    }
}
