/*
 * A dialog without a title that edits one of two WeChat-notification fields chosen by editField: 0
 * gives the address title and a text keyboard, any other value the phone title and a phone
 * keyboard. OK trims the typed text and passes it to WechatNotifyActivity.setPickInfo with the
 * same editField before closing; Cancel closes without calling back.
 */
package core.app.module.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.discovery.notification.WechatNotifyActivity;

/**
 * Edits the pick-up address (editField 0) or the contact phone (1) of the WeChat notification and
 * hands the typed value back to the screen, which shows it until it is confirmed.
 */
public class PickInfoEditDialog extends Dialog {

    /**
     * Receives the result and also serves as the dialog's context.
     */
    private final WechatNotifyActivity activity;
    private final int editField;
    private final String currentValue;

    public PickInfoEditDialog(WechatNotifyActivity activity, int editField, String currentValue) {
        super(activity);
        this.activity = activity;
        this.editField = editField;
        this.currentValue = currentValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pick_info_edit);
        TextView title = findViewById(R.id.tv_pick_info_title);
        final EditText input = findViewById(R.id.et_pick_info);
        title.setText(editField == 0 ? "取件地址" : "联系电话");
        // TYPE_CLASS_PHONE brings up a dial pad but does not check the number.
        input.setInputType(editField == 0 ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_PHONE);
        input.setText(currentValue);
        // Typing replaces the shown value at once.
        input.selectAll();
        findViewById(R.id.tv_pick_info_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_pick_info_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns a value of only spaces into an empty string, which is passed on
                // here unchecked.
                activity.setPickInfo(editField, input.getText().toString().trim());
                dismiss();
            }
        });
    }
}
