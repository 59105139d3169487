package com.seltalix.kuaidilaiye;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import backend.BackendServer;

import com.baidu.speech.EventManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.component.MSurfaceView;
import com.seltalix.kuaidilaiye.data.entity.BaseResponse;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SendConfirmResponse;
import com.seltalix.kuaidilaiye.data.entity.SmsPhone;
import com.seltalix.kuaidilaiye.host.Frames;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;
import com.seltalix.kuaidilaiye.mvp.main.reward.RewardActivity;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity.PhoneOcrActivity;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.camera.CameraPreview;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.IOException;
import java.lang.reflect.Field;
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
        Activity main = driveGuide(firstStart());
        show("launcher", main);
        Activity login = openLogin(main);
        show("login", login);
        register(login, server, "13800138000", "secret1");
        show("registered", login);
        logIn(login, "13800138000", "secret1");
        drivePersonal(main, server);
        ((com.seltalix.kuaidilaiye.mvp.main.MainActivity) main).toggleDrawer();
        Host.idleFor(1000);
        // the drawer slides while it is drawn
        Host.screenshot(main, "target/start.png");
        show("main, logged in, drawer open", main);
        System.out.println("screenshot: target/start.png");
        driveRewards((MainActivity) main, server);
        // the second courier of the invites sends with the free messages the code brought
        driveRecords((MainActivity) main, server);
        driveSettingsAndMore((MainActivity) main, server);
        driveComposing(main, server);
        driveOcr(main);
    }

    /**
     * A later start: the manifest's launcher as the system starts it, the first-run guide already
     * seen, and the screen it hands over to.
     */
    public static Activity launch() throws ClassNotFoundException {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("first_launch_guide_version", 2).apply();
        Activity activity = firstStart();
        while (activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() != null) {
            activity = Host.next(activity);
        }
        return activity;
    }

    /** The first start on a new install: the manifest's launcher as the system starts it. */
    public static Activity firstStart() throws ClassNotFoundException {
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
     * The personal tab and what it opens, as a courier uses them: refresh, profile (nickname,
     * avatar), balance, recharges with Alipay and WeChat (both end unpaid), the bills.
     */
    public static void drivePersonal(Activity main, BackendServer server) throws Exception {
        com.seltalix.kuaidilaiye.mvp.main.MainActivity m = (com.seltalix.kuaidilaiye.mvp.main.MainActivity) main;
        tab(main, R.id.navigation_personal);
        show("personal tab", main);
        android.view.View content = Host.first(main.findViewById(R.id.refreshLayout), android.widget.ScrollView.class);
        pullDown(main.findViewById(R.id.refreshLayout));
        Host.await(() -> content.getTranslationY() == 0);
        show("personal tab, pulled to refresh", main);

        Host.click(main, R.id.iv_edit_user_info);
        Activity info = Host.next(main);
        show("profile", info);
        Host.click(info, R.id.ll_nick_name_parent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.et_nick_name)).setText("快递小王");
        dialog.findViewById(R.id.btn_nick_name_ok).performClick();
        Host.await(() -> "快递小王".equals(m.userInfo.getNickname()));
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        Host.click(info, R.id.ll_change_avater);
        Intent ask = org.robolectric.Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        java.io.File picked = java.io.File.createTempFile("avatar", ".png");
        java.nio.file.Files.write(picked.toPath(), png(0x43A047));
        org.robolectric.Shadows.shadowOf(info).receiveResult(ask, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picked)));
        Host.await(() -> m.userInfo.getAvatar() != null);
        // Glide loads the avatar back from the address the upload returned
        android.widget.ImageView avatar = info.findViewById(R.id.iv_user_avater);
        Host.await(() -> avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(5, 5) == 0xFF43A047);
        show("profile, renamed, avatar " + m.userInfo.getAvatar(), info);
        info.finish();
        Host.idle();

        Host.click(main, R.id.ll_balance);
        Activity balance = Host.next(main);
        show("balance", balance);
        android.support.v4.widget.SwipeRefreshLayout swipe = balance.findViewById(R.id.refresh_money);
        swipe.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) balance).onRefresh();
        Host.await(() -> !swipe.isRefreshing());
        show("balance, refreshed", balance);

        Host.click(balance, R.id.rl_go_recharge);
        Activity recharge = Host.next(balance);
        Host.await(() -> recharge.findViewById(R.id.ll_price_notice_parent).isShown());
        Host.type(recharge, R.id.et_input_money, "100");
        show("recharge, Alipay, 100", recharge);
        String phone = m.userInfo.getPhone();
        recharge(recharge);
        Integer order = server.money.lastOrder(phone);
        System.out.println("== Alipay answered: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                + "; order " + order + " status " + server.money.status(order) + " (0: unpaid)");
        Host.click(recharge, R.id.rl_recharge_weixin);
        Host.type(recharge, R.id.et_input_money, "50");
        show("recharge, WeChat, 50", recharge);
        Host.click(recharge, R.id.btn_recharge_next);
        Host.await(() -> !order.equals(server.money.lastOrder(phone)));
        Host.idleFor(3000);
        System.out.println("== WeChat: no WeChat app took the request; order " + server.money.lastOrder(phone)
                + " status " + server.money.status(server.money.lastOrder(phone)) + " (0: unpaid)");
        // tried again a few times with Alipay: enough orders for a second page of bills
        Host.click(recharge, R.id.rl_recharge_zhifubao);
        for (int i = 1; i <= 9; i++) {
            Host.type(recharge, R.id.et_input_money, String.valueOf(10 * i));
            recharge(recharge);
        }
        recharge.finish();
        Host.idle();

        org.robolectric.Shadows.shadowOf(balance).clickMenuItem(R.id.action_balance_detail);
        Activity bills = Host.next(balance);
        android.support.v7.widget.RecyclerView list = bills.findViewById(R.id.recyclerBill);
        Host.await(() -> list.getAdapter().getItemCount() == 10);
        show("bills, all, page 1 (" + list.getAdapter().getItemCount() + " rows)", bills);
        scrollToEnd(list);
        Host.await(() -> list.getAdapter().getItemCount() == 11);
        scrollToEnd(list);
        show("bills, all, paged on to the end (" + list.getAdapter().getItemCount() + " rows)", bills);
        android.widget.Spinner type = bills.findViewById(R.id.spinner_bill_type);
        type.setSelection(2);
        Host.await(() -> bills.findViewById(R.id.billrecord_emptyView).isShown());
        show("bills, income", bills);
        type.setSelection(1);
        Host.idleFor(1000);
        show("bills, expense", bills);
        type.setSelection(0);
        Host.await(() -> list.getAdapter().getItemCount() == 10);
        bills.finish();
        balance.finish();
        Host.idle();
    }

    /** Taps next on the recharge screen and waits for the pay SDK's answer. */
    private static void recharge(Activity recharge) {
        org.robolectric.shadows.ShadowToast.reset();
        Host.click(recharge, R.id.btn_recharge_next);
        Host.await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
    }

    /** A finger pulling the view down from its top, far enough to start a refresh. */
    public static void pullDown(android.view.View view) {
        long t = android.os.SystemClock.uptimeMillis();
        int[] ys = {10, 40, 200, 400};
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == ys.length ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + 20 * i, action, 100,
                    ys[Math.min(i, ys.length - 1)], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        Host.idle();
    }

    /** Scrolls a list to its last row and lays it out, as a finger flinging it would. */
    public static void scrollToEnd(android.support.v7.widget.RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        Host.idle();
    }

    /** A small PNG of one colour, as a picture the system hands back. */
    public static byte[] png(int rgb) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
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

    /**
     * Settings (the navigation-bar tint), About (upgrade check, contact, test mode, licences,
     * sharing), the courier companies, adding a package, the customer screen.
     */
    public static void driveSettingsAndMore(MainActivity main, BackendServer server) {
        drawer(main, R.id.nav_settings);
        Activity settings = Host.next(main);
        show("settings", settings);
        tapText(settings, "导航栏着色");
        drawer(main, R.id.nav_about);
        Activity about = Host.next(main);
        System.out.printf("navigation bar of the next screen: #%08X%n", about.getWindow().getNavigationBarColor());
        show("about", about);
        tapText(about, "版本");
        System.out.println("upgrade check: " + ShadowToast.getTextOfLatestToast());
        tapText(about, "微信公众号");
        Host.idleFor(300);
        System.out.println("clipboard: " + ((android.content.ClipboardManager) about.getSystemService(
                android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        tapText(about, "微信公众号");
        tapText(about, "微信公众号");
        tapText(about, "测试服务器");
        System.out.println("test mode on, base URL " + com.seltalix.kuaidilaiye.retrofit.ApiConfig.baseUrl);
        Object user = main.userInfo;
        main.dispatchCommand(0);
        Host.await(() -> main.userInfo != user);
        System.out.println("user reloaded in test mode: " + main.userInfo.getPhone());
        tapText(about, "测试服务器");
        tapText(about, "开源许可");
        Activity licences = Host.next(about);
        show("licences", licences);
        System.out.println("licences page: " + shadowOf(Host.first(
                licences.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
        tapText(about, "分享应用");
        Intent chooser = shadowOf(about).getNextStartedActivity();
        System.out.println("share chooser: " + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).replace("\n", " / "));
        shadowOf(about).receiveResult(chooser, Activity.RESULT_OK, null);
        Host.idle();
        System.out.println("shared: " + ShadowToast.getTextOfLatestToast());

        // the first-run guide seeds the companies
        com.seltalix.kuaidilaiye.data.source.CompanyRepository.getInstance(
                com.seltalix.kuaidilaiye.data.realm.ApiClientFactory.getInstance()).initCompanies();
        Activity companies = Robolectric.buildActivity(com.seltalix.kuaidilaiye.mvp.companies.CompaniesActivity.class).setup().get();
        Host.await(() -> Host.texts(companies).contains("百世快递"));
        show("companies", companies);
        tapText(companies, "顺丰速运");
        Activity company = Host.next(companies);
        Host.await(() -> Host.texts(company).size() > 3);
        show("company", company);
        Host.click(company, R.id.textViewCompanyPhoneNumber);
        System.out.println("dial: " + shadowOf(company).getNextStartedActivity().getData());
        Host.click(company, R.id.textViewCompanyWebsite);
        System.out.println("copied: " + ShadowToast.getTextOfLatestToast());
        Host.click(company, R.id.fab);
        Intent companyShare = shadowOf(company).getNextStartedActivity();
        System.out.println("share: " + ((Intent) companyShare.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).replace("\n", " / "));

        server.kuaidi.scan("shunfeng", "SF1234567890123", "1", "【深圳市】顺丰速运 已收取快件");
        server.kuaidi.scan("shunfeng", "SF1234567890123", "0", "【深圳市】快件已到达 深圳转运中心");
        Activity add = Robolectric.buildActivity(com.seltalix.kuaidilaiye.mvp.addpackage.AddPackageActivity.class).setup().get();
        Host.type(add, R.id.et_package_number, "SF1234567890123");
        Host.click(add, R.id.btn_add_package);
        Host.await(() -> ((android.widget.TextView) add.findViewById(R.id.tv_package_status)).length() > 0);
        show("package added", add);

        Activity customers = Robolectric.buildActivity(com.seltalix.kuaidilaiye.mvp.discovery.customer.CustomerManagerActivity.class).setup().get();
        shadowOf(customers).clickMenuItem(R.id.action_search);
        android.support.v7.widget.SearchView search = Host.first(customers.getWindow().getDecorView(), android.support.v7.widget.SearchView.class);
        search.setIconified(false);
        search.setQuery("13800", false);
        Host.idle();
        show("customers, searching", customers);

        Activity wechat = Robolectric.buildActivity(
                com.seltalix.kuaidilaiye.mvp.discovery.notification.WechatNotifyActivity.class).setup().get();
        editPickInfo(wechat, R.id.ll_pick_address, "东门快递驿站");
        editPickInfo(wechat, R.id.ll_pick_phone, "13912345678");
        show("wechat notification, saved", wechat);
        System.out.println("saved to the user: "
                + com.seltalix.kuaidilaiye.data.entity.UserInfo.getUserInfo(wechat).getPickUpSite() + " / "
                + com.seltalix.kuaidilaiye.data.entity.UserInfo.getUserInfo(wechat).getMobile());
    }

    /** Edits the address or phone row of the WeChat-notification screen and confirms it. */
    public static void editPickInfo(Activity wechat, int row, String value) {
        Host.click(wechat, row);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) edit.findViewById(R.id.et_pick_info)).setText(value);
        edit.findViewById(R.id.tv_pick_info_ok).performClick();
        Host.idle();
        Host.click(wechat, R.id.tv_confirm);
        Host.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Taps the row or button that shows the text, as a person would, scrolling the list to it. */
    public static void tapText(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        RecyclerView list = Host.first(activity.getWindow().getDecorView(),
                RecyclerView.class);
        if (view == null && list != null) {
            list.scrollToPosition(0);
            Host.idle();
            view = withText(activity.getWindow().getDecorView(), text);
        }
        for (int i = 0; view == null && list != null && i < 10; i++) {
            list.scrollBy(0, list.getHeight() / 2);
            Host.idle();
            view = withText(activity.getWindow().getDecorView(), text);
        }
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("nothing to tap shows " + text);
        }
        view.performClick();
        Host.idle();
    }

    private static View withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in a new courier and opens the editor, as the records tab does. */
    public static Activity openEditor(BackendServer server, String phone) throws Exception {
        return editorFromRecords(courier(server, phone));
    }

    /** A new main screen with a newly registered courier logged in (password "pw" + phone). */
    public static MainActivity courier(BackendServer server, String phone) throws Exception {
        MainActivity main = (MainActivity) launch();
        Activity login = openLogin(main);
        register(login, server, phone, "pw" + phone);
        logIn(login, phone, "pw" + phone);
        Host.await(() -> main.userInfo != null && phone.equals(main.userInfo.getPhone()));
        return main;
    }

    /** The records tab's button opens the editor. */
    public static Activity editorFromRecords(Activity main) {
        tab(main, R.id.navigation_sms_record);
        Host.click(main, R.id.fab_edit_sms);
        return Host.next(main);
    }

    public static void typePhone(Activity editor, String phone) {
        Host.type(editor, R.id.et_input_phone, phone);
    }

    public static void serialMode(Activity editor, int mode) {
        ((Spinner) editor.findViewById(R.id.spinner_bianhao)).setSelection(mode);
        Host.idle();
    }

    public static void menu(Activity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        Host.idle();
    }

    /** Long-presses a row of the editor's list and picks the entry of its context menu. */
    public static void contextMenu(Activity editor, int row, String entry) {
        RecyclerView list = editor.findViewById(R.id.rv_phone_list);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ll_phone_list_item).performLongClick();
        ListView menu = Host.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            if (entry.equals(menu.getItemAtPosition(i).toString())) {
                menu.performItemClick(null, i, i);
            }
        }
        Host.idle();
    }

    /** Swipes a row of the list away, as the list's ItemTouchHelper reports a finished swipe. */
    public static void swipe(Activity activity, int listId, int row) throws ReflectiveOperationException {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(row), ItemTouchHelper.LEFT);
            }
        }
        Host.idle();
    }

    /** Hands the result of a finished activity back to the one that started it. */
    public static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Host.idle();
    }

    /** Opens the editor's voice input, the microphone's permission granted. */
    public static void openVoiceInput(Activity editor) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.click(editor, R.id.iv_voice_input);
    }

    /**
     * Prices a draft at the server stand-in as a client would (the confirm screen's own call stops
     * at the blank class names of its type adapters, which stay): the content and each phone's row.
     */
    public static BaseResponse<SendConfirmResponse> affirm(DraftBox draft) {
        JsonObject param = new JsonObject();
        param.addProperty("content", draft.getContent());
        JsonArray list = new JsonArray();
        for (SmsPhone phone : draft.getList()) {
            JsonObject row = new JsonObject();
            row.addProperty("templateId", phone.getTemplateId());
            row.addProperty("code", phone.getCode());
            row.addProperty("courierNo", phone.getCourierNo());
            row.addProperty("mobile", phone.getMobile());
            list.add(row);
        }
        param.add("list", list);
        String json = RequestBuilder.buildRequest("smsService&sendSmsAffirm", param);
        return RetrofitClient.getRetrofit().create(ApiService.class)
                .requestSendConfirm(RetrofitClient.jsonBody(json)).blockingFirst();
    }

    /** Sends a priced draft, as the confirm screen's "send now" does. */
    public static BaseResponse<JsonObject> createSession(String sendId) {
        JsonObject param = new JsonObject();
        param.addProperty("sendId", sendId);
        return RetrofitClient.getRetrofit().create(ApiService.class)
                .createSession(RetrofitClient.jsonBody(RequestBuilder.buildRequest("smsService&sendSmsCreateSession", param)))
                .blockingFirst();
    }

    /** The composing screens: numbers typed, pasted and spoken, a template, the confirmation. */
    public static void driveComposing(Activity main, BackendServer server) throws Exception {
        Activity editor = editorFromRecords(main);
        Host.idleFor(500);
        for (int step = 0; step < 4; step++) {
            show("editor, first-run guide", editor);
            tapGuide(editor);
        }
        Host.type(editor, R.id.et_input_bianhao1, "A");
        Host.type(editor, R.id.et_input_bianhao2, "01");
        typePhone(editor, "13812345678");
        typePhone(editor, "13812345678");
        Host.click(editor, R.id.iv_batch_input);
        Activity batch = Host.next(editor);
        Host.type(batch, R.id.et_batch_input_phone, "13811112222，1381111");
        show("batch input", batch);
        Host.click(batch, R.id.btn_input_complete);
        returnResult(batch, editor);
        menu(editor, R.id.action_voice_broadcast);
        openVoiceInput(editor);
        show("voice input", editor);
        EventManager.hear("139 8765 4321");
        Host.idle();
        ShadowDialog.getLatestDialog().cancel();
        Host.click(editor, R.id.iv_select_model);
        Activity models = Host.next(editor);
        ((TabLayout) models.findViewById(R.id.tab_model_type)).getTabAt(1).select();
        Host.await(() -> ((RecyclerView) models.findViewById(R.id.recycler_model)).getAdapter().getItemCount() == 20);
        show("system templates", models);
        pickTemplate(models, 0, editor);
        show("editor", editor);
        Host.screenshot(editor, "target/start-editor.png");
        Host.click(editor, R.id.iv_send_sms);
        Activity confirm = Host.next(editor);
        show("send confirmation", confirm);
        Host.click(confirm, R.id.btn_send_now);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Taps the guide layer on top of the activity away. */
    public static void tapGuide(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        Host.idle();
    }

    /** Picks the template of a row and takes the result back to the editor. */
    public static void pickTemplate(Activity models, int row, Activity editor) {
        RecyclerView list = models.findViewById(R.id.recycler_model);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rl_sms_model_content).performClick();
        returnResult(models, editor);
    }

    /**
     * The camera screen from the editor's OCR button: two numbers and a repeat (local engine), a
     * waybill barcode, a blank sheet, a number typed and one spoken, a capture by the cloud
     * engine; "complete" hands the rows to the editor.
     */
    public static void driveOcr(Activity main) throws IOException {
        Activity editor = editorFromRecords(main);
        typePhone(editor, "13500135000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Frames.installCamera();
        Host.click(editor, R.id.iv_phone_ocr);
        Activity ocr = Host.next(editor);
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
        Host.click(ocr, R.id.iv_voice_recognizer);
        EventManager.hear("136 0013 6000");
        Host.idle();
        ShadowDialog.getLatestDialog().cancel();
        show("typed and spoken", ocr);
        Host.click(ocr, R.id.tv_ocr_mode);
        Host.click(ocr, R.id.fabCapture);
        int count = rows.getAdapter().getItemCount();
        Frames.hold(preview, Frames.text(preview, "133 0013 3000"), () -> rows.getAdapter().getItemCount() > count);
        show("captured by the cloud engine", ocr);
        Host.click(ocr, R.id.iv_ocr_complete);
        returnResult(ocr, editor);
        Host.resume(editor);
        show("editor, back from the camera", editor);
    }

    /** Taps a tab of the main screen's bottom navigation. */
    public static void tab(Activity main, int item) {
        ((android.support.design.widget.BottomNavigationView) main.findViewById(R.id.bottomNavigationView))
                .setSelectedItemId(item);
        Host.idle();
    }

    /**
     * Sends a text to the phones through the send endpoints, priced then sent, as the app's client
     * does; each phone gets the pick-up code K and its place, and waybill YT and its last eight digits.
     */
    public static void send(String content, String... phones) {
        DraftBox draft = new DraftBox();
        draft.setContent(content);
        io.realm.RealmList<SmsPhone> list = new io.realm.RealmList<>();
        for (int i = 0; i < phones.length; i++) {
            SmsPhone phone = new SmsPhone();
            phone.setMobile(phones[i]);
            phone.setCode("K" + (i + 1));
            phone.setCourierNo("YT" + phones[i].substring(3));
            list.add(phone);
        }
        draft.setList(list);
        if (!createSession(affirm(draft).getResult().getSendId()).isOk()) {
            throw new IllegalStateException("not sent");
        }
    }

    /** Phones prefix0, prefix1, ... of eleven digits. */
    public static String[] phones(String prefix, int count) {
        String[] phones = new String[count];
        for (int i = 0; i < count; i++) {
            phones[i] = prefix + String.format("%0" + (11 - prefix.length()) + "d", i);
        }
        return phones;
    }

    /** The rows of a list of the records screens (sections and records). */
    @SuppressWarnings("unchecked")
    public static List<com.seltalix.kuaidilaiye.data.entity.SectionSmsRecord> rows(Activity activity, int list) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter) ((RecyclerView) activity.findViewById(list))
                .getAdapter()).getData();
    }

    /** The view id of the row at position in a list, as laid out now. */
    public static View rowView(Activity activity, int list, int position, int id) {
        RecyclerView recycler = activity.findViewById(list);
        recycler.scrollToPosition(position);
        Host.idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Pulls the records list down, as far as a refresh starts, and waits for the reload. */
    public static void refreshRecords(MainActivity main) {
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_sms_record);
        refresh.setRefreshing(true);
        for (android.support.v4.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof com.seltalix.kuaidilaiye.mvp.sms.record.SmsRecordFragment) {
                ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
            }
        }
        Host.await(() -> !refresh.isRefreshing());
        Host.idleFor(500);
    }

    /** Taps away the guides that cover the screen, and those that a tap brings up next. */
    public static void tapGuides(Activity activity) {
        android.view.ViewGroup decor = (android.view.ViewGroup) activity.getWindow().getDecorView();
        View top = decor.getChildAt(decor.getChildCount() - 1);
        while (top.getClass().getName().startsWith("com.app.hubert.library")) {
            top.performClick();
            Host.idleFor(600);
            top = decor.getChildAt(decor.getChildCount() - 1);
        }
    }

    /** A finger dragging a row sideways by dx pixels (right opens its left menu). */
    public static void swipeRow(View row, float dx) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = dx > 0 ? 40 : row.getWidth() - 40;
        float[] xs = {x, x + dx / 4, x + dx / 2, x + dx, x + dx};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + 20 * i, action, xs[i], 20, 0);
            row.dispatchTouchEvent(e);
            e.recycle();
        }
        Host.idleFor(500);
    }

    /**
     * The guide as a new courier goes through it: the permission request (allowed), its three
     * pages, the finish button once the templates and companies are in. Returns the main screen.
     */
    public static Activity driveGuide(Activity guide) {
        Host.idleFor(1000);
        show("guide, the permission request", guide);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_permission_next).performClick();
        Host.idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(guide).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        guide.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        Host.idle();
        show("guide, page 1", guide);
        for (int page = 2; page <= 3; page++) {
            Host.click(guide, R.id.imageButtonNext);
            Host.idleFor(1000);
            show("guide, page " + page, guide);
        }
        Host.await(() -> guide.findViewById(R.id.buttonFinish).isEnabled());
        Host.click(guide, R.id.buttonFinish);
        return Host.next(guide);
    }

    /**
     * The records tab after sends as a courier uses it: the guides, the filter popup and the
     * counters, records by day, multi-select and forwarding as a draft, the drafts, picked up and
     * signed for, a waybill photo, search and a conversation with a reply.
     */
    public static void driveRecords(MainActivity main, BackendServer server) throws Exception {
        // the list reloads half a second after the last login; the guides come after it
        Host.idleFor(1000);
        tab(main, R.id.navigation_sms_record);
        String phone = main.userInfo.getPhone();
        send("您的快递已到驿站，请凭码取件", phones("1391400", 12));
        List<Integer> ids = server.records.ids(phone);
        server.records.report(ids.get(0), 1, "");
        server.records.report(ids.get(1), 2, "空号");
        server.records.customerReply(ids.get(2), "好的，晚上来取");
        Host.idleFor(1000);
        show("records tab, the filter guide", main);
        // the guide points at the filter, and tapped away it opens the filter: today
        tapGuides(main);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) popup.getContentView().findViewById(R.id.flow_sms_time)).getChildAt(1).performClick();
        popup.getContentView().findViewById(R.id.tv_select_complete).performClick();
        Host.idleFor(1000);
        Host.await(() -> rows(main, R.id.recyclerSmsRecord).size() == 11);
        show("records, today", main);
        Host.screenshot(main, "target/start-records.png");
        // the multi-select guide enters edit mode at the second row; its three steps follow
        Host.idleFor(600);
        Host.await(() -> ((android.view.ViewGroup) main.getWindow().getDecorView()).getChildAt(
                ((android.view.ViewGroup) main.getWindow().getDecorView()).getChildCount() - 1)
                .getClass().getName().startsWith("com.app.hubert.library"));
        show("the multi-select guide", main);
        tapGuides(main);
        show("edit mode", main);
        rowView(main, R.id.recyclerSmsRecord, 0, R.id.cb_sms_record_header).performClick();
        show("the day selected", main);
        shadowOf(main).clickMenuItem(R.id.action_menu_batch_output);
        Activity editor = Host.next(main);
        show("editor, the forwarded draft", editor);
        editor.onBackPressed();
        returnResult(editor, main);
        Host.await(() -> rows(main, R.id.recyclerSmsDraft).size() == 1);
        show("drafts", main);
        swipe(main, R.id.recyclerSmsDraft, 0);
        button(DialogInterface.BUTTON_POSITIVE);
        show("draft deleted", main);
        main.findViewById(R.id.snackbar_action).performClick();
        Host.await(() -> rows(main, R.id.recyclerSmsDraft).size() == 1);
        show("draft back", main);

        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tab_sms_type)).getTabAt(0).select();
        Host.click(main, R.id.ll_today_fail);
        Host.await(() -> rows(main, R.id.recyclerSmsRecord).size() == 2);
        show("today's failures", main);
        Host.click(main, R.id.ll_today_fail);
        Host.await(() -> rows(main, R.id.recyclerSmsRecord).size() == 11);
        // the swipe guides, one a reload: tapped away, each opens the second row's menu
        for (int guide = 0; guide < 2; guide++) {
            Host.idleFor(600);
            show("a swipe guide", main);
            tapGuides(main);
            refreshRecords(main);
        }

        rowView(main, R.id.recyclerSmsRecord, 1, R.id.rl_avater).performClick();
        Host.await(() -> rows(main, R.id.recyclerSmsRecord).get(1).t.getPickStatus() == 1);
        swipeRow(rowView(main, R.id.recyclerSmsRecord, 2, R.id.sms_list_swipe), 300);
        rowView(main, R.id.recyclerSmsRecord, 2, R.id.left_menu_signed).performClick();
        Host.await(() -> rows(main, R.id.recyclerSmsRecord).get(2).t.getPickStatus() == 2);
        show("picked up, signed for", main);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        swipeRow(rowView(main, R.id.recyclerSmsRecord, 3, R.id.sms_list_swipe), -300);
        rowView(main, R.id.recyclerSmsRecord, 3, R.id.right_menu_picture).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        try (java.io.OutputStream out = main.getContentResolver().openOutputStream(
                camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            out.write(png(0x8D6E63));
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Host.await(() -> rows(main, R.id.recyclerSmsRecord).get(3).t.getImageUrl() != null
                && !rows(main, R.id.recyclerSmsRecord).get(3).t.getImageUrl().isEmpty());
        Host.idleFor(1000);
        show("waybill photo " + rows(main, R.id.recyclerSmsRecord).get(3).t.getImageUrl(), main);
        rowView(main, R.id.recyclerSmsRecord, 3, R.id.iv_waybill_picture).performClick();
        System.out.println("== preview showing: " + ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(main).clickMenuItem(R.id.action_search);
        Activity search = Host.next(main);
        ((android.widget.RadioGroup) search.findViewById(R.id.rg_query_mode)).check(R.id.rb_query_mode3);
        ((android.support.v7.widget.SearchView) search.findViewById(R.id.searchView)).setQuery("13914000005", true);
        Host.await(() -> !ShadowDialog.getLatestDialog().isShowing() && rows(search, R.id.recycler_sms_search).size() == 2);
        show("search, whole phone", search);
        ((android.widget.RadioGroup) search.findViewById(R.id.rg_query_mode)).check(R.id.rb_query_mode1);
        ((android.support.v7.widget.SearchView) search.findViewById(R.id.searchView)).setQuery("005", true);
        show("search, three of the last four digits: not asked", search);
        search.onBackPressed();
        returnResult(search, main);

        int replied = 0;
        while (rows(main, R.id.recyclerSmsRecord).get(replied).isHeader
                || rows(main, R.id.recyclerSmsRecord).get(replied).t.getId() != ids.get(2)) {
            replied++;
        }
        rowView(main, R.id.recyclerSmsRecord, replied, R.id.rl_sms_list_item).performClick();
        Activity detail = Host.next(main);
        RecyclerView talk = detail.findViewById(R.id.recycler_sms_detail);
        Host.idleFor(300);
        Host.await(() -> talk.getAdapter().getItemCount() == 3);
        show("conversation", detail);
        Host.type(detail, R.id.et_edit_sms_detail, "好的，给您留着");
        Host.click(detail, R.id.iv_send_sms_detail);
        Host.idleFor(300);
        Host.await(() -> talk.getAdapter().getItemCount() == 4);
        show("replied", detail);
        detail.onBackPressed();
        returnResult(detail, main);
        show("records", main);
    }
}
