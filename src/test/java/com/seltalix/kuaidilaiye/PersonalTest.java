/*
 * Covers the personal tab and the balance screen, and holds helpers that BillTest shares. loggedIn
 * registers a courier and opens the personal tab, keeping the screen in the static main. order
 * creates a recharge order through the app's own Retrofit client and returns its record id, which
 * the server's money.paid then marks paid. The balance is expected to refresh on the tab through a
 * pull-down and on the balance screen through onRefresh.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;
import com.seltalix.kuaidilaiye.mvp.personal.PersonalFragment;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The personal tab and the balance screen. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    /**
     * Holds the screen from the latest loggedIn call and is overwritten by each one; it is static,
     * so it outlives a single test instance.
     */
    static MainActivity main;

    private final BackendServer server = Host.server();

    /** A new main screen with a newly registered user logged in. */
    static MainActivity loggedIn(BackendServer server, String phone) throws Exception {
        // Start.courier registers the phone and logs it in before the tab is selected.
        main = Start.courier(server, phone);
        Start.tab(main, R.id.navigation_personal);
        return main;
    }

    /** Creates a recharge order for the logged-in user through the app's own request classes. */
    static int order(double amount) {
        // Way 1 is the order type used for every recharge here, and the amount is sent as given.
        JsonObject param = new JsonObject();
        param.addProperty("amount", amount);
        param.addProperty("way", 1);
        // blockingFirst waits on the calling thread for the reply, and the order's id is read from
        // the recordId field of its result.
        return RetrofitClient.getRetrofit().create(ApiService.class)
                .userPay(RetrofitClient.jsonBody(RequestBuilder.buildRequest("payService&userPay", param)))
                .blockingFirst().getResult().get("recordId").getAsInt();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutTheTabAsksToLogIn() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        // The negative button dismisses the login prompt, so the tab opens logged out.
        Start.button(DialogInterface.BUTTON_NEGATIVE);
        Start.tab(main, R.id.navigation_personal);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof PersonalFragment);
        assertTrue(main.findViewById(R.id.rl_personal_advise_login).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.rl_personal_info_parent).getVisibility());

        Host.click(main, R.id.btn_go_login);
        assertEquals("LoginRegisterActivity", Host.next(main).getClass().getSimpleName());
    }

    @Test
    public void theTabShowsTheUserAndTheBalanceRefreshes() throws Exception {
        MainActivity main = loggedIn(server, "13930000011");
        assertTrue(main.findViewById(R.id.rl_personal_info_parent).isShown());
        // A new user's nickname ends in the last four digits of the phone (13930000011 gives
        // "用户0011"), and the user starts with no balance, 10 free SMS and no points.
        assertEquals("用户0011", text(main, R.id.tv_personal_nick_name));
        assertEquals("0.0 元", text(main, R.id.tv_total_money));
        assertEquals("10条", text(main, R.id.tv_free_sms));
        assertEquals("0分", text(main, R.id.tv_jifen));

        // pulled down, the tab asks the server again and folds the refresh back
        server.money.paid(order(10));
        View refresh = main.findViewById(R.id.refreshLayout);
        Start.pullDown(refresh);
        Host.await(() -> "10.0 元".equals(text(main, R.id.tv_total_money)));
        // A translation of 0 shows the pulled content has been moved back into place after the
        // refresh.
        assertEquals(0, Host.first(refresh, android.widget.ScrollView.class).getTranslationY(), 0);

        Host.click(main, R.id.ll_balance);
        Activity balance = Host.next(main);
        assertEquals("10.0", text(balance, R.id.tv_balance_num));
        // Each yuan buys 20 SMS: 10.0 gives 200 here, and 30.0 gives 600 below.
        assertEquals("折合短信可发送：200 条", text(balance, R.id.tv_caluate_count));

        server.money.paid(order(20));
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) balance).onRefresh();
        Host.await(() -> "30.0".equals(text(balance, R.id.tv_balance_num)));
        assertEquals("折合短信可发送：600 条", text(balance, R.id.tv_caluate_count));
        assertEquals("30.0 元", text(main, R.id.tv_total_money));
    }
}
