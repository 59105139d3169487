/*
 * Sends the referral-code bind request for the referral screen and reports its progress, errors
 * and result back to the view. The constructor registers the presenter with its view. Each
 * request's subscription is kept in a CompositeDisposable, and unsubscribe clears them so pending
 * requests stop reaching the view.
 */
package com.seltalix.kuaidilaiye.mvp.main.recommond;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.BaseObserver;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RecommondPresenterImpl implements RecommondContract.RecommondPresenter{

    @NonNull
    private final CompositeDisposable disposables;
    @NonNull
    private final RecommondContract.RecommondView view;

    /**
     * Calls setPresenter on the view before returning, so creating this object is enough to wire
     * it to the view.
     */
    public RecommondPresenterImpl(@NonNull RecommondContract.RecommondView view){
        this.view = view;
        disposables = new CompositeDisposable();
        view.setPresenter(this);
    }


    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear disposes every pending request but leaves the container usable for later requests.
        disposables.clear();
    }

    @Override
    public void bindReferralCode(String code) {
        view.showLoading(true, "");
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("code", code);
        // The body carries only the code: a code "AB12" gives {"code":"AB12"}, sent under the
        // action name passed to RequestBuilder.
        String json = RequestBuilder.buildRequest("userService&bindReferralCode", jsonBody);
        Disposable disposable = (Disposable) RetrofitClient.getRetrofit().create(ApiService.class)
                .bindReferralCode(RetrofitClient.jsonBody(json))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        handleResult((JsonObject) o);
                    }

                    @Override
                    public Activity getActivity() {
                        // Casts the view to RecommondFragment, so this presenter works only with
                        // that view.
                        return ((RecommondFragment) view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        // Loading is hidden on any failure; an error is shown only if it carries a
                        // non-empty message.
                        view.showLoading(false, null);
                        if (e != null && !TextUtils.isEmpty(e.message)) {
                             view.showError(e.message);
                        }
                    }

                    // A non-null result closes the view's dialog; a "desc" field, when present, is
                    // shown through showError.
                    public void handleResult(@NonNull JsonObject result) {
                        view.showLoading(false, null);
                        if (result != null) {
                            view.dismissDialog();
                            if (result.has("desc")) {
                                view.showError(result.get("desc").getAsString());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // Adding the subscription here lets unsubscribe stop a request that is still in flight.
        disposables.add(disposable);
    }
}
