/*
 * Generic reply wrapper filled by Gson, where T is the type given to result. isOk is the only
 * meaning the class itself gives to code.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every reply from the app's server: a string code, a message and the result.
 */
public class BaseResponse<T> {

    /**
     * The code is a string. "200" is success; "403" means the request had no valid session.
     */
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("result")
    private T result;

    public boolean isOk() {
        // Putting the constant first makes a missing code give false instead of throwing; "403"
        // and every other code give false too.
        return "200".equals(code);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
