/*
 * Row model for a sectioned list of sent records: one constructor makes a header row from its
 * text, the other a row wrapping one SmsRecord. Nothing here computes groupPosition or groupCount,
 * so callers set them after building the rows.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A row of the sent-records list: either a date header or one SmsRecord (in t). The list keeps on
 * every row the position of its header and on each header the number of records under it.
 */
public class SectionSmsRecord extends SectionEntity<SmsRecord> {

    /**
     * Example: a header at index 0 has three records under it. Rows 0 to 3 all hold 0 here, and
     * the header's groupCount is 3.
     */
    private int groupPosition;
    private int groupCount;
    /**
     * Selection state of a header row; record rows keep theirs in the SmsRecord.
     */
    private boolean check;

    public SectionSmsRecord(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public SectionSmsRecord(SmsRecord t) {
        super(t);
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
