package com.seltalix.kuaidilaiye.mvp.personal.login;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.BaseResponse;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.data.entity.LoginResponse;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.mvp.personal.login.LoginContract.LoginView;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.BaseObserver;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import okhttp3.RequestBody;

/**
 * 登录、注册、找回密码
 */
public class LoginRegisterPresenter implements LoginContract.LoginPresenter {

    @NonNull
    private final LoginView view;
    @NonNull
    private final CompositeDisposable disposables;
    private final ApiService api;

    public LoginRegisterPresenter(@NonNull LoginView view) {
        this.view = view;
        disposables = new CompositeDisposable();
        api = RetrofitClient.getRetrofit().create(ApiService.class);
        view.setPresenter(this);
    }

    @Override
    public void unsubscribe() {
        disposables.clear();
    }

    @Override
    public void login(final String phone, final String password) {
        send(api.phoneLogin(body("userService&phoneLogin", phone, password, null)), new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                LoginResponse response = (LoginResponse) o;
                Activity activity = getActivity();
                UserInfo info = response.getUserInfo();
                info.setPassword(password);
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putBoolean("is_login", true)
                        .putString("login_sid", response.getSID())
                        .apply();
                UserInfo.saveUserInfo(activity, new Gson().toJson(info));
                view.onLoginSuccess();
            }
        });
    }

    @Override
    public void requestRegisterCode(String phone) {
        send(api.sendRegisterCode(body("userService&sendRegisterCode", phone, null, null)), codeSent());
    }

    @Override
    public void register(String phone, String code, String password) {
        send(api.register(body("userService&register", phone, password, code)), new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                view.onRegisterSuccess(new Gson().fromJson((JsonObject) o, UserInfo.class), "注册成功");
            }
        });
    }

    @Override
    public void requestResetCode(String phone) {
        send(api.sendResetCode(body("userService&sendResetCode", phone, null, null)), codeSent());
    }

    @Override
    public void resetPassword(String phone, String code, String password) {
        send(api.resetPassword(body("userService&resetPassword", phone, password, code)), new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                view.onPasswordChangeSuccess();
            }
        });
    }

    @Override
    public void requestRegisterVoiceCode(String phone) {
        send(api.sendRegisterVoiceCode(body("userService&sendRegisterVoiceCode", phone, null, null)), voiceCodeSent());
    }

    @Override
    public void requestResetVoiceCode(String phone) {
        send(api.sendResetVoiceCode(body("userService&sendResetVoiceCode", phone, null, null)), voiceCodeSent());
    }

    private Consumer<Object> codeSent() {
        return new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                view.showMessage(true, "验证码已发送");
            }
        };
    }

    private Consumer<Object> voiceCodeSent() {
        return new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                view.showVoiceCodeDialog();
            }
        };
    }

    private static RequestBody body(String methodId, String phone, String password, String code) {
        JsonObject param = new JsonObject();
        param.addProperty("phone", phone);
        if (password != null) {
            param.addProperty("password", password);
        }
        if (code != null) {
            param.addProperty("code", code);
        }
        return RetrofitClient.jsonBody(RequestBuilder.buildRequest(methodId, param));
    }

    private Activity getActivity() {
        return ((Fragment) view).getActivity();
    }

    private <T> void send(Observable<BaseResponse<T>> call, final Consumer<Object> onResult) {
        Disposable subscribe = (Disposable) call
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        try {
                            onResult.accept(o);
                        } catch (Exception e) {
                            onError(e);
                        }
                    }

                    @Override
                    public Activity getActivity() {
                        return LoginRegisterPresenter.this.getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        if (e != null && !TextUtils.isEmpty(e.message)) {
                            view.showMessage(e.message);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        disposables.add(subscribe);
    }
}
