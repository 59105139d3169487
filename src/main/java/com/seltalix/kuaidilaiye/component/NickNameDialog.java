/*
 * Dialog for renaming the user. It prefills the field from the fragment's public userInfo and
 * passes the trimmed new name to fragment.updateNickName. Cancel only closes the dialog. OK keeps
 * the dialog open with an error on the field while the input is blank.
 */
package com.seltalix.kuaidilaiye.component;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.mvp.personal.info.PersonalInfoFragment;

/**
 * 修改昵称：输入框带出当前昵称，确定后交给个人信息页保存
 */
public class NickNameDialog extends AppCompatDialog {

    private final PersonalInfoFragment fragment;
    private EditText et_nick_name;

    public NickNameDialog(Context context, PersonalInfoFragment fragment) {
        super(context, R.style.ColorAlertDialog);
        this.fragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nick_name);
        setTitle("修改昵称");
        et_nick_name = findViewById(R.id.et_nick_name);
        UserInfo userInfo = fragment.userInfo;
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickname())) {
            et_nick_name.setText(userInfo.getNickname());
            // Moves the cursor to the end so typing appends to the current name.
            et_nick_name.setSelection(et_nick_name.length());
        }
        findViewById(R.id.btn_nick_name_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_nick_name_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = et_nick_name.getText().toString().trim();
                // The text is trimmed first, so whitespace-only input counts as empty, and "  Tom
                // " is saved as "Tom".
                if (TextUtils.isEmpty(nickName)) {
                    et_nick_name.setError("请输入昵称");
                    return;
                }
                // The dialog closes before the update runs, and no result of updateNickName is
                // checked here.
                dismiss();
                fragment.updateNickName(nickName);
            }
        });
    }
}
