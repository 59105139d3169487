/*
 * Stores a courier company as a Realm object that is also filled from JSON by Gson. Each public
 * getter and setter delegates to a realmGet$ or realmSet$ accessor instead of touching the field,
 * so every read and write goes through that one pair of methods. The id field is the primary key,
 * and the rest are plain strings for the name, phone, website, index letter and avatar.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Company extends RealmObject {

    @SerializedName("avatar")
    @Expose
    private String avatar;
    @SerializedName("alphabet")
    @Expose
    private String alphabet;
    /**
     * Primary key: Realm keeps at most one stored company per id, and the value is bound from the
     * JSON key "id".
     */
    @PrimaryKey
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("tel")
    @Expose
    private String tel;
    @SerializedName("website")
    @Expose
    private String website;


    /**
     * Realm needs a public no-argument constructor to create the objects it reads back.
     */
    public Company() {
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getTel() {
        return realmGet$tel();
    }

    public void setTel(String tel) {
        realmSet$tel(tel);
    }

    public String getWebsite() {
        return realmGet$website();
    }

    public void setWebsite(String website) {
        realmSet$website(website);
    }

    public String getAlphabet() {
        return realmGet$alphabet();
    }

    public void setAlphabet(String alphabet) {
        realmSet$alphabet(alphabet);
    }

    /**
     * Exposes the field named avatar, which is filled from the JSON key "avatar", under the name
     * AvatarColor; the value is returned unchanged.
     */
    public String getAvatarColor() {
        return realmGet$avatar();
    }

    public void setAvatarColor(String avatar) {
        realmSet$avatar(avatar);
    }

    @Override
    public String toString() {
        // Builds a new default Gson on each call and serializes the fields as this instance holds
        // them.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String realmGet$alphabet() {
        return alphabet;
    }

    public String realmGet$avatar() {
        return avatar;
    }

    public String realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$tel() {
        return tel;
    }

    public String realmGet$website() {
        return website;
    }

    public void realmSet$alphabet(String alphabet) {
        this.alphabet = alphabet;
    }

    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$tel(String tel) {
        this.tel = tel;
    }

    public void realmSet$website(String website) {
        this.website = website;
    }
}
