/*
 * Sent-record model that Gson reads from JSON and Parceler passes between screens through
 * SmsRecord$$Parcelable. That wrapper reads and writes the fields directly, so they must stay
 * package-private. The class must also keep its implicit no-argument constructor, because read()
 * calls new SmsRecord(). check and colorAvatar are local list state: they skip JSON but travel in
 * the parcel, so selection and avatar survive the hop.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A sent record: one message to one number, its status, pick-up state and replies.
 */
@Parcel
public class SmsRecord {

    @Expose
    @SerializedName("id")
    int id;
    @Expose
    @SerializedName("mobile")
    String mobile;
    /**
     * The pick-up code.
     */
    @Expose
    @SerializedName("code")
    String code;
    /**
     * The waybill number.
     */
    @Expose
    @SerializedName("courierNo")
    String courierNo;
    /**
     * The text of the message sent.
     */
    @Expose
    @SerializedName("titel")
    String titel;
    /**
     * The last message of the conversation.
     */
    @Expose
    @SerializedName("content")
    String content;
    /**
     * 0 when content is the user's own message, else a customer's reply.
     */
    @Expose
    @SerializedName("contentType")
    int contentType;
    /**
     * 0 waiting to be received, 1 received, 2 failed (see failCause), 3 unknown.
     */
    @Expose
    @SerializedName("smsStatus")
    int smsStatus;
    /**
     * Meant to be read when smsStatus is 2. setFailCause exists but smsStatus has no setter, so
     * local code can change the cause but not the status.
     */
    @Expose
    @SerializedName("failCause")
    String failCause;
    /**
     * Unread replies.
     */
    @Expose
    @SerializedName("unread")
    int unread;
    /**
     * 0 not picked up, 1 picked up, 2 marked as signed for by the courier (代签).
     */
    @Expose
    @SerializedName("pickStatus")
    int pickStatus;
    /**
     * Kept as the server's string; nothing here parses it, and setPickTime replaces it without
     * touching pickStatus.
     */
    @Expose
    @SerializedName("pickTime")
    String pickTime;
    /**
     * The waybill photo.
     */
    @Expose
    @SerializedName("imageUrl")
    String imageUrl;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    @Expose
    @SerializedName("ctime")
    String ctime;
    /**
     * Selection state of the list, not in the JSON.
     */
    @Expose(serialize = false, deserialize = false)
    boolean check;
    /**
     * Drawable of the avatar, picked by the app, not in the JSON.
     */
    @Expose(serialize = false, deserialize = false)
    int colorAvatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCourierNo() {
        return courierNo;
    }

    public void setCourierNo(String courierNo) {
        this.courierNo = courierNo;
    }

    /**
     * titel has no setter, so only Gson and the parcel fill it.
     */
    public String getTitel() {
        return titel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * A missing JSON key leaves 0, which is the waiting state.
     */
    public int getSmsStatus() {
        return smsStatus;
    }

    public String getFailCause() {
        return failCause;
    }

    public void setFailCause(String failCause) {
        this.failCause = failCause;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    /**
     * A missing key leaves 0, which means not picked up.
     */
    public int getPickStatus() {
        return pickStatus;
    }

    public void setPickStatus(int pickStatus) {
        this.pickStatus = pickStatus;
    }

    public String getPickTime() {
        return pickTime;
    }

    public void setPickTime(String pickTime) {
        this.pickTime = pickTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    /**
     * Set by the list as rows are picked; the parcel keeps the value across screens.
     */
    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * 0 until the app sets one. The parcel keeps it, so a reopened record shows the same colour.
     */
    public int getColorAvatar() {
        return colorAvatar;
    }

    public void setColorAvatar(int colorAvatar) {
        this.colorAvatar = colorAvatar;
    }
}
