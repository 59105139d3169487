/*
 * Connects the phone OCR view to the draft repository, the log processor and the OCR web service.
 * Draft calls go straight to the repository on the calling thread. uploadLog runs
 * FileUtils.process on an io thread and reports its boolean on the main thread. readPhoneFromImage
 * posts the Base64 image in a JSON request and passes the first entry of the response's "list" to
 * the view. Both async calls add their Disposable to one CompositeDisposable, and unsubscribe
 * cancels any still running so results don't reach a detached view.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.data.source.DraftRepository;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.BaseObserver;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;
import com.seltalix.kuaidilaiye.util.file.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class PhoneOcrPresenter implements PhoneOcrContract.Presenter {

    @NonNull
    private final DraftRepository repository;

    @NonNull
    private final PhoneOcrContract.View view;

    @NonNull
    private final CompositeDisposable subscriptions;

    public PhoneOcrPresenter(@NonNull PhoneOcrContract.View view, @NonNull DraftRepository repository) {
        this.view = view;
        this.repository = repository;
        subscriptions = new CompositeDisposable();
        // Creating the presenter is enough to wire it, because it registers itself with the view
        // here.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void deleteDraft(String id) {
        repository.deleteDraft(id);
    }

    @Override
    public void saveDraft(DraftBox box) {
        repository.saveDraft(box);
    }

    @Override
    public void unsubscribe() {
        // clear disposes the current subscriptions but leaves the container usable, so later
        // uploadLog or readPhoneFromImage calls are still tracked.
        subscriptions.clear();
    }

    @Override
    public void uploadLog(final File logFile) {
        view.showLoading(true, "");
        // An exception thrown by FileUtils.process inside this callback is delivered to onError
        // rather than thrown on the io thread.
        Disposable d = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(FileUtils.process("", FileUtils.getTarget(), logFile));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean result) {
                        handleResult(result);
                    }
                    public void handleResult(Boolean result) {
                        // Loading is turned off before the result is reported, on both the success
                        // and error paths.
                        view.showLoading(false, null);
                        view.onLogUploaded(result);
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        view.showLoading(false, null);
                        // A failure with no message only hides the loading state and shows
                        // nothing.
                        if (e != null && !TextUtils.isEmpty(e.getMessage()))
                            view.showMessage(e.getMessage());
                    }
                    @Override
                    public void onComplete() {
                    }
                });
        subscriptions.add(d);
    }

    @Override
    public void readPhoneFromImage(String imgBase64) {
        JsonObject param = new JsonObject();
        param.addProperty("image", imgBase64);
        // The first argument names the remote service and method that RequestBuilder puts into the
        // request body.
        String requestJson = RequestBuilder.buildRequest("ocrService&ocrReadPhone", param);
        Disposable d = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class).ocrReadPhone(RetrofitClient.jsonBody(requestJson))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver() {
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Object o) {
                        handleResponse((JsonObject) o);
                    }

                    @Override
                    public Activity getActivity() {
                        // Casts the view to PhoneOcrFragment, so this presenter only works with
                        // that fragment as its view; any other View implementation fails here with
                        // a ClassCastException.
                        return ((PhoneOcrFragment) view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        // Request errors hide progress and pass an empty string to showMessage.
                        view.hideProgress();
                        view.showMessage("");
                    }

                    public void handleResponse(@NonNull JsonObject res) {
                        // A missing "list" and an empty one produce the same prompt to retake the
                        // photo. When several numbers come back, only the first is used, and this
                        // branch does not call hideProgress.
                        if (res != null && res.has("list")) {
                            JsonArray list = res.getAsJsonArray("list");
                            if (list != null && list.size() > 0) {
                                view.showRecognizedPhone(list.get(0).getAsString());
                            } else {
                                view.hideProgress();
                                view.showMessage("未识别到11位手机号，请重新拍摄");
                            }
                        } else {
                            view.hideProgress();
                            view.showMessage("未识别到11位手机号，请重新拍摄");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        subscriptions.add(d);
    }
}
