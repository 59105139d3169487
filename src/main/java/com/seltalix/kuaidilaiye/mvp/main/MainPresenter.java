/*
 * Drives the main screen's three server calls: refreshing the user, daily sign-in and binding a
 * referral code. Each call builds a JSON request through RequestBuilder with a service&method
 * name, posts it through the Retrofit ApiService, and applies the client's thread and response
 * transformers. It then subscribes a BaseObserver whose getActivity casts the view to
 * MainActivity, so the view must be that activity. onNext casts the result to UserInfo, SignInfo
 * or JsonObject, subscriptions collect in one CompositeDisposable that stop clears, and start does
 * nothing.
 */
package com.seltalix.kuaidilaiye.mvp.main;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.data.entity.SignInfo;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.mvp.main.MainContract.MainPresenterContract;
import com.seltalix.kuaidilaiye.mvp.main.MainContract.MainViewContract;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.BaseObserver;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * mainactivity 对应的presenter
 * 用户信息刷新
 */

public class MainPresenter implements MainPresenterContract {

    @NonNull
    private final MainViewContract view;
    @NonNull
    private final CompositeDisposable disposables;


    /**
     * Unlike the company detail presenter, this constructor does not register itself with the
     * view.
     */
    public MainPresenter(@NonNull MainViewContract view) {
        this.view = view;
        disposables = new CompositeDisposable();
    }


    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void loadUserInfo(final int actionId) {
        // 刷新用户信息
        String request = RequestBuilder.buildRequest("userService&queryUser", new JsonObject());
        Disposable subscribe = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class)
                .refreshUserInfo(RetrofitClient.jsonBody(request))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        handleUserInfo((UserInfo) o);
                    }

                    @Override
                    public Activity getActivity() {
                        return (MainActivity) view;
                    }
                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        // Failure is reported with the caller's action id first, and a message is
                        // shown only when the error carries non-empty text.
                        view.onRequestFailed(actionId);
                        if (e != null && !TextUtils.isEmpty(e.message)) {
                            view.showMessage(e.message);
                        }
                    }
                    @Override
                    public void onComplete() { }

                    public void handleUserInfo(@NonNull UserInfo info) {
                        // A refreshed user counts as valid only with a non-empty phone. The
                        // password from the previously saved user info is copied onto the new
                        // object before the whole object is saved as JSON, so the stored password
                        // survives the refresh.
                        if (info != null && !TextUtils.isEmpty(info.getPhone())) {
                            info.setPassword(UserInfo.getUserInfo((MainActivity) view).getPassword());
                            UserInfo.saveUserInfo((MainActivity) view, new Gson().toJson(info));
                            view.onRequestSucceeded(actionId);
                        } else {
                            view.onRequestFailed(actionId);
                        }
                    }
                });
        disposables.add(subscribe);
    }

    // 签到操作
    @Override
    public void signIn() {
        // The loading indicator turned on here is turned off in both handleError and
        // handleSignInfo; loadUserInfo shows no loading at all.
        view.showLoading(true, "");
        String request = RequestBuilder.buildRequest("userService&userSign", new JsonObject());
        Disposable subscribe = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class)
                .requestSignInfo(RetrofitClient.jsonBody(request))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        handleSignInfo((SignInfo) o);
                    }

                    @Override
                    public Activity getActivity() {
                        return (MainActivity) view;
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        view.showLoading(false, null);
                        if (e != null && !TextUtils.isEmpty(e.message)) {
                            view.showMessage(e.message);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleSignInfo(@NonNull SignInfo info) {
                        view.showLoading(false, null);
                        // Sign-in counts as done only when modifyTime is non-empty, and then desc
                        // is shown before onSignedIn. Otherwise an empty message is passed to the
                        // view.
                        if (info != null && !TextUtils.isEmpty(info.getModifyTime())) {
                            view.showMessage(info.getDesc());
                            view.onSignedIn();
                        } else {
                            view.showMessage("");
                        }
                    }
                });
        disposables.add(subscribe);
    }

    @Override
    public void bindReferralCode(String code) {
        view.showLoading(true, "");
        JsonObject paramObject = new JsonObject();
        // The referral code travels as the "code" property of the params object that
        // RequestBuilder wraps.
        paramObject.addProperty("code", code);
        String request = RequestBuilder.buildRequest("userService&bindReferralCode", paramObject);
        Disposable subscribe = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class)
                .bindReferralCode(RetrofitClient.jsonBody(request))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        handleBindResult((JsonObject) o);
                    }

                    @Override
                    public Activity getActivity() {
                        return (MainActivity) view;
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        view.showLoading(false, null);
                        if (e != null && !TextUtils.isEmpty(e.message)) {
                            view.showMessage(e.message);
                        }
                    }

                    @Override
                    public void onComplete() {}

                    public void handleBindResult(@NonNull JsonObject jsonObject) {
                        view.showLoading(false, null);
                        // Any non-null result counts as bound, and its "desc" text, when present,
                        // is shown after onReferralBound.
                        if (jsonObject != null) {
                            view.onReferralBound();
                            if (jsonObject.has("desc")) {
                                view.showMessage(jsonObject.get("desc").getAsString());
                            }
                        }
                    }
                });
        disposables.add(subscribe);
    }

    /**
     * Nothing loads on start; each request runs only when its method is called.
     */
    @Override
    public void start() {}
}
