/*
 * Exercises the settings and about screens, both PrefsActivity, whose EXTRA_FLAG extra picks the
 * page: 1 for about and 2 for the licences. It covers the navigation bar tint preference, the
 * upgrade check, copying the contact, the hidden test mode, and sharing through a chooser. The
 * test mode rebuilds the Retrofit client with another base URL.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.BaseResponse;
import com.seltalix.kuaidilaiye.data.entity.LoginResponse;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;
import com.seltalix.kuaidilaiye.retrofit.ApiConfig;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;
import com.seltalix.kuaidilaiye.ui.PrefsActivity;
import com.tencent.bugly.beta.Beta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final BackendServer server = Host.server();

    /**
     * Starts PrefsActivity directly with the given flag, then idles the main looper so anything
     * posted during setup has run before the test looks.
     */
    private static Activity prefs(int flag) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("EXTRA_FLAG", flag);
        intent.setClassName("com.seltalix.kuaidilaiye", PrefsActivity.class.getName());
        Activity activity = Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
        Host.idle();
        return activity;
    }

    @Test
    public void theTintSwitchColoursTheNavigationBarOfTheNextScreen() throws Exception {
        MainActivity main = Start.courier(server, "13940000001");
        int tint = ContextCompat.getColor(main, R.color.colorPrimaryDark);

        Start.drawer(main, R.id.nav_settings);
        Activity settings = Host.next(main);
        assertEquals("设置", settings.getTitle().toString());
        // The settings screen itself is not tinted; the preference affects screens opened after it
        // changes.
        assertNotEquals(tint, settings.getWindow().getNavigationBarColor());
        Start.tapText(settings, "导航栏着色");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("navigation_bar_tint", false));
        Start.drawer(main, R.id.nav_about);
        Activity about = Host.next(main);
        assertEquals("关于", about.getTitle().toString());
        assertEquals(tint, about.getWindow().getNavigationBarColor());

        // With the switch turned off again, a freshly built about screen gets no tint.
        Start.tapText(settings, "导航栏着色");
        assertNotEquals(tint, prefs(1).getWindow().getNavigationBarColor());
    }

    @Test
    public void aboutChecksForUpgradesCopiesTheContactAndOpensTheLicences() {
        Activity about = prefs(1);
        Start.tapText(about, "版本");
        assertEquals("你已经是最新版了", ShadowToast.getTextOfLatestToast());
        // Beta.publish sets the version the upgrade check finds. It is reset with 0 and null so
        // later checks see no upgrade.
        Beta.publish(122, "1.2.2");
        Start.tapText(about, "版本");
        assertEquals("有新版本：1.2.2", ShadowToast.getTextOfLatestToast());
        Beta.publish(0, null);

        Start.tapText(about, "微信公众号");
        // The clipboard is read only after 300 ms, longer than the 200 ms window in which a second
        // tap on the contact counts as a double tap.
        Host.idleFor(300);
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("快递来也", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Start.tapText(about, "开源许可");
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("EXTRA_FLAG", 0));
        Activity licences = Robolectric.buildActivity(PrefsActivity.class, next).setup().get();
        assertEquals("开源许可", licences.getTitle().toString());
        // The licences page loads a bundled HTML asset into its WebView.
        assertEquals("file:///android_asset/license.html", shadowOf(Host.first(
                licences.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void aDoubleTapRevealsTheTestModeWhichSwitchesTheBaseUrlAndStillReachesTheStandIn() {
        Activity about = prefs(1);
        // Start.tapText is expected to throw AssertionError while the entry is hidden. If the
        // entry were found, the IllegalStateException would escape the catch and fail the test.
        try {
            Start.tapText(about, "微信公众号");
            Start.tapText(about, "测试服务器");
            throw new IllegalStateException("the test mode shows before the double tap");
        } catch (AssertionError hidden) {
            // hidden until the contact is tapped twice within 200 ms
        }
        // Two taps with no idle time between them fall inside the double-tap window.
        Start.tapText(about, "微信公众号");
        Start.tapText(about, "测试服务器");
        // Turning test mode on changes ApiConfig.baseUrl and rebuilds the Retrofit client with it.
        assertEquals("https://203.0.113.10:8080/", ApiConfig.baseUrl);
        assertEquals("https://203.0.113.10:8080/", RetrofitClient.getRetrofit().baseUrl().toString());
        JsonObject param = new JsonObject();
        param.addProperty("phone", "13940000099");
        param.addProperty("password", "x");
        // A login for an unknown phone gets the backend's user-not-found message, showing requests
        // still reach the same backend after the switch.
        BaseResponse<LoginResponse> reply = RetrofitClient.getRetrofit().create(ApiService.class)
                .phoneLogin(RetrofitClient.jsonBody(RequestBuilder.buildRequest("userService&phoneLogin", param)))
                .blockingFirst();
        assertEquals("用户不存在", reply.getMsg());

        // A second tap switches back, restoring the base URL and storing test_mode as false.
        Start.tapText(about, "测试服务器");
        assertEquals("https://app.example/", ApiConfig.baseUrl);
        assertEquals("https://app.example/", RetrofitClient.getRetrofit().baseUrl().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(about).getBoolean("test_mode", true));
    }

    @Test
    public void sharingOpensTheChooserAndReportsItsResult() {
        Activity about = prefs(1);
        Start.tapText(about, "分享应用");
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent whose text ends with the download link. A dialog stays
        // open until the chooser reports back.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://download.example/app"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // RESULT_OK gives the success toast and closes the dialog; RESULT_CANCELED below gives the
        // cancelled toast.
        shadowOf(about).receiveResult(chooser, Activity.RESULT_OK, null);
        Host.idle();
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Start.tapText(about, "分享应用");
        shadowOf(about).receiveResult(shadowOf(about).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Host.idle();
        assertEquals("分享取消了", ShadowToast.getTextOfLatestToast());
    }
}
