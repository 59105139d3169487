/*
 * Covers recharging from the balance screen: the promotions and the price notice, an Alipay order
 * that the pay SDK leaves unpaid, a WeChat order that is polled after a cancel, and settling an
 * order through the server. The recharge helper logs in and walks main, balance, then recharge. It
 * waits until the promotion notice is shown, because the promotions arrive from the server after
 * the screen opens. Payment status lives in server.money. The tests read orders there and call
 * paid() themselves, so the app never settles an order on its own.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.seltalix.kuaidilaiye.data.entity.MessageEvent;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recharging: the promotions, the order, the pay SDKs that answer unpaid, and a paid order. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private final BackendServer server = Host.server();

    /** Logs phone in on a new main screen and opens balance, then recharge. */
    private Activity recharge(String phone) throws Exception {
        MainActivity main = PersonalTest.loggedIn(server, phone);
        Host.click(main, R.id.ll_balance);
        Activity balance = Host.next(main);
        Host.click(balance, R.id.rl_go_recharge);
        Activity recharge = Host.next(balance);
        Host.await(() -> recharge.findViewById(R.id.ll_price_notice_parent).isShown());
        return recharge;
    }

    /**
     * Types an amount and returns the notice as the screen recomputes it on each edit; non-numeric
     * input leaves it empty.
     */
    private static String notice(Activity recharge, String amount) {
        Host.type(recharge, R.id.et_input_money, amount);
        return ((TextView) recharge.findViewById(R.id.tv_price_notice)).getText().toString();
    }

    @Test
    public void anAlipayRechargeEndsUnpaidAndATestPaymentSettlesIt() throws Exception {
        Activity recharge = recharge("13930000001");
        assertTrue(Host.texts(recharge).contains("充100送15"));
        // With the promotions loaded, the link to the recommend screen is shown; the last test
        // follows it.
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.tv_go_recommend).getVisibility());

        Host.type(recharge, R.id.et_input_money, "100");
        Host.click(recharge, R.id.btn_recharge_next);
        Host.await(() -> "支付未完成，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        // The order is found on the server by phone; status 0 means it is still unpaid after the
        // SDK's answer.
        Integer order = server.money.lastOrder("13930000001");
        assertNotNull(order);
        assertEquals(0, server.money.status(order));

        // Only the test's own call pays; the WeChat callback's event then has the app ask again.
        server.money.paid(order);
        EventBus.getDefault().post(new MessageEvent(13, ""));
        Host.await(() -> Start.dialogShowing("支付成功！本次充值：100.0元"));
        Start.button(DialogInterface.BUTTON_POSITIVE);
        recharge.onBackPressed();
        MainActivity main = PersonalTest.main;
        // The promotion adds to the balance: 100 paid plus 15 for the 100 tier gives 115.
        Host.await(() -> main.userInfo.getMoney() == 115.0);
    }

    @Test
    public void aWechatRechargeCancelledInWechatIsPolledAndStaysUnpaid() throws Exception {
        Activity recharge = recharge("13930000002");
        Host.click(recharge, R.id.rl_recharge_weixin);
        // Choosing WeChat stores pay way 2 under a key that carries the user's id; 1 is returned
        // only when nothing is stored.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(recharge)
                .getInt("recharge_way_prefs_" + PersonalTest.main.userInfo.getId(), 1));

        Host.type(recharge, R.id.et_input_money, "50");
        Host.click(recharge, R.id.btn_recharge_next);
        // the order made, the app hands it to WeChat
        Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Host.wechatPayCancelled();
        assertTrue(Host.texts(recharge).contains("正在查询支付结果..."));
        // the order unpaid, the screen asks three more times, three seconds apart, then gives up
        Host.await(() -> {
            // Each poll advances the clock one second, so the three retries, three seconds apart,
            // all pass within the await.
            Host.idleFor(1000);
            return "支付结果未知，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
        });
        // Once the screen gives up, the order is still unpaid on the server and the querying text
        // is gone.
        assertEquals(0, server.money.status(server.money.lastOrder("13930000002")));
        assertFalse(Host.texts(recharge).contains("正在查询支付结果..."));
    }

    @Test
    public void thePriceNoticeCountsTheHighestPromotionReached() throws Exception {
        Activity recharge = recharge("13930000003");
        // price 0.05 a message; below 50 no promotion
        assertEquals("可得金额30元，折合5分/条", notice(recharge, "30"));
        // 50 + 5: 0.05 * 50 / 55 = 0.04545
        assertEquals("可得金额55元，折合4.55分/条", notice(recharge, "50"));
        // 199 reaches the 100 tier only: 0.05 * 199 / 214
        assertEquals("可得金额214元，折合4.65分/条", notice(recharge, "199"));
        // 200 + 40: 0.05 * 200 / 240 = 0.041667
        assertEquals("可得金额240元，折合4.17分/条", notice(recharge, "200"));
        assertEquals("", notice(recharge, "abc"));

        Host.click(recharge, R.id.tv_go_recommend);
        assertEquals("RecommondActivity", Host.next(recharge).getClass().getSimpleName());
    }
}
