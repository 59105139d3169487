/*
 * Builds the signed JSON envelope that wraps every request on the shared endpoint.
 */
package com.seltalix.kuaidilaiye.retrofit;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.app.App;
import com.seltalix.kuaidilaiye.util.DeviceInfo;

public class RequestBuilder {

    /**
     * methodId must be "module&method". A null or empty value sends empty module and method, but a
     * value with no "&" throws ArrayIndexOutOfBoundsException. For example,
     * "smsService&sendSmsAffirm" yields module "smsService" and method "sendSmsAffirm".
     */
    public static String buildRequest(String methodId, JsonObject jsonObject) {
        JsonObject requestJson = new JsonObject();

        String module = "";
        String method = "";
        if (!TextUtils.isEmpty(methodId)) {
            String[] moduleAndMethod = methodId.split("&");
            module = moduleAndMethod[0];
            method = moduleAndMethod[1];
            requestJson.addProperty("module", module);
            requestJson.addProperty("method", method);
        } else {
            requestJson.addProperty("module", "");
            requestJson.addProperty("method", "");
        }
        String appVersionName = DeviceInfo.getAppVersionName(App.getAppContext());
        String phoneUuid = DeviceInfo.getPhoneUuid(App.getAppContext());
        // The millisecond timestamp is captured once, so "time" and the signature input use the
        // same value.
        String timeStamp = System.currentTimeMillis() + "";
        requestJson.addProperty("version", appVersionName);
        requestJson.addProperty("devices", phoneUuid);
        requestJson.addProperty("time", timeStamp);

        // 签名规则：时间戳&版本&设备码&模块名&方法名，末尾直接拼接 ANDROID
        String sign = DeviceInfo.md5Hex(timeStamp + "&" + appVersionName + "&" + phoneUuid + "&" + module + "&" + method + "ANDROID");
        requestJson.addProperty("sign", sign);
        // The caller's object is embedded as is under "param" and is not part of the signature.
        requestJson.add("param", jsonObject);

        return requestJson.toString();
    }
}
