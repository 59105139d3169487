/*
 * Runs the login and register screen against the backend, reading the issued SMS codes back
 * through server.lastCode. It covers registering and logging in, with the session flag and
 * UserInfo saved; refusing a wrong code and then a wrong password; and resetting a password once
 * the code button's one-minute countdown has run out.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import backend.BackendServer;

import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final BackendServer server = Host.server();

    @Test
    public void registersWithIssuedCodeAndLogsIn() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        Activity login = Start.openLogin(main);
        Start.register(login, server, "13900000001", "pw0001");
        Start.logIn(login, "13900000001", "pw0001");

        // is_login in the default shared preferences is the flag the app reads for a logged-in
        // session.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("is_login", false));
        UserInfo saved = UserInfo.getUserInfo(main);
        assertEquals("13900000001", saved.getPhone());
        assertEquals("pw0001", saved.getPassword());
        // The drawer header shows the phone only after main.userInfo has arrived, so the await
        // must come first.
        Host.await(() -> main.userInfo != null);
        assertEquals("13900000001", ((TextView) main.findViewById(R.id.tv_nav_phone)).getText().toString());
    }

    @Test
    public void wrongCodeAndWrongPasswordAreRefused() throws Exception {
        Activity login = Start.openLogin(Start.launch());
        Host.click(login, R.id.link_signup);
        Host.type(login, R.id.et_input_phone, "13900000002");
        Host.click(login, R.id.btn_get_code);
        // the app has the answer to its code request before the wrong code goes out
        Host.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code is chosen so that it always differs from the issued one: "111111" if the
        // issued code is "000000", otherwise "000000".
        String wrong = server.lastCode("13900000002").equals("000000") ? "111111" : "000000";
        Host.type(login, R.id.input_verify_code, wrong);
        Host.type(login, R.id.input_password, "pw0002");
        Host.click(login, R.id.btn_login);
        Host.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        Host.type(login, R.id.input_verify_code, server.lastCode("13900000002"));
        Host.click(login, R.id.btn_login);
        // With the right code the registration goes through; the success dialog must be dismissed
        // before the same form is used to log in.
        Host.await(() -> Start.dialogShowing("注册成功！"));
        Start.button(DialogInterface.BUTTON_POSITIVE);

        Host.type(login, R.id.input_password, "nope");
        Host.click(login, R.id.btn_login);
        Host.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused password leaves the login screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void resetsPasswordAndLogsInWithTheNewOne() throws Exception {
        Activity login = Start.openLogin(Start.launch());
        Start.register(login, server, "13900000003", "old003");
        // the code button counts down a minute before it can be used again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Host.click(login, R.id.forget_password);
        Host.type(login, R.id.et_input_phone, "13900000003");
        Host.click(login, R.id.btn_get_code);
        // lastCode stays null until the server has issued a code for this phone.
        Host.await(() -> server.lastCode("13900000003") != null);
        Host.type(login, R.id.input_verify_code, server.lastCode("13900000003"));
        Host.type(login, R.id.input_password, "new003");
        Host.click(login, R.id.btn_login);
        Host.await(() -> Start.dialogShowing("密码修改成功！"));
        Start.button(DialogInterface.BUTTON_POSITIVE);

        Start.logIn(login, "13900000003", "new003");
        // A successful login saves the new password into the stored UserInfo.
        assertEquals("new003", UserInfo.getUserInfo(login).getPassword());
    }
}
