/*
 * SMS record list response from BaseListResponse with SmsRecord items, plus today's statistics
 * read from the "todayStatistics" JSON key.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SmsRecordBaseResponse extends BaseListResponse<SmsRecord> {

    /**
     * Stays null when the response has no "todayStatistics" key.
     */
    @Expose
    @SerializedName("todayStatistics")
    private TodayStatistics todayStatistics;

    public TodayStatistics getTodayStatistics() {
        return todayStatistics;
    }

    public void setTodayStatistics(TodayStatistics todayStatistics) {
        this.todayStatistics = todayStatistics;
    }
}
