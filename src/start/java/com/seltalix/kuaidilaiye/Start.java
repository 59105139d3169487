package com.seltalix.kuaidilaiye;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.component.MSurfaceView;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.realm.DraftBoxRepository;
import com.seltalix.kuaidilaiye.host.Frames;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;
import com.seltalix.kuaidilaiye.mvp.main.reward.RewardActivity;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity.PhoneOcrActivity;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.camera.CameraPreview;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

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
        driveRewards((MainActivity) main, server);
        driveOcr(openOcr(main));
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

    /**
     * Invites (copy the code, then bind it as a second courier), bonus history, rewards and a
     * reward push message.
     */
    public static void driveRewards(MainActivity main, BackendServer server) {
        Activity invite = openInvites(main);
        Host.click(invite, R.id.btn_copy_recommond);
        show("invites, code copied", invite);
        main.openLogin();
        Activity login = Host.next(main);
        register(login, server, "13800138001", "secret2");
        logIn(login, "13800138001", "secret2");
        Host.await(() -> main.userInfo != null && "13800138001".equals(main.userInfo.getPhone()));
        invite = openInvites(main);
        shadowOf(invite).clickMenuItem(R.id.action_paste_recommond);
        show("second courier, paste dialog", invite);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bind_recommond).performClick();
        Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("== bound: " + ShadowToast.getTextOfLatestToast());
        shadowOf(invite).clickMenuItem(R.id.action_recommond_history);
        Activity bonus = Host.next(invite);
        Host.await(() -> !((SwipeRefreshLayout) bonus.findViewById(R.id.refresh_bonus_record)).isRefreshing());
        show("bonus history", bonus);

        drawer(main, R.id.nav_sign_in);
        Host.await(() -> main.userInfo.getPoint() >= 5);
        drawer(main, R.id.nav_reward);
        Activity rewards = Host.next(main);
        Host.await(() -> rewardRow(rewards, 1) != null);
        show("rewards", rewards);
        int free = main.userInfo.getSmsFree();
        tapRow(rewards, 0, R.id.btn_get_reward);
        Host.await(() -> main.userInfo.getSmsFree() > free);
        tapRow(rewards, 1, R.id.btn_get_reward);
        Host.await(() -> main.userInfo.getPoint() < 5);
        System.out.println("== free messages " + free + " -> " + main.userInfo.getSmsFree()
                + ", points " + main.userInfo.getPoint());
        tapRow(rewards, 0, R.id.tv_reward_rule);
        show("reward rule", rewards);
        ShadowDialog.getLatestDialog().dismiss();

        Notification notification = pushReward("福利专区有新活动", "新用户注册奖励已开放领取");
        System.out.println("== notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        Activity fromPush = Robolectric.buildActivity(RewardActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        Host.await(() -> rewardRow(fromPush, 1) != null);
        show("rewards from the notification", fromPush);
    }

    /** Opens the invite page from the drawer and plays its first-visit animation. */
    public static Activity openInvites(Activity main) {
        drawer(main, R.id.nav_recommond);
        Activity invite = Host.next(main);
        playSurface(invite);
        return invite;
    }

    public static void drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(item, 0);
        Host.idle();
    }

    /** Creates the invite page's animation surface, as the system would, and waits out its play. */
    public static void playSurface(Activity invite) {
        MSurfaceView surface = Host.first(invite.getWindow().getDecorView(),
                MSurfaceView.class);
        for (SurfaceHolder.Callback callback
                : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        Host.await(() -> invite.findViewById(R.id.rl_recommond_parent).isShown());
    }

    /** The row view of the list on the rewards screen at position, or null while not laid out. */
    public static View rewardRow(Activity rewards, int position) {
        RecyclerView list = rewards.findViewById(R.id.recycler_rewards_list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    public static void tapRow(Activity rewards, int position, int id) {
        View view = rewardRow(rewards, position).findViewById(id);
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError("cannot tap " + rewards.getResources().getResourceEntryName(id));
        }
        view.performClick();
        Host.idle();
    }

    /** Hands the push agent's message handler a custom message of type reward; its notification. */
    public static Notification pushReward(String title, String text) {
        UMessage message = new UMessage();
        JsonObject custom = new JsonObject();
        custom.addProperty("type", "reward");
        custom.addProperty("title", title);
        custom.addProperty("text", text);
        message.custom = custom.toString();
        Application app = RuntimeEnvironment.getApplication();
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, message);
        Host.idle();
        List<Notification> all = shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.get(all.size() - 1);
    }

    /** The camera screen as the editor's OCR button opens it, for the editor's draft. */
    public static Activity openOcr(Activity editor) {
        Frames.installCamera();
        Intent intent = new Intent(editor, PhoneOcrActivity.class);
        intent.putExtra("DRAFT_BOX_ID", "start-draft");
        Activity ocr = Robolectric.buildActivity(PhoneOcrActivity.class, intent).setup().get();
        Host.idle();
        return ocr;
    }

    /**
     * Scans on the camera screen: two numbers and a repeat (local engine), a waybill barcode, a
     * blank sheet, a typed number, a capture by the cloud engine; then hands the rows over.
     */
    public static void driveOcr(Activity ocr) throws IOException {
        CameraPreview preview = Frames.startPreview(ocr);
        show("camera screen", ocr);
        RecyclerView rows = ocr.findViewById(R.id.rv_ocr_phones);
        for (String number : new String[]{"138 0013 8000", "139 0013 9000", "138 0013 8000"}) {
            int count = rows.getAdapter().getItemCount();
            Frames.hold(preview, Frames.text(preview, number), () -> rows.getAdapter().getItemCount() > count);
        }
        show("three frames scanned", ocr);
        Host.click(ocr, R.id.ll_scan_waybill);
        Frames.hold(preview, Frames.barcode(preview, "YT9876543210"),
                () -> Host.texts(ocr).contains("YT9876543210"));
        show("waybill scanned", ocr);
        Host.screenshot(ocr, "target/start-ocr.png");
        long until = System.currentTimeMillis() + 1500;
        Frames.hold(preview, Frames.blank(preview), () -> System.currentTimeMillis() > until);
        show("blank sheet held up", ocr);
        Host.type(ocr, R.id.et_ocr_input_phone, "13700137000");
        Host.click(ocr, R.id.tv_ocr_mode);
        Host.click(ocr, R.id.fabCapture);
        int count = rows.getAdapter().getItemCount();
        Frames.hold(preview, Frames.text(preview, "136 0013 6000"), () -> rows.getAdapter().getItemCount() > count);
        show("typed, and captured by the cloud engine", ocr);
        Host.click(ocr, R.id.iv_ocr_complete);
        DraftBox handed = DraftBoxRepository.getInstance().getDraftBox("ocr_phones").blockingFirst();
        System.out.println("== handed to the editor's draft " + handed.getParentDraftId() + ": "
                + handed.getList().size() + " numbers");
    }
}
