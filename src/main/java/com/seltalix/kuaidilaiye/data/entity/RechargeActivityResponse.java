/*
 * Gson target for the recharge-activities reply: list carries one Reward per activity and notes a
 * free text. Either field stays null when the reply lacks it.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply listing the activities that apply to a recharge.
 */
public class RechargeActivityResponse {

    /**
     * The recharge activities.
     */
    @Expose
    @SerializedName("list")
    private List<Reward> list;
    /**
     * Has no setter, so only Gson fills it.
     */
    @Expose
    @SerializedName("notes")
    private String notes;

    public List<Reward> getList() {
        return list;
    }

    public void setList(List<Reward> list) {
        this.list = list;
    }

    public String getNotes() {
        return notes;
    }

}
