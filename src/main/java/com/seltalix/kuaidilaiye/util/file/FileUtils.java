/*
 * Builds a server-side file name from the device id and the current millisecond, and uploads a
 * file by encoding it whole as a Base64 data URL inside the app's JSON request envelope. process
 * waits on the Retrofit call with blockingFirst, so it blocks the calling thread until the server
 * answers.
 */
package com.seltalix.kuaidilaiye.util.file;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.app.App;
import com.seltalix.kuaidilaiye.data.entity.BaseResponse;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;
import com.seltalix.kuaidilaiye.util.DeviceInfo;
import com.seltalix.kuaidilaiye.util.FileEncoder;

import java.io.File;
import java.io.IOException;

/**
 * Sends files to the server's upload endpoint.
 */
public class FileUtils {

    /**
     * The name an uploaded file takes on the server: this device's id and the time.
     */
    public static String getTarget() {
        // Two calls on one device in the same millisecond give the same name.
        return DeviceInfo.getPhoneUuid(App.getAppContext()) + "_" + System.currentTimeMillis();
    }

    /**
     * Uploads the file as a Base64 data URL into bucket under the name target, the way the avatar
     * and the waybill photo are uploaded. Blocks until the server answers; true when it stored
     * the file.
     */
    public static boolean process(String bucket, String target, File file) throws IOException {
        JsonObject param = new JsonObject();
        // The whole file is held in memory as Base64 text, about a third larger than the file,
        // plus the data-URL prefix.
        param.addProperty("mFile", "data:application/octet-stream;base64," + FileEncoder.encodeFileBase64(file.getPath()));
        param.addProperty("bucket", bucket);
        param.addProperty("fileName", target);
        // blockingFirst rethrows a network or parse failure as an exception instead of returning
        // false, so only a server refusal yields false.
        BaseResponse<JsonObject> response = RetrofitClient.getRetrofit().create(ApiService.class)
                .uploadBase64File(RetrofitClient.jsonBody(RequestBuilder.buildRequest("", param)))
                .blockingFirst();
        // isOk reads the server's own status field in the envelope, not the HTTP code.
        return response.isOk();
    }
}
