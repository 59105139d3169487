package com.seltalix.kuaidilaiye;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import backend.BackendServer;

import com.seltalix.kuaidilaiye.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start under Robolectric: the server stand-in, the application from the manifest,
 * the launcher, then a courier who registers and logs in. Prints what each screen shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer server = Host.server();
        Activity main = launch();
        show("launcher", main);
        Activity login = openLogin(main);
        show("login", login);
        register(login, server, "13800138000", "secret1");
        show("registered", login);
        logIn(login, "13800138000", "secret1");
        ((com.seltalix.kuaidilaiye.mvp.main.MainActivity) main).toggleDrawer();
        Host.idleFor(1000);
        // the drawer slides while it is drawn
        Host.screenshot(main, "target/start.png");
        show("main, logged in, drawer open", main);
        System.out.println("screenshot: target/start.png");
    }

    /** Starts the manifest's launcher activity as the system would. */
    public static Activity launch() throws ClassNotFoundException {
        Host.server();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.idle();
        return activity;
    }

    /** Takes the main screen's login prompt to the login screen. */
    public static Activity openLogin(Activity main) {
        button(DialogInterface.BUTTON_POSITIVE);
        return Host.next(main);
    }

    /** Registers through the login screen with the code the server stand-in issued. */
    public static void register(Activity login, BackendServer server, String phone, String password) {
        Host.click(login, R.id.link_signup);
        Host.type(login, R.id.et_input_phone, phone);
        Host.click(login, R.id.btn_get_code);
        Host.await(() -> server.lastCode(phone) != null);
        Host.type(login, R.id.input_verify_code, server.lastCode(phone));
        Host.type(login, R.id.input_password, password);
        Host.click(login, R.id.btn_login);
        Host.await(() -> dialogShowing("注册成功！"));
        button(DialogInterface.BUTTON_POSITIVE);
    }

    public static void logIn(Activity login, String phone, String password) {
        Host.type(login, R.id.et_input_phone, phone);
        Host.type(login, R.id.input_password, password);
        Host.click(login, R.id.btn_login);
        Host.await(login::isFinishing);
    }

    public static boolean dialogShowing(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && Host.texts(dialog).contains(message);
    }

    public static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Host.idle();
    }

    private static void show(String title, Activity activity) {
        System.out.println("== " + title + ": " + String.join(" | ", Host.texts(activity)));
    }
}
