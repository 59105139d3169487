/*
 * SMS template, and the record chosen when an SMS is sent, kept in Realm under its id, mapped from
 * JSON by Gson, and passable between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor move the seven fields in the same fixed order, and CREATOR ties them together
 * for the platform. toString gives a JSON dump of the object.
 */
package com.seltalix.kuaidilaiye.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 实体化短信模板,以及发送短信的时候需要选取的实体
 */

public class SmsModel extends RealmObject implements Parcelable {

    /**
     * The Realm primary key, so two stored templates cannot share the same id.
     */
    @PrimaryKey
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("content")
    private String content;      // 短信内容

    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("phone")
    private String phone;          // 手机号码

    @Expose
    @SerializedName("ctime")
    private String ctime;

    /**
     * Starts at -1 from the no-arg constructor; Gson builds objects through that constructor, so
     * the value stays -1 unless the JSON carries "serialPosition".
     */
    @Expose
    @SerializedName("serialPosition")
    private int serialPosition;

    public int getSerialPosition() {
        return serialPosition;
    }

    public void setSerialPosition(int serialPosition) {
        this.serialPosition = serialPosition;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The -1 marks that no position has been set yet, since 0 could be a real position.
     */
    public SmsModel() {
        this.serialPosition = -1;
    }

    @Override
    public String toString() {
        // A plain Gson instance ignores @Expose and serializes every non-transient field, so the
        // output shows all seven fields.
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, title, content, type, phone, ctime, serialPosition must match the reads in
        // SmsModel(Parcel); if it differs, values land in the wrong fields.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.type);
        dest.writeString(this.phone);
        dest.writeString(this.ctime);
        dest.writeInt(this.serialPosition);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them.
     */
    protected SmsModel(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.type = in.readInt();
        this.phone = in.readString();
        this.ctime = in.readString();
        this.serialPosition = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild SmsModel objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<SmsModel> CREATOR = new Parcelable.Creator<SmsModel>() {
        @Override
        public SmsModel createFromParcel(Parcel source) {
            return new SmsModel(source);
        }

        @Override
        public SmsModel[] newArray(int size) {
            return new SmsModel[size];
        }
    };
}
