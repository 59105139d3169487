/*
 * Carries out the send-confirmation flow for its view. confirmSend serializes a DraftBox to JSON,
 * wraps it in a signed request envelope and posts it. The unwrapped result goes to
 * showSendConfirm. createSession posts a send id and, on success, calls onSessionCreated. Every
 * request toggles the view's loading state and is added to one CompositeDisposable, which
 * clearSubscriptions empties.
 */
package com.seltalix.kuaidilaiye.mvp.sms.send;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.DraftBoxSerializer;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.data.entity.SendConfirmResponse;
import com.seltalix.kuaidilaiye.data.entity.SmsPhoneSerialize;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.BaseObserver;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.realm.RealmObject;

public class SendConfirmPresenter implements SendConfirmContract.Presenter {

    @NonNull
    private final SendConfirmContract.View view;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    public SendConfirmPresenter(@NonNull SendConfirmContract.View view) {
        this.view = view;
        compositeDisposable = new CompositeDisposable();
        // Registers this presenter with the view during construction, so the view holds it before
        // any method here is called.
        view.setPresenter(this);
    }

    @Override
    public void loadDraft() {
        DraftBox draftBox = view.getDraft();
        // A null draft or an empty list skips the request entirely, so no loading indicator
        // appears.
        if (draftBox != null && draftBox.getList().size() > 0) {
            confirmSend(draftBox);
        }
    }

    @Override
    public void clearSubscriptions() {
        compositeDisposable.clear();
    }

    /**
     * The raw-typed transformers in RetrofitClient make the subscribeWith result untyped, hence
     * the cast and the suppressed warning.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void confirmSend(DraftBox draftBox) {
        // Loading is shown before serialization so that the catch block and the callbacks always
        // have a shown indicator to hide.
        view.showLoading(true, "");

        try {
            // Only @Expose fields are written, nulls are written explicitly, and any field
            // declared on RealmObject itself is dropped, so Realm's internal state never reaches
            // the request.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                    .serializeNulls().setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            return f.getDeclaringClass().equals(RealmObject.class);
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }
                    })
                    .registerTypeAdapter(Class.forName(""), new DraftBoxSerializer())
                    .registerTypeAdapter(Class.forName(""), new SmsPhoneSerialize())
                    .create();
            // The draft is serialized to a string and parsed back into a JsonObject because
            // buildRequest embeds the parameters as a JSON tree under "param".
            String draftJson = gson.toJson(draftBox);
            // "smsService&sendSmsAffirm" is split by buildRequest into module "smsService" and
            // method "sendSmsAffirm".
            String requestJson = RequestBuilder.buildRequest("smsService&sendSmsAffirm", new JsonParser().parse(draftJson).getAsJsonObject());

            Disposable disposable = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class)
                    .requestSendConfirm(RetrofitClient.jsonBody(requestJson))
                    .compose(RetrofitClient.threadTransformer)
                    .compose(RetrofitClient.responseTransformer)
                    .subscribeWith(new BaseObserver<SendConfirmResponse>() {

                        @Override
                        public void onNext(@NonNull SendConfirmResponse value) {
                            onSendResponse(value);
                        }

                        @Override
                        public Activity getActivity() {
                            return ((SendConfirmFragment) view).getActivity();
                        }

                        @Override
                        public void handleError(ExceptionHandle.ResponeThrowable e) {
                            view.showLoading(false, null);

                            // An error that has no message still hides the loader but leaves the
                            // view without an error callback.
                            if (e != null && !TextUtils.isEmpty(e.message)) {
                                view.showError(e.message);
                            }
                        }

                        public void onSendResponse(@NonNull SendConfirmResponse value) {
                            view.showLoading(false, null);
                            // A null result is reported as an error, so the view always gets
                            // either showSendConfirm or showError after loading ends.
                            if (value != null) {
                                view.showSendConfirm(value);
                            } else {
                                view.showError("");
                            }
                        }

                        // Left empty because loading is already hidden in onNext or handleError.
                        @Override
                        public void onComplete() {
                        }
                    });

            compositeDisposable.add(disposable);
        } catch (Exception e) {
            view.showLoading(false, null);
            view.showError(e.getMessage());
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void createSession(String sendId) {
        view.showLoading(true, "");
        // The body's "param" object holds only "sendId". An empty or null id is sent as given.
        JsonObject param = new JsonObject();
        param.addProperty("sendId", sendId);
        String requestJson = RequestBuilder.buildRequest("smsService&sendSmsCreateSession", param);

        Disposable disposable = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class)
                .createSession(RetrofitClient.jsonBody(requestJson))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<JsonObject>() {

                    @Override
                    public void onNext(@NonNull JsonObject value) {
                        onSessionResponse(value);
                    }

                    @Override
                    public Activity getActivity() {
                        return ((SendConfirmFragment) view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        view.showLoading(false, null);

                        if (e != null && !TextUtils.isEmpty(e.message)) {
                            view.showError(e.message);
                        }
                    }

                    public void onSessionResponse(@NonNull JsonObject value) {
                        view.showLoading(false, null);
                        // The returned JsonObject is ignored; any successful result counts as the
                        // session being created.
                        view.onSessionCreated();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        compositeDisposable.add(disposable);
    }
}
