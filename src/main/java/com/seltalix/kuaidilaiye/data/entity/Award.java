/*
 * Gson data holder keyed by @SerializedName. conditionMin has no setter, so only deserialisation
 * sets it, while code can also change amount.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What an activity gives: an amount, once a recharge reaches conditionMin.
 */
public class Award {

    @Expose
    @SerializedName("amount")
    private double amount;
    /**
     * The least recharge that earns the award.
     */
    @Expose
    @SerializedName("conditionMin")
    private double conditionMin;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getConditionMin() {
        return conditionMin;
    }

}
