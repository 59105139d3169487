/*
 * Drives the SMS detail screen by building JSON requests through RequestBuilder, sending them with
 * the Retrofit ApiService and reporting results to the view. Both calls share one pipeline:
 * threadTransformer, then responseTransformer, then a BaseObserver. In that observer, handleError
 * and onNext first clear the view's busy state, then show a message or data. Every subscription
 * goes into one CompositeDisposable, and onDestroy clears it so pending callbacks stop reaching
 * the view. The observers cast the view to SmsDetailFragment to get its Activity, so the view must
 * be that fragment.
 */
package com.seltalix.kuaidilaiye.mvp.sms.detail;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.BaseListResponse;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.data.entity.SmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsSession;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.BaseObserver;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class SmsDetailPresenterImpl implements SmsDetailContract.SmsDetailPresenter {
    @NonNull
    private final SmsDetailContract.SmsDetailView view;
    @NonNull
    private final CompositeDisposable disposables;

    public SmsDetailPresenterImpl(@NonNull SmsDetailContract.SmsDetailView baseView) {
        view = baseView;
        disposables = new CompositeDisposable();
        // Registering here means the view holds its presenter as soon as the presenter exists.
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void onDestroy() {
        // clear disposes pending requests but leaves the container usable, unlike dispose, so
        // requests started afterwards are still tracked.
        disposables.clear();
    }

    @Override
    public void loadRecords(int sessionId, boolean scrollToBottom) {
        JsonObject optionsJson = new JsonObject();
        optionsJson.addProperty("", sessionId);
        String jsonData = RequestBuilder.buildRequest("smsService&querySmsRecordBySession", optionsJson);
        // subscribeWith returns the observer itself, so this cast succeeds only if BaseObserver
        // implements Disposable.
        Disposable sessionDisposable = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class)
                .requestSmsSessions(RetrofitClient.jsonBody(jsonData))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<BaseListResponse<SmsSession>>() {
                    @Override
                    public Activity getActivity() {
                        // Throws ClassCastException if the view is not a SmsDetailFragment.
                        return ((SmsDetailFragment) view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable responeThrowable) {
                        view.setLoading(false);
                        // An error without message text only clears the loading state.
                        if (responeThrowable != null && !TextUtils.isEmpty(responeThrowable.message)) {
                            view.showMessage(responeThrowable.message);
                        }
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull BaseListResponse<SmsSession> response) {
                        view.setLoading(false);
                        if (response != null) {
                            // A null response clears loading but leaves the shown list as it was.
                            view.showSessions(response.getList(), scrollToBottom);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        disposables.add(sessionDisposable);
    }

    @Override
    public void sendRecord(SmsRecord smsRecord) {
        // Marks the view busy before the request; both outcomes below clear it with
        // setSending(false, null).
        view.setSending(true, "");
        JsonObject optionsJson = new JsonObject();
        // The record's own id is sent as the session id.
        optionsJson.addProperty("sessionId", smsRecord.getId());
        optionsJson.addProperty("mobiles", smsRecord.getMobile());
        optionsJson.addProperty("content", smsRecord.getContent());
        String jsonData = RequestBuilder.buildRequest("smsService&sendSmsInSession", optionsJson);
        Disposable sessionDisposable = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class)
                .sendSmsInSession(RetrofitClient.jsonBody(jsonData))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<JsonObject>() {
                    @Override
                    public Activity getActivity() {
                        return ((SmsDetailFragment) view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable responeThrowable) {
                        view.setSending(false, null);
                        if (responeThrowable != null && !TextUtils.isEmpty(responeThrowable.message)) {
                            view.showMessage(responeThrowable.message);
                        }
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull JsonObject response) {
                        view.setSending(false, null);
                        // On success the view shows a message and scrolls down; the list is not
                        // reloaded here.
                        view.showMessage("");
                        view.scrollToBottom();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // Tracked like loadRecords, so onDestroy also cancels a send still in flight.
        disposables.add(sessionDisposable);
    }
}
