/*
 * Gson-mapped row of the account's money flow. ctime stays the server's formatted string and is
 * not parsed here. way and wayDesc have only getters, so they are set only by deserialisation.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One record of the account's money flow.
 */
public class Bill {

    /**
     * Below 0 money went out, above 0 it came in.
     */
    @Expose
    @SerializedName("way")
    private int way;
    @Expose
    @SerializedName("wayDesc")
    private String wayDesc;
    @Expose
    @SerializedName("amount")
    private double amount;
    /**
     * The balance after this record.
     */
    @Expose
    @SerializedName("balance")
    private double balance;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    @Expose
    @SerializedName("ctime")
    private String ctime;

    public int getWay() {
        return way;
    }

    public String getWayDesc() {
        return wayDesc;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
}
