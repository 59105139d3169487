/*
 * Runs the search screen's two server requests through Retrofit and RxJava and feeds the answers
 * back to the view. search sends the query mode and text, then turns the returned record list into
 * a flat list of date headers and records before calling showResults. pickPackage sends a record
 * id and a target pick status and hands the returned record to updateRecord at the captured list
 * position. Each request shows the loading indicator first and hides it on both success and error,
 * and every subscription goes into one CompositeDisposable that detach clears.
 */
package com.seltalix.kuaidilaiye.mvp.sms.search;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.data.entity.SectionSmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsRecordResponse;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.BaseObserver;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;
import com.seltalix.kuaidilaiye.util.DateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SmsSearchPresenter implements SmsSearchContract.Presenter {

    @NonNull
    private SmsSearchContract.View view;
    private CompositeDisposable disposables;

    /**
     * Date prefix of the last record placed in the section list; shared across searches and
     * rewritten by each one.
     */
    private String lastDate;

    public SmsSearchPresenter(@NonNull SmsSearchContract.View view) {
        this.view = view;
        // Hands itself to the view, which keeps it for its click and lifecycle callbacks.
        view.setPresenter(this);

        disposables = new CompositeDisposable();
    }

    /**
     * Each record gets one of these seven colours at random when a search result is built, so the
     * same record can show a different colour after another search.
     */
    private int[] avatarColors = {
            R.color.cyan_500,
            R.color.amber_500,
            R.color.pink_500,
            R.color.orange_500,
            R.color.light_blue_500,
            R.color.lime_500,
            R.color.green_500,
    };

    private Random random = new Random();

    @Override
    public void detach() {
        // clear() disposes every pending request but leaves the container usable, so a later
        // search can still add to it.
        disposables.clear();
    }

    @Override
    public void search(String queryMode, String queryText) {
        view.showLoading(true, "");

        // Reset so the first record of every search starts a new section, since no ten-character
        // date prefix equals the empty string.
        lastDate = "";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("queryModel", queryMode);
        jsonObject.addProperty("queryStr", queryText);

        String request = RequestBuilder.buildRequest("smsService&queryUserSession", jsonObject);

        // The cast needs the observer returned by subscribeWith to be a Disposable, as the
        // BaseObserver here must be.
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class)
                .requestSmsRecords(RetrofitClient.jsonBody(request))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .flatMap(new Function<Object, ObservableSource<SmsRecordResponse>>() {
                    @Override
                    public ObservableSource<SmsRecordResponse> apply(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        return buildSections((SmsRecordResponse) o);
                    }

                    // inserts a date header before each run of records from the same day
                    public ObservableSource<SmsRecordResponse> buildSections(SmsRecordResponse smsRecordResponse) {

                        // For example, records A and B from one day and C from the next give five
                        // entries: header, A, B, header, C. Headers depend only on adjacent
                        // records, so the list must arrive sorted by day for each day to get a
                        // single header.
                        List<SectionSmsRecord> sectionData = new ArrayList<>();
                        SectionSmsRecord sectionItem;
                        List<SmsRecord> list = smsRecordResponse.getList();
                        String currentDate;
                        SmsRecord item;

                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                item = list.get(i);
                                // The first ten characters of ctime are the day key; ctime must be
                                // non-null and at least ten characters long, otherwise substring
                                // throws.
                                currentDate = item.getCtime().substring(0, 10);
                                if (!lastDate.equals(currentDate)) {
                                    // The header carries the day as formatted by
                                    // DateUtils.formatDate; the comparison itself uses the raw
                                    // prefix.
                                    sectionData.add(new SectionSmsRecord(true, DateUtils.formatDate(currentDate)));
                                }
                                item.setColorAvatar(avatarColors[random.nextInt(avatarColors.length)]);
                                sectionData.add(new SectionSmsRecord(item));
                                lastDate = currentDate;
                            }
                        }

                        // A null list from the server gives an empty section list, which the view
                        // shows as its empty state.
                        smsRecordResponse.setSectionData(sectionData);

                        return Observable.just(smsRecordResponse);
                    }
                })
                .subscribeWith(new BaseObserver() {
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Object o) {
                        handleResponse((SmsRecordResponse) o);
                    }

                    @Override
                    public Activity getActivity() {
                        // Precondition: the view is a SmsSearchFragment, otherwise this cast
                        // throws.
                        return ((SmsSearchFragment) SmsSearchPresenter.this.view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable throwable) {
                        SmsSearchPresenter.this.view.showLoading(false, null);
                        // The loading indicator is always hidden; a toast is shown only when the
                        // error carries a non-empty message.
                        if (throwable != null && !TextUtils.isEmpty(throwable.message)) {
                            SmsSearchPresenter.this.view.showToast(throwable.message);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResponse(@io.reactivex.annotations.NonNull SmsRecordResponse smsRecordResponse) {
                        SmsSearchPresenter.this.view.showLoading(false, null);
                        // getSectionData returns the list built in buildSections above, which is
                        // never null.
                        SmsSearchPresenter.this.view.showResults(smsRecordResponse.getSectionData());
                    }
                });
        disposables.add(disposable);
    }

    //代签
    @Override
    public void pickPackage(int packageID, final int position, int pickStatus) {
        view.showLoading(true, "");

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("", packageID);
        // pickStatus is the target state chosen by the fragment: 0, 1 or 2.
        jsonObject.addProperty("pickStatus", pickStatus);

        String request = RequestBuilder.buildRequest("smsService&smsSessionPick", jsonObject);

        Disposable disposable = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class)
                .requestSmsRecord(RetrofitClient.jsonBody(request))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver() {
                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Object o) {
                        updatePick((SmsRecord) o);
                    }

                    @Override
                    public Activity getActivity() {
                        return ((SmsSearchFragment) SmsSearchPresenter.this.view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable throwable) {
                        SmsSearchPresenter.this.view.showLoading(false, null);

                        if (throwable != null && !TextUtils.isEmpty(throwable.message)) {
                            SmsSearchPresenter.this.view.showToast(throwable.message);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void updatePick(@io.reactivex.annotations.NonNull SmsRecord smsRecord) {
                        SmsSearchPresenter.this.view.showLoading(false, null);
                        SmsSearchPresenter.this.view.showToast("");
                        // position is the final parameter captured when the request started, not
                        // looked up again from the returned record.
                        SmsSearchPresenter.this.view.updateRecord(position, smsRecord);
                    }
                });

        disposables.add(disposable);
    }

    /**
     * Nothing to load when the screen resumes; searches start only from the view's submit.
     */
    @Override
    public void start() {
    }
}
