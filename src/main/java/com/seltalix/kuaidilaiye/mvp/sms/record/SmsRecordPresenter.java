/*
 * Backs the SMS record screen: it turns view requests into calls on a remote JSON API and on a
 * local draft repository, and sends the results back to the view. Each remote call builds a
 * JsonObject, wraps it with RequestBuilder, posts it through ApiService, applies the shared thread
 * and response transformers, and hands the result to a BaseObserver that updates the view. Every
 * subscription goes into one CompositeDisposable, which detach clears. Paged record loads share
 * lastSectionDate, so date headers run on across pages. Picture work is split into
 * uploadWaybillPicture, which reports the stored path, and updateWaybillUrl, which links an image
 * URL to a record.
 */
package com.seltalix.kuaidilaiye.mvp.sms.record;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.source.DraftRepository;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.data.entity.SectionSmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsRecordResponse;
import com.seltalix.kuaidilaiye.util.DateUtils;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.BaseObserver;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SmsRecordPresenter implements SmsRecordContract.SmsRecordPresenter {

    /**
     * Receives this presenter in the constructor. Wherever an Activity is needed it is cast to
     * SmsRecordFragment, so any other view implementation would throw ClassCastException there.
     */
    @NonNull
    private final SmsRecordContract.SmsRecordView view;
    /**
     * Holds every subscription this presenter starts, so that detach can stop all pending
     * callbacks in one call.
     */
    @NonNull
    private final CompositeDisposable disposables;
    @NonNull
    private final DraftRepository repository;
    /**
     * Day key (the first ten characters of ctime) of the last record turned into a section. It is
     * reset only when page 1 loads, so a page that starts on the same day the previous page ended
     * on gets no second header.
     */
    private String lastSectionDate = "";
    /**
     * Colour resource IDs for record avatars; one is drawn at random for each record on every
     * load.
     */
    private int[] avatarColors = new int[]{
            R.color.cyan_500,
            R.color.amber_500,
            R.color.pink_500,
            R.color.orange_500,
            R.color.light_blue_500,
            R.color.lime_500,
            R.color.green_500
    };
    private Random random = new Random();

    /**
     * Registers itself with the view as the last step, so the view can call back into a fully
     * built presenter.
     */
    public SmsRecordPresenter(@NonNull SmsRecordContract.SmsRecordView view, @NonNull DraftRepository repository) {
        this.view = view;
        this.disposables = new CompositeDisposable();
        this.repository = repository;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void detach() {
        // clear disposes the current subscriptions but keeps the container usable, so later load
        // calls still work after detach.
        disposables.clear();
    }

    @Override
    public void loadRecords(final int page, int smsStatus, String timeBegin, String timeEnd) {
        // A fresh first page must start a new header sequence, or its first day would be missing
        // its header if it matched the old last day.
        if (page == 1) {
            lastSectionDate = "";
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("page", page);
        jsonObject.addProperty("pageSize", 10);
        jsonObject.addProperty("smsStatus", smsStatus);
        jsonObject.addProperty("timeBegin", timeBegin);
        jsonObject.addProperty("timeEnd", timeEnd);
        String request = RequestBuilder.buildRequest("smsService&querySmsSession", jsonObject);
        // subscribeWith returns the observer it was given, and that observer is cast so it can be
        // added to disposables.
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class)
                .requestSmsRecords(RetrofitClient.jsonBody(request))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .flatMap(new Function<SmsRecordResponse, ObservableSource<SmsRecordResponse>>() {
                    @Override
                    public ObservableSource<SmsRecordResponse> apply(SmsRecordResponse smsRecordResponse) throws Exception {
                        // build sections
                        List<SectionSmsRecord> sections = new ArrayList<>();
                        List<SmsRecord> smsRecords = smsRecordResponse.getList();
                        if (smsRecords != null) {
                            for (int i = 0; i < smsRecords.size(); i++) {
                                SmsRecord record = smsRecords.get(i);
                                // Takes ctime's first ten characters as the day key; a ctime
                                // shorter than ten characters throws here and ends the stream with
                                // an error. Example: day keys A, A, B with lastSectionDate A from
                                // the previous page give record, record, header B, record.
                                String currentDate = record.getCtime().substring(0, 10);
                                if (!lastSectionDate.equals(currentDate)) {
                                    sections.add(new SectionSmsRecord(true, DateUtils.formatDate(currentDate)));
                                }
                                // Chosen again on every load, so the same record can show a
                                // different colour after a refresh.
                                record.setColorAvatar(avatarColors[random.nextInt(avatarColors.length)]);
                                sections.add(new SectionSmsRecord(record));
                                // Updated for every record, not only when a header is added, so it
                                // always ends as the last record's day key.
                                lastSectionDate = currentDate;
                            }
                        }
                        smsRecordResponse.setSectionData(sections);
                        return Observable.just(smsRecordResponse);
                    }
                })
                .subscribeWith(new BaseObserver<SmsRecordResponse>() {
                    @Override
                    public void onNext(@NonNull SmsRecordResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public Activity getActivity() {
                        return ((SmsRecordFragment) view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable throwable) {
                        // Stops the refresh spinner on page 1 and reports a failed load-more on
                        // other pages. A message is shown only when the error carries non-empty
                        // text.
                        if (page == 1) {
                            view.setRefreshing(false);
                        } else {
                            view.onLoadMoreFailed();
                        }
                        if (throwable != null && !TextUtils.isEmpty(throwable.message)) {
                            view.showMessage(throwable.message);
                        }
                    }

                    public void handleResponse(@NonNull SmsRecordResponse response) {
                        if (page == 1) {
                            view.setRefreshing(false);
                            // The empty state depends on the raw list, not on the section list, so
                            // a null or zero-size first page marks the records empty.
                            view.setRecordsEmpty(response.getList() == null || response.getList().size() == 0);
                        } else {
                            view.onLoadMoreComplete();
                        }
                        // The response is tagged with the page it answered before the view
                        // receives it.
                        response.setCurrentPage(page);
                        view.showRecords(response);
                        KLog.json("json", String.valueOf(response.getList()));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void loadDrafts(String phone) {
        Disposable disposable = repository.queryDrafts(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<DraftBox>>() {
                    @Override
                    public void onNext(List<DraftBox> values) {
                        handleDrafts(values);
                    }

                    private void handleDrafts(List<DraftBox> values) {

                        if (values == null || values.size() == 0) {
                            view.setDraftsEmpty(true);
                        } else {
                            view.setDraftsEmpty(false);
                            view.showDrafts(values);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.setDraftsEmpty(true);
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        disposables.add(disposable);

    }

    @Override
    public void saveDraft(DraftBox box) {
        // Calls the repository directly on the caller's thread; no subscription is created or
        // tracked.
        repository.saveDraft(box);
    }

    @Override
    public void deleteDraft(String id) {
        repository.deleteDraft(id);
    }

    @Override
    public void updatePickStatus(int id, final int position, int pickStatus) {
        view.showLoading(true, "");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("", id);
        jsonObject.addProperty("pickStatus", pickStatus);
        String request = RequestBuilder.buildRequest("smsService&smsSessionPick", jsonObject);
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class)
                .requestSmsRecord(RetrofitClient.jsonBody(request))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<SmsRecord>() {
                    @Override
                    public void onNext(@NonNull SmsRecord smsRecord) {
                        handleResponse(smsRecord);
                    }

                    @Override
                    public Activity getActivity() {
                        return ((SmsRecordFragment) view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable throwable) {
                        // Loading is hidden on both the error and success paths, so the indicator
                        // never stays on once the call ends.
                        view.showLoading(false, null);
                        if (throwable != null && !TextUtils.isEmpty(throwable.message)) {
                            view.showMessage(throwable.message);
                        }
                    }

                    public void handleResponse(@NonNull SmsRecord smsRecord) {
                        view.showLoading(false, null);
                        view.showMessage("");
                        view.updateRecord(position, smsRecord);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void clearDrafts() {
        repository.clearDrafts();
    }

    @Override
    public void uploadWaybillPicture(String imageData, final String fileName) {
        view.showLoading(true, "");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mFile", imageData);
        jsonObject.addProperty("bucket", "user-waybill");
        jsonObject.addProperty("fileName", fileName);
        String request = RequestBuilder.buildRequest("", jsonObject);
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class)
                .uploadBase64File(RetrofitClient.jsonBody(request))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<JsonObject>() {
                    @Override
                    public void onNext(@NonNull JsonObject response) {
                        handleResponse(response);
                    }

                    @Override
                    public Activity getActivity() {
                        return ((SmsRecordFragment) view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable throwable) {
                        view.showLoading(false, null);
                        if (throwable != null && !TextUtils.isEmpty(throwable.message)) {
                            view.showMessage(throwable.message);
                        }
                    }

                    public void handleResponse(@NonNull JsonObject response) {
                        // The path is read with getAsString, so a non-primitive "path" value
                        // throws inside onNext.
                        if (response != null && response.has("path")) {
                            view.onWaybillPictureUploaded(response.get("path").getAsString());
                        } else {
                            view.showLoading(false, null);
                            view.showMessage("");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void updateWaybillUrl(int id, final String imageUrl) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("", id);
        jsonObject.addProperty("imageUrl", imageUrl);
        String request = RequestBuilder.buildRequest("smsService&smsSessionUploadWaybill", jsonObject);
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class)
                .smsSessionUploadWaybill(RetrofitClient.jsonBody(request))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<JsonObject>() {
                    @Override
                    public void onNext(@NonNull JsonObject response) {
                        handleResponse(response);
                    }

                    @Override
                    public Activity getActivity() {
                        return ((SmsRecordFragment) view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable throwable) {
                        view.showLoading(false, null);
                        if (throwable != null && !TextUtils.isEmpty(throwable.message)) {
                            view.showMessage(throwable.message);
                        }
                    }

                    public void handleResponse(@NonNull JsonObject response) {
                        view.showLoading(false, null);
                        if (response != null) {
                            view.onWaybillUrlUpdated(imageUrl);
                        } else {
                            view.showMessage("");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void clearPictureCache(final String path) {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                // The view is cast to SmsRecordFragment here as well, and its Activity is read
                // from the io thread.
                PictureFileUtils.deleteCacheDirFile(((SmsRecordFragment) view).getActivity());
                PictureFileUtils.deleteExternalCacheDirFile(((SmsRecordFragment) view).getActivity());
                PictureFileUtils.deleteFile(path);
                e.onNext(true);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        logResult(result);
                    }

                    private void logResult(Boolean result) {
                        KLog.i("deleteCache", result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Appending an empty string turns a null message into the text "null"
                        // instead of passing null to the logger.
                        KLog.e("deleteCache", e.getMessage() + "");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        disposables.add(disposable);
    }

}
