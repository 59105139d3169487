/*
 * Model of the logged-in user, parsed by Gson and cached in the default SharedPreferences under
 * one key. saveUserInfo stores whatever JSON string it is given, unchecked. getUserInfo parses
 * that string into a new object on every call, so edits to a returned object are lost unless the
 * caller serialises it and saves it again. Only id, phone, password, nickname, name, avatar,
 * company, pickUpSite, mobile and recommendId have setters; the rest come from JSON alone.
 */
package com.seltalix.kuaidilaiye.data.entity;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user. The app keeps the last copy as JSON in the default SharedPreferences.
 */
public class UserInfo {

    /**
     * Preference key for the cached JSON. Changing it makes previously saved users unreadable, and
     * getUserInfo then returns null.
     */
    private static final String KEY_USER_INFO = "user_info";

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * Not sent by the server: the app keeps the password typed at login here.
     */
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("nickname")
    @Expose
    private String nickname;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("avatar")
    @Expose
    private String avatar;
    @SerializedName("gender")
    @Expose
    private int gender;
    @SerializedName("signature")
    @Expose
    private String signature;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("province")
    @Expose
    private String province;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("company")
    @Expose
    private String company;
    @SerializedName("pickUpSite")
    @Expose
    private String pickUpSite;
    /**
     * The pick-up contact number; phone is the account's own number.
     */
    @SerializedName("mobile")
    @Expose
    private String mobile;
    /**
     * Balance as a double. money and smsPrice have no setters, so changing either needs fresh JSON
     * saved.
     */
    @SerializedName("money")
    @Expose
    private double money;
    @SerializedName("smsPrice")
    @Expose
    private double smsPrice;
    /**
     * smsFree and point are counts without setters, refreshed only by saving new JSON.
     */
    @SerializedName("smsFree")
    @Expose
    private int smsFree;
    @SerializedName("point")
    @Expose
    private int point;
    /**
     * The user's referral code.
     */
    @SerializedName("recommendId")
    @Expose
    private String recommendId;

    /**
     * Returns the saved user, or null when none has been saved yet.
     */
    public static UserInfo getUserInfo(Context context) {
        // Reads synchronously from preferences; the null default tells an absent key apart from a
        // stored value.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_USER_INFO, null);
        if (json == null) {
            return null;
        }
        // A plain new Gson ignores the @Expose flags, so every field is read. A stored string that
        // is not valid JSON makes Gson throw JsonSyntaxException.
        return new Gson().fromJson(json, UserInfo.class);
    }

    public static void saveUserInfo(Context context, String json) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getUserInfo call right after sees the new JSON.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_USER_INFO, json).apply();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The value reaches the cache only if the caller serialises this object and passes the JSON to
     * saveUserInfo.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getSignature() {
        return signature;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPickUpSite() {
        return pickUpSite;
    }

    public void setPickUpSite(String pickUpSite) {
        this.pickUpSite = pickUpSite;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public double getMoney() {
        return money;
    }

    public double getSmsPrice() {
        return smsPrice;
    }

    public int getSmsFree() {
        return smsFree;
    }

    public int getPoint() {
        return point;
    }

    public String getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(String recommendId) {
        this.recommendId = recommendId;
    }
}
