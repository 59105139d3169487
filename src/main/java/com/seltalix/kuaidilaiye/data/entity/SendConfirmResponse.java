/*
 * Holds the reply data of a send confirmation, filled by Gson from the JSON keys named in
 * @SerializedName, with a getter and setter for each field. No setter or getter checks or combines
 * values; each one reads or writes a single field.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendConfirmResponse {

    /**
     * Money values such as price, balance, amount and arrearageAmount are doubles, while the count
     * fields are ints.
     */
    @Expose
    @SerializedName("price")
    private double price;
    @Expose
    @SerializedName("balance")
    private double balance;
    @Expose
    @SerializedName("sendId")
    private String sendId;
    @Expose
    @SerializedName("total")
    private int total;
    @Expose
    @SerializedName("feeCount")
    private int feeCount;
    @Expose
    @SerializedName("amount")
    private double amount;
    /**
     * Stays null when the JSON has no "errorPhones" key, so callers must check for null before
     * iterating.
     */
    @Expose
    @SerializedName("errorPhones")
    private String[] errorPhones;

    /**
     * When the key is absent, freeCount and freeCurrent keep the int default 0, just like the
     * other numeric fields.
     */
    @Expose
    @SerializedName("freeCount")
    private int freeCount;
    @Expose
    @SerializedName("freeCurrent")
    private int freeCurrent;
    /**
     * Declared as an int, although arrearageAmount beside it is a double.
     */
    @Expose
    @SerializedName("arrearage")
    private int arrearage;
    @Expose
    @SerializedName("arrearageAmount")
    private double arrearageAmount;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Returns the array the object holds, not a copy, so a caller that changes its elements
     * changes this response.
     */
    public String[] getErrorPhones() {
        return errorPhones;
    }

    /**
     * Keeps the passed array reference as it is; later changes the caller makes to that array show
     * up here.
     */
    public void setErrorPhones(String[] errorPhones) {
        this.errorPhones = errorPhones;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFeeCount() {
        return feeCount;
    }

    public void setFeeCount(int feeCount) {
        this.feeCount = feeCount;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getFreeCurrent() {
        return freeCurrent;
    }

    public void setFreeCurrent(int freeCurrent) {
        this.freeCurrent = freeCurrent;
    }

    public int getArrearage() {
        return arrearage;
    }

    public void setArrearage(int arrearage) {
        this.arrearage = arrearage;
    }

    public double getArrearageAmount() {
        return arrearageAmount;
    }

    public void setArrearageAmount(double arrearageAmount) {
        this.arrearageAmount = arrearageAmount;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }
}
