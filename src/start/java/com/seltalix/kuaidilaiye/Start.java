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
        driveSettingsAndMore((com.seltalix.kuaidilaiye.mvp.main.MainActivity) main, server);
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
     * Settings (the navigation-bar tint), About (upgrade check, contact, test mode, licences,
     * sharing), the courier companies, adding a package, the customer screen.
     */
    public static void driveSettingsAndMore(com.seltalix.kuaidilaiye.mvp.main.MainActivity main,
                                            BackendServer server) {
        drawerItem(main, R.id.nav_settings);
        Activity settings = Host.next(main);
        show("settings", settings);
        tapText(settings, "导航栏着色");
        drawerItem(main, R.id.nav_about);
        Activity about = Host.next(main);
        System.out.printf("navigation bar of the next screen: #%08X%n", about.getWindow().getNavigationBarColor());
        show("about", about);
        tapText(about, "版本");
        System.out.println("upgrade check: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        tapText(about, "微信公众号");
        Host.idleFor(300);
        System.out.println("clipboard: " + ((android.content.ClipboardManager) about.getSystemService(
                android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        tapText(about, "微信公众号");
        tapText(about, "微信公众号");
        tapText(about, "测试服务器");
        System.out.println("test mode on, base URL " + com.seltalix.kuaidilaiye.retrofit.ApiConfig.baseUrl);
        int points = main.userInfo.getPoint();
        drawerItem(main, R.id.nav_sign_in);
        Host.await(() -> main.userInfo.getPoint() > points);
        System.out.println("signed in through the test server: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        tapText(about, "测试服务器");
        tapText(about, "开源许可");
        Activity licences = Host.next(about);
        show("licences", licences);
        System.out.println("licences page: " + org.robolectric.Shadows.shadowOf(Host.first(
                licences.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
        tapText(about, "分享应用");
        Intent chooser = org.robolectric.Shadows.shadowOf(about).getNextStartedActivity();
        System.out.println("share chooser: " + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).replace("\n", " / "));
        org.robolectric.Shadows.shadowOf(about).receiveResult(chooser, Activity.RESULT_OK, null);
        Host.idle();
        System.out.println("shared: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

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
        System.out.println("dial: " + org.robolectric.Shadows.shadowOf(company).getNextStartedActivity().getData());
        Host.click(company, R.id.textViewCompanyWebsite);
        System.out.println("copied: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Host.click(company, R.id.fab);
        Intent companyShare = org.robolectric.Shadows.shadowOf(company).getNextStartedActivity();
        System.out.println("share: " + ((Intent) companyShare.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).replace("\n", " / "));

        server.kuaidi.scan("shunfeng", "SF1234567890123", "1", "【深圳市】顺丰速运 已收取快件");
        server.kuaidi.scan("shunfeng", "SF1234567890123", "0", "【深圳市】快件已到达 深圳转运中心");
        Activity add = Robolectric.buildActivity(com.seltalix.kuaidilaiye.mvp.addpackage.AddPackageActivity.class).setup().get();
        Host.type(add, R.id.et_package_number, "SF1234567890123");
        Host.click(add, R.id.btn_add_package);
        Host.await(() -> ((android.widget.TextView) add.findViewById(R.id.tv_package_status)).length() > 0);
        show("package added", add);

        Activity customers = Robolectric.buildActivity(com.seltalix.kuaidilaiye.mvp.discovery.customer.CustomerManagerActivity.class).setup().get();
        android.support.v7.widget.SearchView search = Host.first(customers.getWindow().getDecorView(), android.support.v7.widget.SearchView.class);
        search.setIconified(false);
        search.setQuery("13800", false);
        Host.idle();
        show("customers, searching", customers);
    }

    private static void drawerItem(com.seltalix.kuaidilaiye.mvp.main.MainActivity main, int item) {
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(item, 0);
        Host.idle();
    }

    /** Taps the row or button that shows the text, as a person would, scrolling the list to it. */
    public static void tapText(Activity activity, String text) {
        android.view.View view = withText(activity.getWindow().getDecorView(), text);
        android.support.v7.widget.RecyclerView list = Host.first(activity.getWindow().getDecorView(),
                android.support.v7.widget.RecyclerView.class);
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
            view = (android.view.View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("nothing to tap shows " + text);
        }
        view.performClick();
        Host.idle();
    }

    private static android.view.View withText(android.view.View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
