/*
 * The dialog edits the fragment's adapter data in place. onCreate splits the chosen row's code
 * into a prefix and its trailing digits to prefill two fields, and the button runs renumber and
 * then closes. renumber walks from the chosen row towards index 0 when going up, or towards the
 * end otherwise. It writes prefix plus number and steps the number with DeviceInfo's padded
 * increment or decrement. It then refreshes the adapter and, when going up, passes the next number
 * on to the fragment's serial fields.
 */
package com.seltalix.kuaidilaiye.component;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.SmsPhone;
import com.seltalix.kuaidilaiye.mvp.sms.edit.SmsEditFragment;
import com.seltalix.kuaidilaiye.util.DeviceInfo;

import java.util.List;

/**
 * Numbers the editor's rows again from one row on: that row takes the code typed here (a shelf part
 * and a number, prefilled from its code), and each row up (newer, with the current serial following
 * on) or down (older, stopping at 0) takes the next number up or down, zero padding kept.
 */
public class ResetSerialDialog extends Dialog {

    private final SmsEditFragment fragment;
    private final int position;
    private final boolean up;

    public ResetSerialDialog(Activity activity, SmsEditFragment fragment, int position, boolean updateCurrent) {
        super(activity);
        this.fragment = fragment;
        this.position = position;
        this.up = updateCurrent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reset_serial);
        ((TextView) findViewById(R.id.tv_reset_serial_title))
                .setText(up ? R.string.reset_serial_no_up : R.string.reset_serial_no_down);
        final EditText prefix = findViewById(R.id.et_reset_serial_prefix);
        final EditText number = findViewById(R.id.et_reset_serial_number);
        String code = fragment.smsPhoneAdapter.getData().get(position).getCode();
        // The lazy .*? lets the greedy \d* take every trailing digit. For example, "A3-012" gives
        // digits "012" and prefix "A3-", and a code without trailing digits gives digits "" with
        // the whole code as prefix.
        String digits = code == null ? "" : code.replaceAll(".*?(\\d*)$", "$1");
        prefix.setText(code == null ? "" : code.substring(0, code.length() - digits.length()));
        number.setText(digits);
        findViewById(R.id.btn_reset_serial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renumber(prefix.getText().toString().trim(), number.getText().toString().trim());
                dismiss();
            }
        });
    }

    private void renumber(String prefix, String number) {
        List<SmsPhone> phones = fragment.smsPhoneAdapter.getData();
        int step = up ? -1 : 1;
        // The walk stops at either end of the list, or early once the number starts with "-". For
        // example, position 2 going down in a five-row list writes rows 2, 3 and 4. An empty
        // number stays empty, so each row then gets only the prefix.
        for (int i = position; i >= 0 && i < phones.size() && !number.startsWith("-"); i += step) {
            phones.get(i).setCode(prefix + number);
            number = next(number);
        }
        fragment.smsPhoneAdapter.notifyDataSetChanged();
        // After the loop, number already holds the value after the last row written, which is what
        // the next new row should take.
        if (up && !number.startsWith("-")) {
            // The serial fields go on from the newest row, in the mode the editor is in.
            int mode = fragment.preferences.getInt("last_serial_mode", 0);
            if (mode == 0) {
                // Mode 0 takes prefix and number separately and mode 1 takes the joined code. Any
                // other stored mode leaves the serial fields as they are.
                fragment.setSerialNumbers(0, prefix, number);
            } else if (mode == 1) {
                fragment.setSerialNumbers(1, prefix + number, null);
            }
        }
    }

    private String next(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        return up ? DeviceInfo.incrementPadded(number) : DeviceInfo.decrementPadded(number);
    }
}
