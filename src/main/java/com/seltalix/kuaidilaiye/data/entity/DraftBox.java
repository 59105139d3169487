/*
 * Models a draft message box that is stored by Realm, carried between Android components by
 * Parceler and sent as JSON by Gson, each with its own view of the fields. Realm stores every
 * field except signSite. When Gson is set to honour @Expose, it reads and writes only signSite,
 * serialPosition, content and list. The parcel wrapper copies all eight fields. Getters and
 * setters go through the realmGet$/realmSet$ accessors, except signSite, which is a plain field.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.seltalix.kuaidilaiye.util.RealmListParcelConverter;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import org.parceler.Parcel;
import org.parceler.ParcelPropertyConverter;

/**
 * The fields are package-private, which lets DraftBox$$Parcelable read and assign signSite
 * directly.
 */
@Parcel

public class DraftBox extends RealmObject {

    /**
     * Primary key; excluded from Gson in both directions, so ids never come from or go to JSON and
     * must be set locally.
     */
    @PrimaryKey
    @Expose(serialize = false, deserialize = false)
    String id;
    @Expose(serialize = false, deserialize = false)
    String ctime;
    @Ignore
    @Expose
    @SerializedName("signSite")
    int signSite;
    @Expose(serialize = false, deserialize = false)
    String parentDraftId;
    @Expose(serialize = false, deserialize = false)
    String owerphone;
    @Expose
    @SerializedName(value = "serialPosition")
    int serialPosition;

    @Expose
    @SerializedName("content")
    String content;

    /**
     * Parcelled through RealmListParcelConverter, the same converter the wrapper calls for this
     * list.
     */
    @ParcelPropertyConverter(RealmListParcelConverter.class)
    @Expose
    @SerializedName("list")
    RealmList<SmsPhone> list;

    /**
     * serialPosition starts at -1, so a box whose position was never set can be told apart from
     * one set to 0.
     */
    public DraftBox() {
        realmSet$serialPosition(-1);
    }

    public String getParentDraftId() {
        return realmGet$parentDraftId();
    }

    public void setParentDraftId(String parentDraftId) {
        realmSet$parentDraftId(parentDraftId);
    }

    public int getSignSite() {
        return signSite;
    }

    public void setSignSite(int signSite) {
        this.signSite = signSite;
    }

    public int getSerialPosition() {
        return realmGet$serialPosition();
    }

    public void setSerialPosition(int serialPosition) {
        realmSet$serialPosition(serialPosition);
    }

    public String getOwerphone() {
        return realmGet$owerphone();
    }

    public void setOwerphone(String owerphone) {
        realmSet$owerphone(owerphone);
    }

    public String getCtime() {
        return realmGet$ctime();
    }

    public void setCtime(String ctime) {
        realmSet$ctime(ctime);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    public RealmList<SmsPhone> getList() {
        return realmGet$list();
    }

    public void setList(RealmList<SmsPhone> list) {
        realmSet$list(list);
    }

    public String realmGet$content() {
        return content;
    }

    public String realmGet$ctime() {
        return ctime;
    }

    public String realmGet$id() {
        return id;
    }

    /**
     * Returns the raw RealmList type; getList hands it out as RealmList<SmsPhone> through an
     * unchecked conversion.
     */
    public RealmList realmGet$list() {
        return list;
    }

    public String realmGet$owerphone() {
        return owerphone;
    }

    public String realmGet$parentDraftId() {
        return parentDraftId;
    }

    public int realmGet$serialPosition() {
        return serialPosition;
    }

    public void realmSet$content(String content) {
        this.content = content;
    }

    public void realmSet$ctime(String ctime) {
        this.ctime = ctime;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$list(RealmList list) {
        this.list = list;
    }

    public void realmSet$owerphone(String owerphone) {
        this.owerphone = owerphone;
    }

    public void realmSet$parentDraftId(String parentDraftId) {
        this.parentDraftId = parentDraftId;
    }

    public void realmSet$serialPosition(int serialPosition) {
        this.serialPosition = serialPosition;
    }


}
