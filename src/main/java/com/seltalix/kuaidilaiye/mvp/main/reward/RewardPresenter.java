/*
 * Turns the three contract actions into remote calls. Each one builds a JSON request with
 * RequestBuilder and a service method name, sends it through Retrofit and the client's thread and
 * response transformers, then reports back to the view. Every subscription goes into one
 * CompositeDisposable, which unsubscribe clears when the fragment is destroyed. The callbacks cast
 * the view to RewardFragment to get its activity, so the view must be that class.
 */
package com.seltalix.kuaidilaiye.mvp.main.reward;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.BaseListResponse;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.data.entity.Reward;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.BaseObserver;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RewardPresenter implements RewardContract.Presenter {

    @NonNull
    private final RewardContract.View view;
    @NonNull
    private final CompositeDisposable disposables;

    public RewardPresenter(@NonNull RewardContract.View view) {
        this.view = view;
        disposables = new CompositeDisposable();
        // The view gets this presenter the moment it is built, and the fragment's first load
        // relies on it.
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void unsubscribe() {
        disposables.clear();
    }

    @Override
    public void loadRewards() {
        //get data
        JsonObject params = new JsonObject();
        // The request carries no parameters; only the service method string selects the call.
        String requestBody = RequestBuilder.buildRequest("activityService&queryOpenActivity", params);
        // subscribeWith returns the observer it was given, so the cast works only because
        // BaseObserver is a Disposable.
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class).requestRewardList(RetrofitClient.jsonBody(requestBody))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<BaseListResponse<Reward>>() {
                    @Override
                    public Activity getActivity() {
                        // The cast requires the view to be RewardFragment, and getActivity() gives
                        // null once the fragment is detached.
                        return ((RewardFragment) view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable error) {
                        // Every error stops the indicator, but a message is shown only if one is
                        // present.
                        view.setRefreshing(false);
                        if (error != null && !TextUtils.isEmpty(error.message)) {
                            view.showMessage(error.message);
                        }
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull BaseListResponse<Reward> baseResponse) {
                        view.setRefreshing(false);
                        // A null response leaves the list as it is, and showRewards ignores a null
                        // list.
                        if (baseResponse != null) {
                            view.showRewards(baseResponse.getList());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void claimReward(int id) {
        // Claims use the progress dialog, not the swipe indicator, and both outcomes close it.
        view.showLoading(true, "");
        JsonObject params = new JsonObject();
        // The reward id is the only property of the request.
        params.addProperty("", id);
        String requestBody = RequestBuilder.buildRequest("activityService&gainActivityAward", params);
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class).gainActivityAward(RetrofitClient.jsonBody(requestBody))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<JsonObject>() {
                    @Override
                    public Activity getActivity() {
                        return ((RewardFragment) view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable error) {
                        view.showLoading(false, null);
                        if (error != null && !TextUtils.isEmpty(error.message)) {
                            view.showMessage(error.message);
                        }
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull JsonObject jsonObject) {
                        view.showLoading(false, null);
                        view.showMessage("");
                        // This reloads the list and posts the code 15 event in the fragment.
                        view.onRewardSuccess();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void exchangePoints() {
        // Unlike claimReward, this sends no reward id, so it does not depend on which row was
        // tapped.
        view.showLoading(true, "");
        JsonObject params = new JsonObject();
        String requestBody = RequestBuilder.buildRequest("userPointService&tradePointToSms", params);
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class).tradePointToSms(RetrofitClient.jsonBody(requestBody))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<JsonObject>() {
                    @Override
                    public Activity getActivity() {
                        return ((RewardFragment) view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable error) {
                        view.showLoading(false, null);
                        if (error != null && !TextUtils.isEmpty(error.message)) {
                            view.showMessage(error.message);
                        }
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull JsonObject jsonObject) {
                        view.showLoading(false, null);
                        view.showMessage("");
                        // Same success path as claimReward, except that the list reload and event
                        // come through onPointSuccess.
                        view.onPointSuccess();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        disposables.add(disposable);
    }

}
