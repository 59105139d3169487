/*
 * Declares the app's HTTP calls as Retrofit POST endpoints that return RxJava Observables. Every
 * method takes a ready-made RequestBody, normally RetrofitClient.jsonBody over a RequestBuilder
 * envelope. All but two share the path "front/handle/request", so the server picks the operation
 * from the module and method inside the body, not from the URL. The generic type inside
 * BaseResponse only tells the Gson converter how to parse "result" for that call.
 * RetrofitClient.responseTransformer then unwraps it.
 */
package com.seltalix.kuaidilaiye.retrofit;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.BaseListResponse;
import com.seltalix.kuaidilaiye.data.entity.BaseResponse;
import com.seltalix.kuaidilaiye.data.entity.Bill;
import com.seltalix.kuaidilaiye.data.entity.Bonus;
import com.seltalix.kuaidilaiye.data.entity.LoginResponse;
import com.seltalix.kuaidilaiye.data.entity.RechargeActivityResponse;
import com.seltalix.kuaidilaiye.data.entity.Reward;
import com.seltalix.kuaidilaiye.data.entity.SendConfirmResponse;
import com.seltalix.kuaidilaiye.data.entity.SignInfo;
import com.seltalix.kuaidilaiye.data.entity.SmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsRecordResponse;
import com.seltalix.kuaidilaiye.data.entity.SmsSession;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * Relative paths resolve against ApiConfig.baseUrl as it stood when the Retrofit instance was
     * last built.
     */
    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> sendRegisterCode(@Body RequestBody requestBody);

    /**
     * List results are wrapped in BaseListResponse, so the unwrapped value is that wrapper rather
     * than a plain list.
     */
    @POST("front/handle/request")
    Observable<BaseResponse<BaseListResponse<Bonus>>> requestBonusList(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> register(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> sendResetCode(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<UserInfo>> fetchUserInfo(@Body RequestBody requestBody);

    /**
     * One of the two endpoints with its own path.
     */
    @POST("front/user/phoneLogin")
    Observable<BaseResponse<LoginResponse>> phoneLogin(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> resetPassword(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> sendRegisterVoiceCode(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> sendResetVoiceCode(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<SmsRecordResponse>> requestSmsRecords(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<BaseListResponse<Bill>>> requestBillList(@Body RequestBody requestBody);

    /**
     * Used by SendConfirmPresenter.confirmSend with method id "smsService&sendSmsAffirm"; its
     * result is parsed as SendConfirmResponse.
     */
    @POST("front/handle/request")
    Observable<BaseResponse<SendConfirmResponse>> requestSendConfirm(@Body RequestBody requestBody);

    /**
     * Used by SendConfirmPresenter.createSession with method id "smsService&sendSmsCreateSession";
     * the presenter ignores the JsonObject result.
     */
    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> createSession(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<UserInfo>> refreshUserInfo(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<SignInfo>> requestSignInfo(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<BaseListResponse<SmsSession>>> requestSmsSessions(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> sendSmsInSession(@Body RequestBody requestBody);

    /**
     * The other endpoint with its own path, separate from the shared request path.
     */
    @POST("front/file/uploadByBase64")
    Observable<BaseResponse<JsonObject>> uploadBase64File(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<UserInfo>> updateUserInfo(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> smsSessionUploadWaybill(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> userPay(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<BaseListResponse<Reward>>> requestRewardList(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> gainActivityAward(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<RechargeActivityResponse>> requestRechargeActivity(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<SmsRecord>> requestSmsRecord(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> tradePointToSms(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> bindReferralCode(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> ocrReadPhone(@Body RequestBody requestBody);

    @POST("front/handle/request")
    Observable<BaseResponse<JsonObject>> queryMoneyRecordById(@Body RequestBody requestBody);
}
