/*
 * Loads one page of bill records from the server and reports it to the BillView. Each loadRecords
 * call builds a JSON body holding the page, a fixed page size of 10 and the way filter. It sends
 * the body through ApiService.requestBillList with the client's shared transformers and keeps the
 * subscription in a CompositeDisposable, which unsubscribe clears. The requested page decides
 * which callbacks run. Page 1 drives the pull-to-refresh spinner and the empty view, and later
 * pages drive load-more completion or failure.
 */
package com.seltalix.kuaidilaiye.mvp.personal.balance;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.BaseListResponse;
import com.seltalix.kuaidilaiye.data.entity.Bill;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.BaseObserver;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;
import com.socks.library.KLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import retrofit2.Retrofit;

public class BillPresenterImpl implements BillContract.BillPresenter {

  	@NonNull
    private final BillContract.BillView view;
  	@NonNull
    private final CompositeDisposable disposables;

    public BillPresenterImpl(@NonNull BillContract.BillView view) {
        // Registers itself with the view when built, so creating this object is all the wiring
        // needs.
        this.view = view;
        this.view.setPresenter(this);
        this.disposables = new CompositeDisposable();
    }

    @Override
    public void unsubscribe() {
        // clear disposes the pending requests but leaves the container usable, so later
        // loadRecords calls still work.
        disposables.clear();
    }

    /**
     * @param wayType  操作类型  0所有   -1支出   1收入
     */
    @Override
    public void loadRecords(final int page, int wayType) {

        JsonObject dataJson = new JsonObject();
        dataJson.addProperty("page", page);
        // The page size is fixed at 10. The view decides when to stop loading from the response
        // total, not from this value.
        dataJson.addProperty("pageSize", 10);
        dataJson.addProperty("way", wayType);

        final String requestData = RequestBuilder.buildRequest("moneyService&queryMoneyRecord",
                dataJson);

        Retrofit retrofit = RetrofitClient.getRetrofit();
        //创建服务的代理对象
        ApiService apiService = retrofit.create(ApiService.class);

        Disposable disposable = (Disposable) apiService.requestBillList(RetrofitClient.jsonBody(requestData))
                .compose(RetrofitClient.threadTransformer)
                .compose(RetrofitClient.responseTransformer)
                .subscribeWith(new BaseObserver<BaseListResponse<Bill>>() {

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull BaseListResponse<Bill> o) {
                        handleBills(o);
                    }

                    @Override
                    public Activity getActivity() {
                        // Casts the view to BillFragment, so this presenter works only with that
                        // view class.
                        return ((BillFragment) view).getActivity();
                    }

                    @Override
                    public void handleError(ExceptionHandle.ResponeThrowable e) {
                        // A failed page 1 only stops the spinner. A failed later page lets the
                        // view step its page counter back for a retry.
                        if (page == 1) {
                            view.showRefreshing(false);
                        } else {
                            view.onLoadFailed();
                        }
                        if (e != null && !TextUtils.isEmpty(e.message)) {
                            view.showMessage(e.message);
                        }
                    }

                    public void handleBills(@io.reactivex.annotations.NonNull BaseListResponse<Bill> response) {
                        // The empty view follows page 1 only; later pages never show or hide it.
                        if (page == 1) { //第一页是下拉刷新
                            view.showRefreshing(false);
                            view.showEmptyView(response.getList().size() == 0);
                        } else { //加载更多正常结束
                            view.onLoadComplete();
                        }
                        // Stamps the requested page on the response; showBills uses it to choose
                        // between replacing the list and appending to it.
                        response.setCurrentPage(page);
                        view.showBills(response);
                        KLog.json("json", response.getList().toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Kept so that unsubscribe can cancel the request.
        disposables.add(disposable);

    }


    @Override
    public void start() {
    }

}
