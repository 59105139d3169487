/*
 * Covers two screens reached from the discovery tab. The customer manager's toolbar search expands
 * a SearchView and hides the add-order action. The WeChat notify screen writes the pick-up site
 * and phone into the stored UserInfo, and a later dispatchCommand(0) on the main screen loads a
 * fresh userInfo that carries both.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import backend.BackendServer;

import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.discovery.customer.CustomerManagerActivity;
import com.seltalix.kuaidilaiye.mvp.discovery.notification.WechatNotifyActivity;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private final BackendServer server = Host.server();

    @Test
    public void theCustomerScreenSearchesFromItsToolbar() {
        Activity customers = Robolectric.buildActivity(CustomerManagerActivity.class).setup().get();
        Toolbar toolbar = customers.findViewById(R.id.toolbar);
        // Opening search must hide the add-order item, so the toolbar has room for the expanded
        // view.
        shadowOf(customers).clickMenuItem(R.id.action_search);
        assertFalse(toolbar.getMenu().findItem(R.id.action_add_order).isVisible());
        // The SearchView is found as the first one under the toolbar, the action view the menu
        // click expanded.
        SearchView search = Host.first(toolbar, SearchView.class);
        search.setIconified(false);
        search.setQuery("张三", false);
        // Runs the queued main-looper work before the query is read back from the SearchView's own
        // text field.
        Host.idle();
        assertEquals("张三", ((TextView) customers.findViewById(R.id.search_src_text)).getText().toString());
    }

    @Test
    public void thePickUpAddressAndPhoneAreSavedToTheUser() throws Exception {
        // A logged-in courier is needed so that UserInfo exists for the notify screen to update.
        MainActivity main = Start.courier(server, "13940000005");

        Activity wechat = Robolectric.buildActivity(WechatNotifyActivity.class).setup().get();
        // A new user has no pick-up site, so the prompt text shows.
        assertEquals("请填写取件地址", ((TextView) wechat.findViewById(R.id.tv_pick_address)).getText().toString());
        Start.editPickInfo(wechat, R.id.ll_pick_address, "北门菜鸟驿站");
        Start.editPickInfo(wechat, R.id.ll_pick_phone, "13912340005");
        assertEquals("北门菜鸟驿站", UserInfo.getUserInfo(wechat).getPickUpSite());
        assertEquals("13912340005", UserInfo.getUserInfo(wechat).getMobile());

        // The await compares references, because dispatchCommand(0) is expected to replace
        // userInfo with a new object rather than change the old one.
        Object before = main.userInfo;
        main.dispatchCommand(0);
        Host.await(() -> main.userInfo != before);
        assertEquals("北门菜鸟驿站", main.userInfo.getPickUpSite());
        assertEquals("13912340005", main.userInfo.getMobile());
    }
}
