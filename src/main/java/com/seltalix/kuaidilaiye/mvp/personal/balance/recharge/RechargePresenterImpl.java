/*
 * Drives the recharge screen for a RechargeContract.RechargeView through three server calls:
 * creating a payment order, looking up one payment record by id, and loading the recharge activity
 * list. Each call puts its parameters in a Gson JsonObject, wraps it with
 * RequestBuilder.buildRequest under an operation string, and posts it through the Retrofit
 * ApiService. The call then passes through the shared thread and response transformers before a
 * BaseObserver hands the decoded body back to the view. Every subscription goes into one
 * CompositeDisposable, so clearRequests cancels all pending calls at once.
 */
package com.seltalix.kuaidilaiye.mvp.personal.balance.recharge;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.data.entity.RechargeActivityResponse;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.BaseObserver;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RechargePresenterImpl implements RechargeContract.RechargePresenter {
    /**
     * Held for the presenter's whole life; each observer's getActivity casts it to
     * RechargeFragment, so any other view type fails with a ClassCastException on the first
     * request.
     */
    @NonNull
    private final RechargeContract.RechargeView view;
    /**
     * Collects every subscription made here; clear() disposes them but, unlike dispose(), leaves
     * the container open so later requests are still tracked.
     */
    @NonNull
    private final CompositeDisposable disposables;

    public RechargePresenterImpl(@NonNull RechargeContract.RechargeView view) {
        this.view = view;
        // The view receives this presenter before disposables is assigned, so the view must not
        // start a request from inside setPresenter.
        this.view.setPresenter(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public void clearRequests() {
        // Disposing stops pending responses from reaching the view; the presenter stays usable for
        // new requests afterwards.
        disposables.clear();
    }

    @Override
    public void createRechargeOrder(double amount, int payWay) {
        // The loading indicator opened here is closed on both outcomes, by handleError on failure
        // and by onRechargeCreated on a reply.
        view.showLoading(true, "");
        JsonObject paramsMap = new JsonObject();
        // The amount goes out as a JSON number and the pay method as an integer under "way".
        paramsMap.addProperty("amount", amount);
        paramsMap.addProperty("way", payWay);
        String orderCreate = RequestBuilder.buildRequest("payService&userPay", paramsMap);

        // subscribeWith returns the observer itself; the cast to Disposable lets it join
        // disposables and holds only because BaseObserver is disposable at runtime.
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit()
                .create(ApiService.class).userPay(RetrofitClient.jsonBody(orderCreate))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<JsonObject>() {
                    @Override
                    public void onNext(@NonNull JsonObject result) {
                        onRechargeCreated(result);
                    }

                    @Override
                    public Activity getActivity() {
                        return ((RechargeFragment)view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        view.showLoading(false,null);
                        // The message is shown only when the error carries non-empty text; a null
                        // error or blank message just closes the loading indicator.
                        if (null != e && !TextUtils.isEmpty(e.message)) {
                            view.showMessage(e.message);
                        }
                    }

                    public void onRechargeCreated(@NonNull JsonObject result) {
                        view.showLoading(false,null);
                        // A null reply or one without recordId counts as failure; only a reply
                        // with recordId reaches onPayInfo, together with the payWay captured from
                        // the method argument.
                        if (null == result || !result.has("recordId")) {
                            view.showMessage("");
                        } else {
                            view.onPayInfo(result,payWay);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void queryPayResult(int recordId) {
        // The record id is sent as an integer, taken as given with no range check.
        JsonObject paramsMap = new JsonObject();
        paramsMap.addProperty("recordId", recordId);
        String request = RequestBuilder.buildRequest("moneyService&queryMoneyRecordById", paramsMap);
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit()
                .create(ApiService.class).queryMoneyRecordById(RetrofitClient.jsonBody(request))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<JsonObject>() {
                    @Override
                    public void onNext(@NonNull JsonObject obj) {
                        onQueryResult(obj);
                    }

                    @Override
                    public Activity getActivity() {
                        return ((RechargeFragment)view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        // queryPayResult never opens a loading indicator itself; this closes
                        // whatever loading state the view is showing when the query fails.
                        view.showLoading(false,null);
                        if (null != e && !TextUtils.isEmpty(e.message)) {
                            view.showMessage(e.message);
                        }
                    }

                    public void onQueryResult(@NonNull JsonObject result) {
                        // On a null or rejected reply the loading indicator is closed here.
                        if (null == result || !result.has("")) {
                            view.showLoading(false,null);
                            view.showMessage("");
                        } else {
                            // On success the reply goes to the view unchanged, and closing any
                            // loading indicator is left to the view.
                            view.onPayResult(result);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void loadRewardList() {
        // The activity query takes no arguments, so an empty parameter object is wrapped.
        JsonObject requestJson = new JsonObject();
        String request = RequestBuilder.buildRequest("activityService&queryPayActivity", requestJson);
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit()
                .create(ApiService.class)
                .requestRechargeActivity(RetrofitClient.jsonBody(request))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<RechargeActivityResponse>() {
                    @Override
                    public void onNext(@NonNull RechargeActivityResponse response) {
                        onActivityLoaded(response);
                    }

                    @Override
                    public Activity getActivity() {
                        return ((RechargeFragment)view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        // This call opens no loading indicator, so a failure only surfaces as a
                        // message, and only when the error text is non-empty.
                        if (null != e && !TextUtils.isEmpty(e.message)) {
                            view.showMessage(e.message);
                        }
                    }

                    public void onActivityLoaded(@NonNull RechargeActivityResponse response) {
                        // The response is passed on unchecked, unlike the other two calls, which
                        // check for a key first.
                        view.showActivityInfo(response);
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
