/*
 * Gson target for one message of a record's conversation, with no logic of its own. A field
 * missing from the JSON stays null or 0, and a type of 0 reads as the user's own message. status
 * and mobiles have only getters, so local code can set a message's text, type, cause and time but
 * not its status.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One message in the conversation of a sent record.
 */
public class SmsSession {

    /**
     * 0 is a message the user sent, anything else a reply from the customer.
     */
    @Expose
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("content")
    private String content;
    /**
     * For the user's own messages: 2 means failed, see failCause.
     */
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("failCause")
    private String failCause;
    @Expose
    @SerializedName("mobiles")
    private String mobiles;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    @Expose
    @SerializedName("ctime")
    private String ctime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A missing key gives 0, which is not the failed code 2.
     */
    public int getStatus() {
        return status;
    }

    public String getFailCause() {
        return failCause;
    }

    public void setFailCause(String failCause) {
        this.failCause = failCause;
    }

    public String getMobiles() {
        return mobiles;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
}
