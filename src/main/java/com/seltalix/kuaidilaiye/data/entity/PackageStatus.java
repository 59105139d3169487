/*
 * One parcel tracking event, stored as a Realm object and filled from JSON by Gson through the
 * exposed fields and their serialized names. Only getPhone does any work: it returns the stored
 * phone if one is set, and otherwise searches the event text in context for a mobile number.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 快递包裹状态
 */

public class PackageStatus extends RealmObject{

    @Expose
    @SerializedName("time")
    private String time;
    @Expose
    @SerializedName("ftime")
    private String ftime;
    @Expose
    @SerializedName("context")
    private String context;
    @Expose
    @SerializedName("location")
    private String location;
    @Expose
    private String phone;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFtime() {
        return ftime;
    }

    public void setFtime(String ftime) {
        this.ftime = ftime;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhone() {
        // The fallback result is not written back to phone, so while phone is null every call runs
        // the regex search again.
        if (phone != null) {
            return phone;
        } else {
            return findPhoneNumber(getContext());
        }
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 根据正则，取出文本中的第一个手机号码
     */
    private String findPhoneNumber(String searchStr) {
        // Null or empty text yields null without compiling the pattern.
        if (searchStr == null || searchStr.length() == 0)
            return null;

        // Matches 11 digits starting with 1 and then 3, 5, 7 or 8, or the same 11 digits prefixed
        // by 86; the lookbehind and lookahead reject a match inside a longer digit run, so
        // "a13812345678b" matches but "913812345678" does not.
        String pattern = "(?<!\\d)(?:(?:1[3578]\\d{9})|(?:861[3578]\\d{9}))(?!\\d)";
        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(searchStr);
        StringBuilder stringBuilder = new StringBuilder(64);
        // Every match is appended with a trailing "~" separator.
        while (matcher.find()) {
            stringBuilder.append(matcher.group());
            stringBuilder.append("~");
        }

        // Drops the last "~", so two matches give "13812345678~8615912345678".
        int length = stringBuilder.length();
        if (length > 0) {
            stringBuilder.deleteCharAt(length - 1);
        }

        String result = stringBuilder.toString();
        // Every match has 11 or 13 characters, so this only returns null when nothing matched and
        // result is empty.
        if (result.length() < 8)
            return null;

        // Only the first match is kept: "13812345678~8615912345678" gives "13812345678".
        if (result.contains("~"))
            return result.substring(0, result.indexOf("~"));
        else
            return result;
    }
}
