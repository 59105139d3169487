/*
 * Gson target for the sign-in reply. Both fields have only getters, so only Gson fills them, and
 * each stays null when absent.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a daily sign-in.
 */
public class SignInfo {

    /**
     * When the sign-in was recorded; empty means it was not.
     */
    @Expose
    @SerializedName("modifyTime")
    private String modifyTime;
    /**
     * Text to show the user, e.g. the points gained.
     */
    @Expose
    @SerializedName("desc")
    private String desc;

    public String getModifyTime() {
        return modifyTime;
    }

    public String getDesc() {
        return desc;
    }

}
