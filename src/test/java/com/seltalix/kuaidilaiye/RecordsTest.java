/*
 * Exercises the SMS record screens against the backend: the day-grouped list with paging, counters
 * and filters, pick-up and sign marks, waybill photos, drafts, search, the conversation screen and
 * the first-start guide. The courier helper logs a phone in, funds it through a settled recharge
 * order, sends count messages and refreshes the list, so rows(main) starts with a day header
 * followed by the newest records. Rows are SectionSmsRecord entries in which headers take a
 * position, so n records show as n rows plus one header per day. Several tests swap in recording
 * presenters, Asked and an anonymous search presenter, to check the exact arguments the screens
 * pass down without the server.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonObject;

import com.seltalix.kuaidilaiye.component.swipeitem.SwipeItemLayout;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SectionSmsRecord;
import com.seltalix.kuaidilaiye.data.realm.ApiClientFactory;
import com.seltalix.kuaidilaiye.data.realm.DraftBoxRepository;
import com.seltalix.kuaidilaiye.data.realm.SmsModelRepository;
import com.seltalix.kuaidilaiye.data.source.CompanyRepository;
import com.seltalix.kuaidilaiye.data.source.DraftRepository;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;
import com.seltalix.kuaidilaiye.mvp.sms.record.SmsRecordContract;
import com.seltalix.kuaidilaiye.mvp.sms.record.SmsRecordFragment;
import com.seltalix.kuaidilaiye.mvp.sms.search.SmsSearchActivity;
import com.seltalix.kuaidilaiye.mvp.sms.search.SmsSearchContract;
import com.seltalix.kuaidilaiye.mvp.sms.search.SmsSearchFragment;
import com.seltalix.kuaidilaiye.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.parceler.Parcels;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * Each test logs in with its own phone, so its records and drafts stay apart on the server.
     */
    private final BackendServer server = Host.server();

    /** A courier logged in on the main screen, with count records sent today (ids oldest first). */
    static MainActivity courier(BackendServer server, String phone, int count) throws Exception {
        MainActivity main = Start.courier(server, phone);
        // money for the sends: a recharge order that only this test's own call settles
        server.money.paid(PersonalTest.order(10));
        // Sends one text to count generated numbers that share the first five digits of the
        // courier's phone; the refresh then loads the first page.
        Start.send("请到东门驿站取件", Start.phones(phone.substring(0, 5), count));
        Start.refreshRecords(main);
        return main;
    }

    /**
     * The section rows of the main screen's record list, headers included.
     */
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
        // 12 records give only 11 rows: the first page holds 10 records under one header, and row
        // 1 is the newest record.
        assertEquals(11, rows(main).size());
        assertEquals("今天", rows(main).get(0).header);
        assertEquals(ids.get(11).intValue(), rows(main).get(1).t.getId());
        Start.scrollToEnd(main.findViewById(R.id.recyclerSmsRecord));
        // Scrolling to the end loads the second page: 12 records plus the header make 13 rows.
        Host.await(() -> rows(main).size() == 13);
        assertEquals("12", text(main, R.id.tv_today_total_count));

        // Status 1 marks a record received, status 2 marks it failed with a reason, and a customer
        // reply marks a third; of the 12, 10 remain sending after the refresh.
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
        // The failure reason is shown after the status label on the filtered row.
        assertEquals("失败：空号", ((TextView) Start.rowView(main, R.id.recyclerSmsRecord, 1, R.id.tv_sms_status)).getText().toString());
        Host.click(main, R.id.ll_today_reply);
        // Tapping another counter switches the filter straight to it, leaving the header and the
        // replied record.
        Host.await(() -> rows(main).size() == 2 && rows(main).get(1).t.getId() == ids.get(2));
        assertEquals(1, rows(main).get(1).t.getContentType());
        Host.click(main, R.id.ll_today_reply);
        // Tapped a second time, the reply counter clears the filter, back to the 10-record first
        // page plus its header.
        Host.await(() -> rows(main).size() == 11);

        // the popup: the last three days, received
        Host.click(main, R.id.tv_select_desc);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        android.view.ViewGroup times = popup.getContentView().findViewById(R.id.flow_sms_time);
        android.view.ViewGroup states = popup.getContentView().findViewById(R.id.flow_sms_status);
        // Time option 3 starts the range at the start of the day two days back, and status option
        // 2 asks for status 1, as theFilterSendsTheBoundsOfEachOption pins down; only the received
        // record matches.
        times.getChildAt(3).performClick();
        states.getChildAt(2).performClick();
        popup.getContentView().findViewById(R.id.tv_select_complete).performClick();
        // Idles a second so the query sent on completing the popup has time to return.
        Host.idleFor(1000);
        Host.await(() -> rows(main).size() == 2 && rows(main).get(1).t.getId() == ids.get(0));
        assertTrue(!popup.isShowing());
    }

    @Test
    public void aPageThatFailedLoadsWhenAskedAgain() throws Exception {
        MainActivity main = courier(server, "13971000081", 12);
        RecyclerView list = main.findViewById(R.id.recyclerSmsRecord);
        // failNext makes the server's next answer for that service a failure, which the app shows
        // as a busy-server toast while the rows loaded so far stay.
        server.failNext("smsService&querySmsSession");
        Start.scrollToEnd(list);
        Host.await(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Asking the footer to load again repeats the same page request, which now succeeds and
        // brings all 12 records.
        Start.retryLoadMore(list);
        Host.await(() -> rows(main).size() == 13);
    }

    @Test
    public void marksPickedUpUndoesItAndSignsFor() throws Exception {
        MainActivity main = courier(server, "13971000011", 2);
        int id = rows(main).get(1).t.getId();
        // Tapping the avatar of an unpicked record marks it picked up (pickStatus 1), both in the
        // row and on the server.
        Start.rowView(main, R.id.recyclerSmsRecord, 1, R.id.rl_avater).performClick();
        Host.await(() -> rows(main).get(1).t.getPickStatus() == 1);
        assertEquals("已取件", text(Start.rowView(main, R.id.recyclerSmsRecord, 1, R.id.tv_pick_status)));
        assertEquals(1, pickStatus("13971000011", id));

        // picked up already: the avatar asks before it takes the mark back
        Start.rowView(main, R.id.recyclerSmsRecord, 1, R.id.rl_avater).performClick();
        assertTrue(Start.dialogShowing("该包裹已标记为已取件，确定再标记成未取件？"));
        Start.button(DialogInterface.BUTTON_POSITIVE);
        Host.await(() -> rows(main).get(1).t.getPickStatus() == 0);

        // the swipe menu's left item signs for it, and then offers to take that back
        SwipeItemLayout row = (SwipeItemLayout) Start.rowView(main, R.id.recyclerSmsRecord, 1, R.id.sms_list_swipe);
        // A positive swipe of 300 opens the left menu; the negative swipe used for the waybill
        // photo opens the right one.
        Start.swipeRow(row, 300);
        assertTrue(row.isOpen());
        row.findViewById(R.id.left_menu_signed).performClick();
        // pickStatus 2 is signed-for: the row shows the signed tag, the menu item flips to undoing
        // the signature, and the swipe row closes.
        Host.await(() -> rows(main).get(1).t.getPickStatus() == 2);
        assertEquals(2, pickStatus("13971000011", id));
        assertEquals(View.VISIBLE, Start.rowView(main, R.id.recyclerSmsRecord, 1, R.id.tlv_signed).getVisibility());
        assertEquals("取消代签", text(Start.rowView(main, R.id.recyclerSmsRecord, 1, R.id.left_menu_signed)));
        assertTrue(!row.isOpen());
    }

    /**
     * Reads a record's pickStatus straight from the server's sent list by id; get() throws if the
     * id is missing, which fails the test.
     */
    static int pickStatus(String phone, int id) {
        return Host.server().sms.sent(phone).stream().filter(r -> r.get("id").getAsInt() == id)
                .findFirst().get().get("pickStatus").getAsInt();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void takesAWaybillPhotoUploadsItAndPreviewsIt() throws Exception {
        MainActivity main = courier(server, "13971000021", 2);
        int id = rows(main).get(1).t.getId();
        // The photo action needs storage and camera, so both are granted before the menu is
        // opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SwipeItemLayout row = (SwipeItemLayout) Start.rowView(main, R.id.recyclerSmsRecord, 1, R.id.sms_list_swipe);
        Start.swipeRow(row, -300);
        assertEquals("拍运单", text(row.findViewById(R.id.right_menu_picture)));
        row.findViewById(R.id.right_menu_picture).performClick();

        // the camera writes its photo where it was asked to
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is expected to save to the EXTRA_OUTPUT URI the app passed, so the test
        // writes the image there itself and then returns an empty OK result, as a camera does when
        // it saves to EXTRA_OUTPUT.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] png = Start.png(0x1E88E5);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(png);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The upload finishes asynchronously; the row's image URL is set once the server has
        // stored the file, and the server's record holds the same URL.
        Host.await(() -> !TextUtils.isEmpty(rows(main).get(1).t.getImageUrl()));
        String url = rows(main).get(1).t.getImageUrl();
        assertTrue(url, url.startsWith("https://app.example/files/user-waybill/pic_waybill_" + id));
        assertEquals(url, Host.server().sms.sent("13971000021").stream().filter(r -> r.get("id").getAsInt() == id)
                .findFirst().get().get("imageUrl").getAsString());
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
        // The toast follows the upload; advancing a second lets it show.
        Host.idleFor(1000);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("重拍运单", text(Start.rowView(main, R.id.recyclerSmsRecord, 1, R.id.right_menu_picture)));

        // The preview opens as a dialog, recognised here by the ViewPager inside it.
        Start.rowView(main, R.id.recyclerSmsRecord, 1, R.id.iv_waybill_picture).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Host.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewPager.class) != null);
    }

    @Test
    public void forwardsSelectedRecordsAsADraftAndKeepsTheDrafts() throws Exception {
        MainActivity main = courier(server, "13971000031", 3);
        // A long click enters select mode with that one record chosen; Host.idle lets the mode's
        // UI changes apply.
        Start.rowView(main, R.id.recyclerSmsRecord, 1, R.id.rl_sms_list_item).performLongClick();
        Host.idle();
        assertEquals("已选择 1 项", text(main, R.id.tv_select_mode_notice));
        assertEquals("编辑模式", main.getToolbar().getTitle().toString());
        assertEquals(View.GONE, main.findViewById(R.id.bottomNavigationView).getVisibility());
        // the day's header selects the whole day
        Start.rowView(main, R.id.recyclerSmsRecord, 0, R.id.cb_sms_record_header).performClick();
        assertEquals("已选择 3 项", text(main, R.id.tv_select_mode_notice));

        // Batch output leaves select mode, restoring the navigation, and opens the editor with the
        // selected records wrapped in a DraftBox parcel.
        shadowOf(main).clickMenuItem(R.id.action_menu_batch_output);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomNavigationView).getVisibility());
        Activity editor = Host.next(main);
        DraftBox forwarded = Parcels.unwrap(editor.getIntent().getParcelableExtra("RESULT_DRAFT_IN"));
        assertEquals(3, forwarded.getList().size());
        assertEquals("139-7100-0002", forwarded.getList().get(0).getMobileFormat());
        assertEquals("K3", forwarded.getList().get(0).getCode());
        // the text comes back without the code and its label
        assertEquals("请到东门驿站取件", text(editor, R.id.et_edit_sms));
        // back from the editor the draft is kept and the drafts are shown
        editor.onBackPressed();
        // Start.returnResult hands the editor's result back to the main screen, which keeps the
        // draft and switches to the draft list.
        Start.returnResult(editor, main);
        Host.await(() -> Start.rows(main, R.id.recyclerSmsDraft).size() == 1);
        assertTrue(main.findViewById(R.id.fl_sms_draft).isShown());

        // A second draft is written straight into the repository; the tab is switched away and
        // back so the list reloads and picks it up.
        DraftBox older = new DraftBox();
        older.setId("older-draft");
        older.setOwerphone("13971000031");
        older.setCtime("2019-05-01 08:30:00");
        older.setContent("旧草稿");
        older.setList(forwarded.getList());
        DraftBoxRepository.getInstance().saveDraftBox(older);
        ((TabLayout) main.findViewById(R.id.tab_sms_type)).getTabAt(0).select();
        ((TabLayout) main.findViewById(R.id.tab_sms_type)).getTabAt(1).select();
        Host.await(() -> Start.rows(main, R.id.recyclerSmsDraft).size() == 2);
        // Drafts come newest first, so the older one sits at position 1, below the draft just
        // saved.
        assertEquals("旧草稿", text(Start.rowView(main, R.id.recyclerSmsDraft, 1, R.id.tv_draft_content)));

        // a draft opens in the editor
        Start.rowView(main, R.id.recyclerSmsDraft, 1, R.id.rl_sms_draft_item).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("older-draft", ((DraftBox) Parcels.unwrap(open.getParcelableExtra("RESULT_DRAFT_IN"))).getId());
        assertEquals(1, open.getIntExtra("DRAFT_CLICK_POSITION", -1));

        // swiped away, confirmed, then undone
        Start.swipe(main, R.id.recyclerSmsDraft, 1);
        assertTrue(Start.dialogShowing("确定删除该条草稿吗？"));
        Start.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, DraftBoxRepository.getInstance().getDraftBoxes("13971000031").blockingFirst().size());
        main.findViewById(R.id.snackbar_action).performClick();
        Host.await(() -> Start.rows(main, R.id.recyclerSmsDraft).size() == 2);

        // Clearing all drafts empties the repository for this owner and shows the empty-drafts
        // view.
        shadowOf(main).clickMenuItem(R.id.action_menu_delete_all_draft);
        assertTrue(Start.dialogShowing("确定清空所有草稿吗？"));
        Start.button(DialogInterface.BUTTON_POSITIVE);
        Host.await(() -> main.findViewById(R.id.ll_no_draft_parent).isShown());
        assertEquals(0, DraftBoxRepository.getInstance().getDraftBoxes("13971000031").blockingFirst().size());
    }

    @Test
    public void searchesInEachModeAndReportsAPickBack() throws Exception {
        MainActivity main = courier(server, "13971000041", 3);
        shadowOf(main).clickMenuItem(R.id.action_search);
        Activity search = Host.next(main);
        // the phone's last four digits, the code, the whole phone, the waybill's last four, words
        String[][] queries = {{"0001", "1"}, {"K3", "1"}, {"13971000002", "1"}, {"0000", "1"}, {"驿站", "3"}};
        int[] modes = {R.id.rb_query_mode1, R.id.rb_query_mode2, R.id.rb_query_mode3, R.id.rb_query_mode4, R.id.rb_query_mode5};
        for (int mode = 0; mode < modes.length; mode++) {
            ((RadioGroup) search.findViewById(R.id.rg_query_mode)).check(modes[mode]);
            ((SearchView) search.findViewById(R.id.searchView)).setQuery(queries[mode][0], true);
            int found = Integer.parseInt(queries[mode][1]);
            Host.await(() -> !ShadowDialog.getLatestDialog().isShowing()
                    && Start.rows(search, R.id.recycler_sms_search).size() == found + 1);
        }
        // The last mode used, index 4, is kept in preferences.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(search).getInt("key_search_pref", 0));
        // four characters or nothing in the last-four modes
        ((RadioGroup) search.findViewById(R.id.rg_query_mode)).check(R.id.rb_query_mode1);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("001", true);
        Host.idleFor(500);
        assertEquals(4, Start.rows(search, R.id.recycler_sms_search).size());

        // Marking a pick from the search results sets a result flag, and the main screen then
        // reloads its records.
        Start.rowView(search, R.id.recycler_sms_search, 1, R.id.rl_avater).performClick();
        Host.await(() -> Start.rows(search, R.id.recycler_sms_search).get(1).t.getPickStatus() == 1);
        search.onBackPressed();
        assertTrue(shadowOf(search).getResultIntent().getBooleanExtra("SIGN_STATE_CHANGE", false));
        Start.returnResult(search, main);
        Host.await(() -> rows(main).size() == 4 && rows(main).get(1).t.getPickStatus() == 1);
    }

    @Test
    public void opensAConversationRepliesAndDials() throws Exception {
        MainActivity main = courier(server, "13971000051", 2);
        int id = rows(main).get(1).t.getId();
        // A customer reply is added on the server, so the conversation holds two messages.
        server.records.customerReply(id, "放门卫吧");
        Start.refreshRecords(main);
        Start.rowView(main, R.id.recyclerSmsRecord, 1, R.id.rl_sms_list_item).performClick();
        Activity detail = Host.next(main);
        RecyclerView list = detail.findViewById(R.id.recycler_sms_detail);
        // the two messages and the footer
        Host.idleFor(300);
        Host.await(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(Host.texts(detail).contains("放门卫吧"));

        Host.type(detail, R.id.et_edit_sms_detail, "好的");
        // The counter shows the typed length: 2 for two characters.
        assertEquals("2", text(detail, R.id.tv_counter_sms_detail));
        Host.click(detail, R.id.iv_send_sms_detail);
        Host.idleFor(300);
        Host.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("", text(detail, R.id.et_edit_sms_detail));

        shadowOf(detail).clickMenuItem(R.id.action_tel_phone);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + rows(main).get(1).t.getMobile(), dial.getDataString());

        detail.onBackPressed();
        // Back on the main screen, the row shows the last message sent and no unread count.
        Start.returnResult(detail, main);
        assertEquals("好的", rows(main).get(1).t.getContent());
        assertEquals(0, rows(main).get(1).t.getUnread());
    }

    @Test
    public void theFirstStartRunsTheGuideAndALaterOneGoesStraightOn() throws Exception {
        Activity guide = Start.firstStart();
        assertEquals("OnboardingActivity", guide.getClass().getSimpleName());
        // The guide's push registration prints to standard out; the output is captured into log
        // and restored in finally even if the guide fails, so later tests print as usual.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        Activity main;
        try {
            main = Start.driveGuide(guide);
        } finally {
            System.setOut(out);
        }
        assertTrue(main instanceof MainActivity);
        assertTrue(guide.isFinishing());
        // allowed, the permissions register the device for push messages
        assertTrue(log.toString().contains("register success"));
        // Finishing the guide also fills local data: 20 SMS models for argument 1 and 14
        // companies.
        assertEquals(20, SmsModelRepository.getInstance().getSmsModels(1).blockingFirst().size());
        assertEquals(14, CompanyRepository.getInstance(ApiClientFactory.getInstance()).getCompanies().blockingFirst().size());
        List<String> shortcuts = new ArrayList<>();
        for (ShortcutInfo shortcut : main.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.add(shortcut.getId());
        }
        // The list is sorted so the check does not rely on the shortcut manager's order.
        Collections.sort(shortcuts);
        assertEquals(Arrays.asList("shortcut_add_package", "shortcut_search_sms", "shortcut_send_sms"), shortcuts);

        // On a later start the guide is already done, so the start screen finishes at once and
        // starts the main screen.
        Activity second = Start.firstStart();
        assertTrue(second.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupsRecordsByDayAndCountsEachDay() throws Exception {
        MainActivity main = courier(server, "13971000061", 6);
        // sent on earlier days: the server's records, oldest first
        List<JsonObject> sent = server.sms.sent("13971000061");
        // The server's sent objects are edited in place and the refresh reads them back, so the
        // oldest record moves to a fixed past day and the next two move to yesterday.
        String yesterday = DateUtils.formatDate(DateUtils.addDays(new Date(), -1), "yyyy-MM-dd");
        sent.get(0).addProperty("ctime", "2019-05-01 12:00:00");
        sent.get(1).addProperty("ctime", yesterday + " 09:00:00");
        sent.get(2).addProperty("ctime", yesterday + " 10:00:00");
        Start.refreshRecords(main);
        List<SectionSmsRecord> rows = rows(main);
        // Rows: today's header and 3 records (0 to 3), yesterday's header and 2 (4 to 6), the past
        // day's header and 1 (7 to 8), 9 in all.
        assertEquals(9, rows.size());
        assertEquals("今天", rows.get(0).header);
        assertEquals("昨天", rows.get(4).header);
        assertEquals("2019-05-01", rows.get(7).header);

        Start.rowView(main, R.id.recyclerSmsRecord, 1, R.id.rl_sms_list_item).performLongClick();
        // Group counts and positions are checked after the long click has turned select mode on;
        // row 6 belongs to the group whose header is row 4.
        assertEquals(3, rows.get(0).getGroupCount());
        assertEquals(2, rows.get(4).getGroupCount());
        assertEquals(1, rows.get(7).getGroupCount());
        assertEquals(4, rows.get(6).getGroupPosition());
        // Yesterday's header selects its 2 records on top of the one long-clicked, making 3.
        Start.rowView(main, R.id.recyclerSmsRecord, 4, R.id.rl_sms_record_header).performClick();
        assertEquals("已选择 3 项", text(main, R.id.tv_select_mode_notice));
    }

    /** What the records screen asks its presenter for. */
    static class Asked implements SmsRecordContract.SmsRecordPresenter {
        final List<String> queries = new ArrayList<>();

        @Override
        public void loadRecords(int page, int smsStatus, String timeBegin, String timeEnd) {
            queries.add(page + "|" + smsStatus + "|" + timeBegin + "|" + timeEnd);
        }

        public void clearPictureCache(String path) {}
        public void loadDrafts(String phone) {}
        public void deleteDraft(String id) {}
        public void updateWaybillUrl(int id, String imageUrl) {}
        public void clearDrafts() {}
        public void updatePickStatus(int id, int position, int pickStatus) {}
        public void uploadWaybillPicture(String file, String name) {}
        public void saveDraft(DraftBox draftBox) {}
    }

    @Test
    public void theFilterSendsTheBoundsOfEachOption() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        SmsRecordFragment records = (SmsRecordFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        Asked asked = new Asked();
        // The real presenter is replaced, so the filter's choices are seen without a server.
        records.setPresenter(asked);
        // Each time option 0 to 6 is paired with status option time % 5, so status options 0 to 4
        // appear, then 0 and 1 again.
        for (int time = 0; time < 7; time++) {
            records.onSelect(time, time % 5);
        }
        Date now = new Date();
        String[] days = {"", DateUtils.formatDate(DateUtils.startOfToday()), DateUtils.formatDate(DateUtils.startOfYesterday())};
        // Status options map to -1 (all), 0, 1, 2 and 4. The time options are: no bounds; today
        // from 00:00:00 to 23:59:59; yesterday the same; then open-ended ranges from the start of
        // the day 2, 6, 13 or 29 days back, that is the last 3, 7, 14 or 30 days. Every call asks
        // for page 1.
        assertEquals(Arrays.asList(
                "1|-1||",
                "1|0|" + days[1] + "|" + DateUtils.formatDate(DateUtils.endOfToday()),
                "1|1|" + days[2] + "|" + DateUtils.formatDate(DateUtils.endOfYesterday()),
                "1|2|" + DateUtils.formatDate(DateUtils.startOfDay(DateUtils.addDays(now, -2))) + "|",
                "1|4|" + DateUtils.formatDate(DateUtils.startOfDay(DateUtils.addDays(now, -6))) + "|",
                "1|-1|" + DateUtils.formatDate(DateUtils.startOfDay(DateUtils.addDays(now, -13))) + "|",
                "1|0|" + DateUtils.formatDate(DateUtils.startOfDay(DateUtils.addDays(now, -29))) + "|"), asked.queries);
        assertTrue(days[1].endsWith(" 00:00:00") && DateUtils.formatDate(DateUtils.endOfToday()).endsWith(" 23:59:59"));
    }

    @Test
    public void draftsComeNewestFirstForTheirOwner() {
        // Three drafts belong to one owner and one to another; the other owner's draft must not
        // appear.
        String[][] drafts = {{"a", "2019-12-31 23:59:59", "13971000071"}, {"b", "2020-01-01 10:00:00", "13971000071"},
                {"c", "2020-01-01 09:00:00", "13971000071"}, {"d", "2020-02-01 00:00:00", "13971000072"}};
        for (String[] d : drafts) {
            DraftBox draft = new DraftBox();
            draft.setId(d[0]);
            draft.setCtime(d[1]);
            draft.setOwerphone(d[2]);
            DraftBoxRepository.getInstance().saveDraftBox(draft);
        }
        List<String> ids = new ArrayList<>();
        for (DraftBox draft : DraftRepository.getInstance(DraftBoxRepository.getInstance()).queryDrafts("13971000071").blockingFirst()) {
            ids.add(draft.getId());
        }
        // Sorting on the ctime text descending gives b, then c (same day, earlier hour), then a
        // from the year before.
        assertEquals(Arrays.asList("b", "c", "a"), ids);
        // the time a draft gets sorts as it reads
        assertTrue(DateUtils.formatDate(new Date()).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void theLastFourModesTakeFourCharactersAndTheOthersAny() {
        SmsSearchActivity search = Robolectric.buildActivity(SmsSearchActivity.class).setup().get();
        SmsSearchFragment fragment = (SmsSearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.view_pager);
        List<String> asked = new ArrayList<>();
        // A recording presenter captures each search as model:query, where model is the mode's
        // index.
        fragment.setPresenter(new SmsSearchContract.Presenter() {
            @Override
            public void search(String model, String queryText) {
                asked.add(model + ":" + queryText);
            }

            @Override
            public void pickPackage(int id, int position, int pickStatus) {
            }
        });
        int[] modes = {R.id.rb_query_mode1, R.id.rb_query_mode2, R.id.rb_query_mode3, R.id.rb_query_mode4, R.id.rb_query_mode5};
        for (int mode : modes) {
            ((RadioGroup) search.findViewById(R.id.rg_query_mode)).check(mode);
            for (String query : new String[]{"123", "1234", "12345"}) {
                ((SearchView) search.findViewById(R.id.searchView)).setQuery(query, true);
            }
        }
        // Modes 0 and 3, the last four digits of the phone and of the waybill, send only the
        // four-character query; modes 1, 2 and 4 send all three queries.
        assertEquals(Arrays.asList("0:1234", "1:123", "1:1234", "1:12345", "2:123", "2:1234", "2:12345",
                "3:1234", "4:123", "4:1234", "4:12345"), asked);
    }

    @Test
    public void loggedOutTheEmptyListLeadsToLogin() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        // Declines the dialog shown at launch, leaving the logged-out main screen.
        Start.button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("请先 登录 再刷新", text(main, R.id.tv_no_record_notice));
        // The notice is tappable and opens the login screen.
        Host.click(main, R.id.tv_no_record_notice);
        assertEquals("LoginRegisterActivity", Host.next(main).getClass().getSimpleName());
    }
}
