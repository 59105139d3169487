/*
 * Drives the referral and reward screens through Robolectric against the backend from
 * Host.server(), checking both what the screens show and what the backend records. Most tests
 * start from a courier logged in by Start.courier. logIn switches the same MainActivity to another
 * account through the login screen. session, request and post reach the backend over plain HTTP to
 * create extra accounts or bind codes without the UI. Host.await polls a condition, so the
 * assertions after it run only once the asynchronous reply has arrived.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltalix.kuaidilaiye.component.LoadingDialog;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;
import com.seltalix.kuaidilaiye.mvp.main.reward.RewardActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * One backend per test instance; the helpers here and the app's own requests both go to it, so
     * accounts created over HTTP are visible to the screens.
     */
    private final BackendServer server = Host.server();

    private MainActivity loggedIn(String phone) throws Exception {
        return Start.courier(server, phone);
    }

    /**
     * Expects MainActivity to have just opened the login screen. It registers the phone with
     * password "pw" plus the phone, logs in, and polls until main.userInfo carries that phone, so
     * callers can use the new account at once.
     */
    private MainActivity logIn(MainActivity main, String phone) {
        Activity login = Host.next(main);
        Start.register(login, server, phone, "pw" + phone);
        Start.logIn(login, phone, "pw" + phone);
        Host.await(() -> main.userInfo != null && phone.equals(main.userInfo.getPhone()));
        return main;
    }

    @Test
    public void invitesShowTheCodeToCopyAndBindAFriendsPastedCode() throws Exception {
        MainActivity main = loggedIn("13970000001");
        // The courier's recommend id is the invite code shown on the invite screen and later bound
        // by the second account.
        String code = main.userInfo.getRecommendId();
        Activity invite = Start.openInvites(main);
        String text = ((TextView) invite.findViewById(R.id.tv_recommond_content)).getText().toString();
        assertTrue(text.endsWith("邀请码：" + code));
        // Copying puts the whole shown sentence on the clipboard, not just the code, and the paste
        // dialog later reads it back from there.
        Host.click(invite, R.id.btn_copy_recommond);
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The clipboard survives the account switch in the same process, which is how the second
        // account gets the first one's text.
        main.openLogin();
        logIn(main, "13970000002");
        invite = Start.openInvites(main);
        shadowOf(invite).clickMenuItem(R.id.action_paste_recommond);
        Dialog paste = ShadowDialog.getLatestDialog();
        assertTrue(paste instanceof LoadingDialog);
        // The bind dialog is prefilled with the clipboard text, so binding must accept the full
        // sentence that ends with the code.
        assertEquals(text, ((EditText) paste.findViewById(R.id.et_recommond_code)).getText().toString());
        paste.findViewById(R.id.btn_bind_recommond).performClick();
        Host.await(() -> "绑定成功，获得10条免费短信".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(paste.isShowing());

        // A second bind by the same account is refused with the already-bound toast, and the
        // dialog stays open.
        shadowOf(invite).clickMenuItem(R.id.action_paste_recommond);
        ((EditText) paste.findViewById(R.id.et_recommond_code)).setText(text);
        paste.findViewById(R.id.btn_bind_recommond).performClick();
        Host.await(() -> "您已经绑定过邀请码了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(paste.isShowing());
    }

    @Test
    public void aLaterVisitShowsThePictureAndGuidesToThePasteMenu() throws Exception {
        MainActivity main = loggedIn("13970000003");
        // The first visit is opened and closed so that the next visit counts as a later one.
        Start.openInvites(main).finish();
        Start.drawer(main, R.id.nav_recommond);
        Activity invite = Host.next(main);
        assertTrue(invite.findViewById(R.id.rl_recommond_parent).isShown());
        // The paste guide appears only after a delay, so the clock is advanced a full second
        // before its hint is looked for.
        Host.idleFor(1000);
        assertTrue(Host.texts(invite).contains("收到好友的召集令？点这里粘贴，领取奖励"));
        ViewGroup decor = (ViewGroup) invite.getWindow().getDecorView();
        // The guide is taken to be the last child added to the decor view. Clicking it removes the
        // hint, opens the toolbar overflow menu that holds the paste action, and stores the guide
        // as seen.
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        Host.idle();
        assertFalse(Host.texts(invite).contains("收到好友的召集令？点这里粘贴，领取奖励"));
        assertTrue(((Toolbar) invite.findViewById(R.id.toolbar)).isOverflowMenuShowing());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(invite).getInt("is_guide_paste_recommend", 0));
    }

    @Test
    public void bonusHistoryListsReferralRewardsAndPagesToTheEnd() throws Exception {
        MainActivity main = loggedIn("13970000011");
        String code = main.userInfo.getRecommendId();
        // Twelve new accounts, phones ending 120 to 131, bind this courier's code directly through
        // the backend, giving twelve referral rewards.
        for (int i = 0; i < 12; i++) {
            JsonObject param = new JsonObject();
            param.addProperty("code", code);
            request("userService&bindReferralCode", param, session("139700001" + (20 + i)));
        }
        Activity invite = Start.openInvites(main);
        shadowOf(invite).clickMenuItem(R.id.action_recommond_history);
        Activity bonus = Host.next(invite);
        RecyclerView list = bonus.findViewById(R.id.recyclerBonus);
        // The history shows 10 rows per page, so the first page stops at 10 of the 12.
        Host.await(() -> list.getAdapter().getItemCount() == 10);
        // Newest first: row 0 is the last account bound, whose phone ends 0131, and each referral
        // adds ten free messages.
        assertEquals("邀请好友奖励（用户0131）", rowText(list, 0, R.id.tv_bill_title));
        assertEquals("免费短信：+10 条", rowText(list, 0, R.id.tv_bill_money));

        // a failed next page is asked for again
        server.failNext("userFreeService&queryUserFreeRecord");
        list.scrollToPosition(9);
        Host.await(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // After the retry, the second page brings the remaining 2 rows: 10 + 2 = 12.
        Start.retryLoadMore(list);
        Host.await(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        // Scrolling to the end again must not fetch a third page. The count stays 12, and the last
        // row is the first account bound, ending 0120.
        Host.idleFor(500);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("邀请好友奖励（用户0120）", rowText(list, 11, R.id.tv_bill_title));
    }

    /**
     * RecyclerView only creates holders for laid-out positions, so the row is scrolled into view
     * and its holder awaited before reading.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        Host.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id))
                .getText().toString();
    }

    @Test
    public void rewardsAreClaimedOnceAndPointsTradedForMessages() throws Exception {
        MainActivity main = loggedIn("13970000031");
        Start.drawer(main, R.id.nav_sign_in);
        // Signing in from the drawer earns 5 points, which the second reward row trades later.
        Host.await(() -> main.userInfo.getPoint() == 5);
        int free = main.userInfo.getSmsFree();
        Start.drawer(main, R.id.nav_reward);
        Activity rewards = Host.next(main);
        Host.await(() -> Start.rewardRow(rewards, 1) != null);

        // Row 0 adds 20 free messages and then disables its button, so it cannot be claimed twice.
        Start.tapRow(rewards, 0, R.id.btn_get_reward);
        Host.await(() -> main.userInfo.getSmsFree() == free + 20);
        Host.await(() -> !Start.rewardRow(rewards, 0).findViewById(R.id.btn_get_reward).isEnabled());

        // Row 1 trades points at five per message: 5 points give exactly 1 message, free + 21 in
        // all, and leave 0 points.
        Start.tapRow(rewards, 1, R.id.btn_get_reward);
        Host.await(() -> main.userInfo.getSmsFree() == free + 21);
        assertEquals(0, main.userInfo.getPoint());
        Host.await(() -> !Start.rewardRow(rewards, 1).findViewById(R.id.btn_get_reward).isEnabled());

        Start.tapRow(rewards, 1, R.id.tv_reward_rule);
        assertTrue(Start.dialogShowing("每5积分兑换1条免费短信，一次兑换全部可兑换的积分。"));
    }

    @Test
    public void aRewardPushShowsItsNotificationWhichOpensTheRewardsAndReloadsThem() throws Exception {
        MainActivity main = loggedIn("13970000041");
        Notification notification = Start.pushReward("福利来了", "新活动上线");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification must sit on a channel the app has registered with the
        // NotificationManager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("福利来了", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("新活动上线", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent is read from the PendingIntent's shadow and used to start
        // RewardActivity, as a tap on the notification would.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RewardActivity.class.getName(), intent.getComponent().getClassName());
        Activity rewards = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
        Host.await(() -> Start.rewardRow(rewards, 1) != null);
        assertEquals("新用户注册奖励", ((TextView) Start.rewardRow(rewards, 0).findViewById(R.id.tv_reward_desc))
                .getText().toString());

        // points earned meanwhile (signing in) show in the open list on the next push
        assertFalse(Start.rewardRow(rewards, 1).findViewById(R.id.btn_get_reward).isEnabled());
        Start.drawer(main, R.id.nav_sign_in);
        Host.await(() -> main.userInfo.getPoint() == 5);
        Start.pushReward("福利来了", "积分可兑换短信");
        // The second push reaches the already open RewardActivity. It reloads the list, now sees
        // the 5 points, and enables the exchange row.
        Host.await(() -> Start.rewardRow(rewards, 1).findViewById(R.id.btn_get_reward).isEnabled());
    }

    /** Registers and logs in an account at the server stand-in directly; its session. */
    private String session(String phone) throws IOException {
        JsonObject param = new JsonObject();
        param.addProperty("phone", phone);
        request("userService&sendRegisterCode", param, null);
        // The same param object grows through the steps, so register and phoneLogin receive phone,
        // code and password together.
        param.addProperty("code", server.lastCode(phone));
        param.addProperty("password", "pw");
        request("userService&register", param, null);
        return post("/front/user/phoneLogin", "userService&phoneLogin", param, null).get("SID").getAsString();
    }

    private JsonObject request(String moduleMethod, JsonObject param, String session) throws IOException {
        return post("/front/handle/request", moduleMethod, param, session);
    }

    /**
     * Splits a "module&method" string into separate module and method fields next to param in the
     * JSON body. A session, when given, is appended to the path as ;jsessionid=.
     */
    private JsonObject post(String path, String moduleMethod, JsonObject param, String session) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("module", moduleMethod.split("&")[0]);
        body.addProperty("method", moduleMethod.split("&")[1]);
        body.add("param", param);
        URL url = new URL("http://127.0.0.1:" + server.port() + path + (session == null ? "" : ";jsessionid=" + session));
        // Proxy.NO_PROXY sends the connection straight to the loopback port rather than through
        // any system proxy.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Any reply code other than "200" fails the test with the whole reply as its message;
            // otherwise only the result object is returned.
            assertEquals(reply.toString(), "200", reply.get("code").getAsString());
            return reply.getAsJsonObject("result");
        }
    }
}
