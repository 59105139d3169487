/*
 * Dialog that binds a referral code taken from pasted text. Each time it is shown, onStart clears
 * the field if the last bind was marked finished, then fills it from the clipboard if it is empty.
 * The bind button takes the trailing run of ASCII letters and digits from the trimmed field and
 * passes it to the listener's bindReferralCode. If there is no such run, it shows a toast through
 * the listener's activity. A listener must be set before bind is pressed.
 */
package com.seltalix.kuaidilaiye.component;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 粘贴好友召集令的对话框：打开时读取粘贴板，取出末尾的邀请码交给监听者绑定
 */
public class LoadingDialog extends AppCompatDialog implements View.OnClickListener {

    public interface DialogListener {
        void bindReferralCode(String code);

        BaseActivity getBaseActivity();
    }

    // 召集令以邀请码结尾
    private static final Pattern CODE = Pattern.compile("[0-9a-zA-Z]+$");

    private DialogListener listener;
    /** 上一次绑定已完成，再次打开时重新粘贴 */
    private boolean finished;
    /**
     * Assigned in onCreate, which the dialog runs before onStart on its first show.
     */
    private EditText et_recommond_code;

    public LoadingDialog(Context context, boolean finished) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.finished = finished;
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_paste_recommond);
        et_recommond_code = findViewById(R.id.et_recommond_code);
        findViewById(R.id.btn_paste_recommond).setOnClickListener(this);
        findViewById(R.id.btn_bind_recommond).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is reset at once, so only the first show after a finished bind empties the
        // field. Text from an unfinished attempt stays when the dialog reopens.
        if (finished) {
            finished = false;
            et_recommond_code.setText("");
        }
        // The clipboard never overwrites text already in the field.
        if (TextUtils.isEmpty(et_recommond_code.getText())) {
            paste();
        }
    }

    private void paste() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first clip item is used, and only if it has text. Any other clip leaves the
        // field unchanged.
        if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
            et_recommond_code.setText(clip.getItemAt(0).getText());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_paste_recommond) {
            paste();
        } else if (v.getId() == R.id.btn_bind_recommond) {
            Matcher matcher = CODE.matcher(et_recommond_code.getText().toString().trim());
            if (matcher.find()) {
                listener.bindReferralCode(matcher.group());
            } else {
                listener.getBaseActivity().showToast(getContext().getString(R.string.paste_recommond_empty));
            }
        }
    }
}
