/*
 * Owns the single Retrofit instance and the OkHttp client beneath it. The client's interceptor
 * adds the session id and headers to requests aimed at ApiConfig.baseUrl. Two shared transformers
 * handle threads and unwrap BaseResponse results. Callers build a request as
 * getRetrofit().create(ApiService.class), then a call with jsonBody, then compose
 * threadTransformer and responseTransformer. reset rebuilds the instance after the base URL
 * changes.
 */
package com.seltalix.kuaidilaiye.retrofit;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.seltalix.kuaidilaiye.app.App;
import com.seltalix.kuaidilaiye.data.entity.BaseResponse;
import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.util.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    public static Retrofit getRetrofit() {
        return RetrofitHolder.retrofit;
    }

    /**
     * The holder class is initialized on the first getRetrofit call, so baseUrl is read at that
     * moment rather than at app start.
     */
    private static class RetrofitHolder {
        private static Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.baseUrl)
                .client(createClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        /**
         * Replaces the shared instance with one that has a new client. Services already created
         * from the old instance keep its base URL.
         */
        private static void rebuild() {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiConfig.baseUrl)
                    .client(createClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
    }

    public static void reset() {
        RetrofitHolder.rebuild();
    }

    private static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                String requestUrl = original.url().toString();
                // The check uses the current ApiConfig.baseUrl at request time. Absolute URLs on
                // other hosts pass through untouched, without session id or headers.
                if (TextUtils.isEmpty(requestUrl) || !requestUrl.contains(ApiConfig.baseUrl)) {
                    return chain.proceed(original);
                }

                Request.Builder requestBuilder = original.newBuilder();

                // 发送请求的时候，jessionid参数放在url后面
                String session = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString("login_sid", "");
                if (!TextUtils.isEmpty(session)) {
                    String newUrl = requestUrl + ";jsessionid=" + session;
                    requestBuilder.url(newUrl);
                }

                // 每次发送请求必须带有重置的User-Agent
                Request request = requestBuilder.addHeader("Content-Type", "application/json;charset=UTF-8")
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", DeviceInfo.getUserAgent(App.getAppContext()))
                        .build();

                return chain.proceed(request);
            }
        });

        // Only connect and write timeouts are set here; the read timeout stays at OkHttp's
        // default.
        builder.connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS);

        return builder.build();
    }

    public static RequestBody jsonBody(String json) {
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
    }

    /**
     * The constructor is private, so responseTransformer is the only instance. Its raw types force
     * callers to cast the subscribeWith result.
     */
    public static class ResponseTransformer<T> implements ObservableTransformer {

        private ResponseTransformer() {

        }

        @Override
        public ObservableSource apply( Observable upstream) {
            // map must come before onErrorResumeNext: then the ServerException thrown for a not-ok
            // response goes through the same error conversion as network errors.
            return upstream.map(new ResponseMapper())
                    .onErrorResumeNext(new ErrorMapper());
        }
    }

    public static class ResponseMapper<T> implements Function {

        @Override
        public Object apply( Object o) throws Exception {
            return unwrap((BaseResponse<T>) o);
        }

        public T unwrap(BaseResponse<T> response) throws Exception {
            // A not-ok response becomes a ServerException carrying its code, message and result,
            // so the "403" check in BaseObserver can see a server-reported code.
            if (!response.isOk()) {
                throw new ExceptionHandle.ServerException(response.getCode(), response.getMsg(), response.getResult());
            }
            return response.getResult();
        }
    }

    public static class ErrorMapper<T> implements Function {

        @Override
        public Object apply(Object o) throws Exception {
            return toError((Throwable) o);
        }

        public Observable<T> toError(Throwable throwable) throws Exception {
            // Every upstream error is replaced with ExceptionHandle.handleException's conversion,
            // so subscribers see only that converted throwable.
            return Observable.error(ExceptionHandle.handleException(throwable));
        }
    }

    public static ResponseTransformer responseTransformer = new ResponseTransformer();

    public static ObservableTransformer threadTransformer = new ObservableTransformer() {
        @Override
        public ObservableSource apply(Observable upstream) {
            // Requests start and stop on the IO scheduler, and results arrive on the Android main
            // thread. Any operator composed after this also runs on the main thread.
            return upstream.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    };
}
