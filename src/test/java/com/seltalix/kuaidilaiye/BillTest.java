/*
 * Drives the bill list screen against the in-process backend. It logs a courier in, creates twelve
 * recharge orders of 10 to 120 and marks three of them paid, then opens the bills screen from the
 * personal tab. It checks the newest-first first page, a failed next page that is retried, the end
 * of paging, and the type spinner narrowing the list down to the empty view.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import backend.BackendServer;

import com.seltalix.kuaidilaiye.data.entity.Bill;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;
import com.seltalix.kuaidilaiye.mvp.personal.balance.BillAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The bill list: filters, paging, the empty view. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {

    /**
     * Each test gets its own server handle; the orders made through PersonalTest.order and the
     * payments marked here both go to it.
     */
    private final BackendServer server = Host.server();

    /**
     * The cast chain assumes recyclerBill always holds a BillAdapter; the returned list is the
     * adapter's live data, so every call sees the rows loaded so far.
     */
    private static List<Bill> rows(Activity bills) {
        return ((BillAdapter) ((RecyclerView) bills.findViewById(R.id.recyclerBill)).getAdapter()).getData();
    }

    private static void scrollToEnd(Activity bills) {
        Start.scrollToEnd(bills.findViewById(R.id.recyclerBill));
    }

    @Test
    public void listsEachFilterAndPagesOnToTheEnd() throws Exception {
        MainActivity main = PersonalTest.loggedIn(server, "13930000021");
        // first keeps the record id of the 10 order; first + 5 and first + 11 stand for the 60 and
        // 120 orders only if the server numbers these records one after another.
        int first = 0;
        for (int i = 1; i <= 12; i++) {
            int order = PersonalTest.order(i * 10);
            if (i == 1) {
                first = order;
            }
        }
        server.money.paid(first);
        server.money.paid(first + 5);
        server.money.paid(first + 11);

        Host.click(main, R.id.ll_bill);
        Activity bills = Host.next(main);
        // The first page holds ten rows, so four of the fourteen rows are left for the next page.
        Host.await(() -> rows(bills).size() == 10);
        // newest first: the awards of the 120 and 60 orders, then the orders
        assertEquals("充值赠送", rows(bills).get(0).getWayDesc());
        assertEquals(15.0, rows(bills).get(0).getAmount(), 0);
        // The balance is the three paid orders plus their awards: 10 + 60 + 120 + 15 + 5 = 210.
        assertEquals(210.0, rows(bills).get(0).getBalance(), 0);
        assertEquals(5.0, rows(bills).get(1).getAmount(), 0);
        assertEquals("支付宝充值", rows(bills).get(2).getWayDesc());
        assertEquals(120.0, rows(bills).get(2).getAmount(), 0);
        assertEquals("支付宝充值（未支付）", rows(bills).get(3).getWayDesc());
        assertTrue(Host.texts(bills).contains("+ 15.0"));

        // a failed next page is asked for again
        server.failNext("moneyService&queryMoneyRecord");
        scrollToEnd(bills);
        Host.await(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, rows(bills).size());
        Start.retryLoadMore(bills.findViewById(R.id.recyclerBill));
        // Fourteen rows are the twelve orders plus the two awards.
        Host.await(() -> rows(bills).size() == 14);
        scrollToEnd(bills);
        // After the last page, a further scroll must load nothing; the one-second idle gives any
        // such request time to land before the count is checked.
        Host.idleFor(1000);
        assertEquals(14, rows(bills).size());

        Spinner spinner = bills.findViewById(R.id.spinner_bill_type);
        // Spinner index 2 keeps only rows whose way is 1, which is five of the fourteen; index 1
        // leaves none, so the empty view replaces the list.
        spinner.setSelection(2);
        Host.await(() -> rows(bills).size() == 5);
        for (Bill bill : rows(bills)) {
            assertEquals(1, bill.getWay());
        }
        assertEquals(View.VISIBLE, bills.findViewById(R.id.recyclerBill).getVisibility());

        spinner.setSelection(1);
        Host.await(() -> bills.findViewById(R.id.billrecord_emptyView).isShown());
        assertTrue(Host.texts(bills).contains("暂无账单记录"));
    }
}
