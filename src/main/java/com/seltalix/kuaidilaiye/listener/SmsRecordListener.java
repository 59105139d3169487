/*
 * Two callbacks, each passed the row's SmsRecord and its adapter position, so one listener can
 * serve every row of the list.
 */
package com.seltalix.kuaidilaiye.listener;

import com.seltalix.kuaidilaiye.data.entity.SmsRecord;

/**
 * The swipe menu of a record row: the left item (mark signed for, or undo it) and the right item
 * (take the waybill photo), each with the row's record and its adapter position.
 */
public interface SmsRecordListener {

    void onItemClick(SmsRecord item, int position);

    void onItemLongClick(SmsRecord item, int position);
}
