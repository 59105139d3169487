/*
 * Declares GET calls to an external parcel-tracking service, with queries passed as URL
 * parameters.
 */
package com.seltalix.kuaidilaiye.retrofit;

import com.seltalix.kuaidilaiye.data.entity.CompanyRecognition;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 快递数据接口
 */

public interface KuaidiApi {

    /**
     * An absolute URL, so Retrofit ignores the configured base URL. The response is parsed
     * straight into Package with no BaseResponse wrapper.
     */
    @GET("http://www.kuaidi100.com/query")
    Observable<com.seltalix.kuaidilaiye.data.entity.Package> queryExpress(@Query("type") String company, @Query("postid") String postid);

    @GET("http://www.kuaidi100.com/autonumber/autoComNum")
    Observable<CompanyRecognition> recognizeCompany(@Query("text") String postid);
}
