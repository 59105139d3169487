/*
 * Gson target for one activity in a recharge or reward list. The 0/1 int fields are flags, and a
 * flag missing from the JSON stays 0, so it reads as not met, not open, not taken or not by hand.
 * Example: open 1, condition 1, gain 0 and needGain 1 describe an open activity the user qualifies
 * for and must still claim.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An activity and its award.
 */
public class Reward {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * The activity's kind, e.g. "register", "firstPay", "exchange".
     */
    @Expose
    @SerializedName("aType")
    private String aType;
    /**
     * "sms" or "point".
     */
    @Expose
    @SerializedName("awardType")
    private String awardType;
    /**
     * Nested object that Gson parses into Award; it is null when the reply has no award.
     */
    @Expose
    @SerializedName("award")
    private Award award;
    /**
     * The activity's rules as text.
     */
    @Expose
    @SerializedName("spec")
    private String spec;
    /**
     * 1 when the user meets the activity's condition.
     */
    @Expose
    @SerializedName("condition")
    private int condition;
    /**
     * 1 when the activity is open.
     */
    @Expose
    @SerializedName("open")
    private int open;
    /**
     * 1 once the user has taken the award.
     */
    @Expose
    @SerializedName("gain")
    private int gain;
    /**
     * 1 when the award has to be taken by hand.
     */
    @Expose
    @SerializedName("needGain")
    private int needGain;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getaType() {
        return aType;
    }

    public String getAwardType() {
        return awardType;
    }

    public Award getAward() {
        return award;
    }

    public String getSpec() {
        return spec;
    }

    public int getCondition() {
        return condition;
    }

    public int getOpen() {
        return open;
    }

    public int getGain() {
        return gain;
    }

    public int getNeedGain() {
        return needGain;
    }

}
