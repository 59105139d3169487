/*
 * Extends the SMS record list response with sectioned records; sectionData has no @SerializedName,
 * so Gson maps it to the key "sectionData".
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SmsRecordResponse extends SmsRecordBaseResponse {

    @Expose
    private List<SectionSmsRecord> sectionData;

    public List<SectionSmsRecord> getSectionData() {
        return sectionData;
    }

    public void setSectionData(List<SectionSmsRecord> sectionData) {
        this.sectionData = sectionData;
    }

}
