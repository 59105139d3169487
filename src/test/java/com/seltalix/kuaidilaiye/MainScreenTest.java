/*
 * Exercises the main screen's drawer and session handling. A launch without a session shows the
 * login prompt. loggedIn finishes a registration and login started from the main screen and waits
 * until userInfo belongs to that phone. The drawer actions then cover the once-a-day sign-in and
 * binding a referral code, and a stored session the server does not know leads back to login with
 * QUIT_FLAG 1.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;
import com.seltalix.kuaidilaiye.mvp.personal.login.LoginRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final BackendServer server = Host.server();

    /**
     * Expects main to have just started the login screen. Waiting for the phone to match, not just
     * for a non-null userInfo, matters when a second user replaces the first.
     */
    private MainActivity loggedIn(MainActivity main, String phone) {
        Activity login = Host.next(main);
        Start.register(login, server, phone, "pw" + phone);
        Start.logIn(login, phone, "pw" + phone);
        Host.await(() -> main.userInfo != null && phone.equals(main.userInfo.getPhone()));
        return main;
    }

    /**
     * Performs the menu item's action directly instead of opening the drawer, then idles so the
     * resulting requests and dialogs run.
     */
    private void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Host.idle();
    }

    @Test
    public void opensLoggedOutWithTheLoginPrompt() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        assertEquals("未登录", ((TextView) main.findViewById(R.id.tv_nav_nickname)).getText().toString());
        assertTrue(Start.dialogShowing("登录后才能发送和查看短信记录"));
        assertTrue(main.loginDialogShowing);
    }

    @Test
    public void signsInOnceADayAndRefreshesTheUser() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        // The positive button on the prompt opens the login screen that loggedIn then takes over.
        Start.button(DialogInterface.BUTTON_POSITIVE);
        loggedIn(main, "13900000011");
        int points = main.userInfo.getPoint();

        drawer(main, R.id.nav_sign_in);
        // The first sign-in of the day adds 5 points; a second sign-in on the same day is refused
        // and the points stay at points + 5.
        Host.await(() -> main.userInfo.getPoint() == points + 5);
        assertEquals("签到成功，获得5积分", ShadowToast.getTextOfLatestToast());

        drawer(main, R.id.nav_sign_in);
        Host.await(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(points + 5, main.userInfo.getPoint());
    }

    @Test
    public void bindsAReferralCodeAndRefusesAnUnknownOne() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        Start.button(DialogInterface.BUTTON_POSITIVE);
        // The first user's recommendId becomes the code the second user binds, and openLogin
        // starts the login screen for that second user.
        String code = loggedIn(main, "13900000012").userInfo.getRecommendId();
        main.openLogin();
        loggedIn(main, "13900000013");
        int free = main.userInfo.getSmsFree();

        bind(main, "zzzzzz");
        Host.await(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        bind(main, code);
        // Binding a valid code gives the binding user 10 more free SMS; the unknown code before it
        // changes nothing.
        Host.await(() -> main.userInfo.getSmsFree() == free + 10);
    }

    private void bind(MainActivity main, String code) {
        drawer(main, R.id.nav_bind_code);
        // Types the code into the first EditText of the latest dialog, the one the bind action
        // just opened.
        Host.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(code);
        Start.button(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void anUnknownSessionLeadsBackToLogin() throws Exception {
        // Seeds a logged-in state with a session id the server does not know. commit writes
        // synchronously, so the values are in place before launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_login", true)
                .putString("login_sid", "expired")
                .putString("user_info", "{\"phone\":\"13900000019\",\"password\":\"pw\"}")
                .commit();
        MainActivity main = (MainActivity) Start.launch();
        // Waits for an AlertDialog in particular, since other dialogs can be the latest one shown.
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Start.button(DialogInterface.BUTTON_POSITIVE);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        // QUIT_FLAG 1 marks the login screen as opened because the session was lost.
        assertEquals(1, next.getIntExtra("QUIT_FLAG", 0));
    }
}
