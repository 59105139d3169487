/*
 * Phone number entry for SMS sending, stored in Realm, mapped by Gson and marked @Parcel so
 * SmsPhone$$Parcelable carries it in Android Parcels. Its fields are package-private, which lets
 * SmsPhone$$Parcelable read and set them directly instead of through the accessors.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import org.parceler.Parcel;

/**
 * 号码实体化
 */
@Parcel
public class SmsPhone extends RealmObject {

    @Expose
    @SerializedName("code")
    String code;

    @Expose(serialize = false, deserialize = false)
    boolean repeate;

    @Expose
    @SerializedName("mobile")
    String mobile;

    /**
     * Like repeate, excluded from Gson both ways; it is carried only through Parcels and Realm.
     */
    @Expose(serialize = false, deserialize = false)
    String mobileFormat;

    @Expose
    @SerializedName("templateId")
    String templateId; // 模板ID

    @Expose
    @SerializedName("courierNo")
    String courierNo; // 快递单号

    public boolean isRepeate() {
        return repeate;
    }

    public void setRepeate(boolean repeate) {
        this.repeate = repeate;
    }

    public String getMobileFormat() {
        return mobileFormat;
    }

    public void setMobileFormat(String mobileFormat) {
        this.mobileFormat = mobileFormat;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The no-arg constructor is needed, since SmsPhone$$Parcelable.read creates instances with new
     * SmsPhone().
     */
    public SmsPhone() {

    }
}
