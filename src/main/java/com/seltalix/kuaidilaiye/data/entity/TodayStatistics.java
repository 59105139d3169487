/*
 * Holds one day's message counts as plain int fields that Gson fills from the JSON keys reply,
 * fail, success, sending, totalCount and unknown, with a getter and setter for each. The @Expose
 * marks matter when Gson is built to skip unannotated fields. A key absent from the JSON leaves
 * its field at 0, and nothing here checks that totalCount matches the other counts.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TodayStatistics {

    @Expose
    @SerializedName("reply")
    private int reply;
    @Expose
    @SerializedName("fail")
    private int fail;
    @Expose
    @SerializedName("success")
    private int success;
    @Expose
    @SerializedName("sending")
    private int sending;
    @Expose
    @SerializedName("totalCount")
    private int totalCount;
    @Expose
    @SerializedName("unknown")
    private int unknown;

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public int getFail() {
        return fail;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getSending() {
        return sending;
    }

    public void setSending(int sending) {
        this.sending = sending;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getUnknown() {
        return unknown;
    }

    public void setUnknown(int unknown) {
        this.unknown = unknown;
    }
}
