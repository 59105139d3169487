/*
 * Holds one bonus record as Gson maps it from JSON, each field bound by its serialized name, with
 * plain getters and setters and a toString that renders the object back to JSON. The numeric keys
 * uid, bizType, freeType and id are ints, while ctime, bizId and freeCount are kept as strings, so
 * callers parse them themselves.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bonus {

    @SerializedName("uid")
    @Expose
    private int uid;
    @SerializedName("bizDesc")
    @Expose
    private String bizDesc;
    @SerializedName("bizType")
    @Expose
    private int bizType;
    @SerializedName("ctime")
    @Expose
    private String ctime;
    @SerializedName("freeType")
    @Expose
    private int freeType;
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("awardDesc")
    @Expose
    private String awardDesc;
    @SerializedName("bizId")
    @Expose
    private String bizId;
    /**
     * Kept as a String even though it holds a count; a JSON number still binds here because Gson's
     * string adapter accepts numeric tokens.
     */
    @SerializedName("freeCount")
    @Expose
    private String freeCount;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getBizDesc() {
        return bizDesc;
    }

    public void setBizDesc(String bizDesc) {
        this.bizDesc = bizDesc;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getFreeType() {
        return freeType;
    }

    public void setFreeType(int freeType) {
        this.freeType = freeType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAwardDesc() {
        return awardDesc;
    }

    public void setAwardDesc(String awardDesc) {
        this.awardDesc = awardDesc;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(String freeCount) {
        this.freeCount = freeCount;
    }

    @Override
    public String toString() {
        // A fresh default Gson is built on each call, so @Expose is not enforced here and every
        // non-null, non-transient field is written.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
