/*
 * Fetches one page of the user's free-service records for the bonus screen and reports the outcome
 * to the view. Each call builds a JSON request, sends it through Retrofit with the RxJava thread
 * and response transformers, and keeps the subscription in a shared CompositeDisposable that
 * dispose clears. The page number captured by each callback decides whether the result is handled
 * as a refresh (page 1) or as a load more.
 */
package com.seltalix.kuaidilaiye.mvp.main.recommond.bonus;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.BaseListResponse;
import com.seltalix.kuaidilaiye.data.entity.Bonus;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.BaseObserver;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;
import com.socks.library.KLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RecommendBonusPresenter implements RecommendBonusContract.Presenter {
    @NonNull
    private final RecommendBonusContract.View view;
    @NonNull
    private final CompositeDisposable compositeDisposable;

    public RecommendBonusPresenter(@NonNull RecommendBonusContract.View view) {
        this.view = view;
        // Registers itself with the view in the constructor, so creating the presenter is enough
        // to wire the pair.
        this.view.setPresenter(this);

        this.compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void start() {
    }

    @Override
    public void dispose() {
        // clear disposes every pending request but leaves the container usable, so later
        // loadRecords calls can still add to it.
        compositeDisposable.clear();
    }

    @Override
    public void loadRecords(final int page) {
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("page", page);
        // Page size is fixed at 10 here; the fragment decides when to stop from the response
        // total, not from this size.
        jsonData.addProperty("pageSize", 10);
        jsonData.addProperty("bizType", 5);
        String json = RequestBuilder.buildRequest("userFreeService&queryUserFreeRecord", jsonData);

        ApiService apiService = RetrofitClient.getRetrofit().create(ApiService.class);

        Disposable disposable = (Disposable) apiService.requestBonusList(RetrofitClient.jsonBody(json))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<BaseListResponse<Bonus>>() {
                    @Override
                    public Activity getActivity() {
                        // Assumes the view is a RecommendBonusFragment; the cast fails for any
                        // other View implementation.
                        return ((RecommendBonusFragment) view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        // A failed page 1 only stops the spinner, while a failed later page goes
                        // through failLoadMore, which rolls the fragment's page counter back.
                        if (page == 1) {
                            view.setRefreshing(false);
                        } else {
                            view.failLoadMore();
                        }

                        // The message is shown only when the error carries non-empty text.
                        if (e != null && !TextUtils.isEmpty(e.message)) {
                            view.showMessage(e.message);
                        }
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull BaseListResponse<Bonus> data) {
                        if (page == 1) {
                            view.setRefreshing(false);
                            // An empty first page switches to the empty view; otherwise the list
                            // is shown.
                            if (data.getList().size() != 0) {
                                view.showEmptyView(false);
                            } else {
                                view.showEmptyView(true);
                            }
                        } else {
                            view.finishLoadMore();
                        }
                        // Stamping the requested page lets showBonusList choose between replacing
                        // and appending.
                        data.setCurrentPage(page);
                        view.showBonusList(data);

                        KLog.json("json", data.getList().toString());
                    }


                    @Override
                    public void onComplete() {

                    }
                });

        // Tracked so that dispose can cancel the request if the fragment is destroyed first.
        compositeDisposable.add(disposable);
    }

}
