package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import com.seltalix.kuaidilaiye.data.entity.SectionSmsRecord;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private final BackendServer server = Host.server();

    /** A courier logged in on the main screen, with count records sent today (ids oldest first). */
    static MainActivity courier(BackendServer server, String phone, int count) throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        Activity login = Start.openLogin(main);
        Start.register(login, server, phone, "pw" + phone);
        Start.logIn(login, phone, "pw" + phone);
        Host.await(() -> main.userInfo != null && phone.equals(main.userInfo.getPhone()));
        Start.payIn(server, phone, 10);
        Start.send("您的快递到了", Start.phones(phone.substring(0, 5), count));
        Start.refreshRecords(main);
        return main;
    }

    static List<SectionSmsRecord> rows(Activity activity) {
        return Start.rows(activity, R.id.recyclerSmsRecord);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRecordsByDayPagesOnAndFilters() throws Exception {
        MainActivity main = courier(server, "13971000001", 12);
        List<Integer> ids = server.records.ids("13971000001");
        assertEquals(11, rows(main).size());
        assertEquals("今天", rows(main).get(0).header);
        assertEquals(ids.get(11).intValue(), rows(main).get(1).t.getId());
        Start.scrollToEnd(main.findViewById(R.id.recyclerSmsRecord));
        Host.await(() -> rows(main).size() == 13);
        assertEquals("12", text(main, R.id.tv_today_total_count));

        server.records.report(ids.get(0), 1, "");
        server.records.report(ids.get(1), 2, "空号");
        server.records.customerReply(ids.get(2), "晚上来取");
        Start.refreshRecords(main);
        assertEquals("10", text(main, R.id.tv_today_sending_count));
        assertEquals("1", text(main, R.id.tv_today_recived_count));
        assertEquals("1", text(main, R.id.tv_today_fail_count));
        assertEquals("1", text(main, R.id.tv_today_reply_count));

        // a counter filters today's records by its status, tapped again it shows all
        Host.click(main, R.id.ll_today_fail);
        Host.await(() -> rows(main).size() == 2);
        assertEquals("失败：空号", ((TextView) Start.rowView(main, R.id.recyclerSmsRecord, 1, R.id.tv_sms_status)).getText().toString());
        Host.click(main, R.id.ll_today_reply);
        Host.await(() -> rows(main).size() == 2 && rows(main).get(1).t.getId() == ids.get(2));
        assertEquals(1, rows(main).get(1).t.getContentType());
        Host.click(main, R.id.ll_today_reply);
        Host.await(() -> rows(main).size() == 11);

        // the popup: the last three days, received
        Host.click(main, R.id.tv_select_desc);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        android.view.ViewGroup times = popup.getContentView().findViewById(R.id.flow_sms_time);
        android.view.ViewGroup states = popup.getContentView().findViewById(R.id.flow_sms_status);
        times.getChildAt(3).performClick();
        states.getChildAt(2).performClick();
        popup.getContentView().findViewById(R.id.tv_select_complete).performClick();
        Host.idleFor(1000);
        Host.await(() -> rows(main).size() == 2 && rows(main).get(1).t.getId() == ids.get(0));
        assertTrue(!popup.isShowing());
    }
}
