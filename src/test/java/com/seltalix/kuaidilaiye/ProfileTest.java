package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import backend.BackendServer;

import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The profile: nickname and avatar, saved at the server and shown on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final BackendServer server = Host.server();

    @Test
    public void changesTheNickname() throws Exception {
        MainActivity main = PersonalTest.loggedIn(server, "13930000031");
        Host.click(main, R.id.tv_personal_nick_name);
        Activity info = Host.next(main);
        assertTrue(Host.texts(info).contains("用户0031"));
        assertTrue(Host.texts(info).contains("13930000031"));

        Host.click(info, R.id.ll_nick_name_parent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_nick_name);
        assertEquals("用户0031", name.getText().toString());
        name.setText("");
        dialog.findViewById(R.id.btn_nick_name_ok).performClick();
        assertTrue(dialog.isShowing());

        name.setText("快递小王");
        dialog.findViewById(R.id.btn_nick_name_ok).performClick();
        Host.await(() -> "快递小王".equals(main.userInfo.getNickname()));
        assertEquals("快递小王", PersonalTest.text(info, R.id.tv_user_nick_name));
        assertEquals("快递小王", PersonalTest.text(main, R.id.tv_personal_nick_name));
    }
}
