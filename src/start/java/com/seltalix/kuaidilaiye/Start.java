/*
 * Drives the app under Robolectric the way a user and the system would. start calls Host.server,
 * launches the manifest's launcher activity on a fresh install, walks the first-run guide, prints
 * each screen's texts and saves a screenshot of the main screen. The static helpers form a toolkit
 * for other tests: they reach the UI by view id or visible text, inject touches and push messages,
 * and call the same Retrofit endpoints as the app. Nearly every helper ends in Host.idle,
 * Host.idleFor or Host.await, so queued work settles before the next step reads the screen.
 */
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.component.MSurfaceView;
import com.seltalix.kuaidilaiye.data.entity.BaseResponse;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SendConfirmResponse;
import com.seltalix.kuaidilaiye.data.entity.SmsPhone;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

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
 * the launcher through the first-run guide to the main screen. Prints what each screen shows and
 * writes target/start.png. The other members are steps the tests share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.server();
        // firstStart shows the guide because no guide version has been stored yet, unlike launch.
        Activity main = driveGuide(firstStart());
        show("main", main);
        Host.screenshot(main, "target/start.png");
        System.out.println("screenshot: target/start.png");
    }

    /**
     * A later start: the manifest's launcher as the system starts it, the first-run guide already
     * seen, and the screen it hands over to.
     */
    public static Activity launch() throws ClassNotFoundException {
        // Storing guide version 2 before the start makes the launcher skip the guide; Robolectric
        // gives each test a fresh application, so this is written on every call.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("first_launch_guide_version", 2).apply();
        Activity activity = firstStart();
        // Follows each hand-over: while the current activity is finishing and has started another,
        // that one replaces it, until one stays or starts nothing.
        while (activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() != null) {
            activity = Host.next(activity);
        }
        return activity;
    }

    /** The first start on a new install: the manifest's launcher as the system starts it. */
    public static Activity firstStart() throws ClassNotFoundException {
        // Called again so that tests using launch or firstStart without start still have the
        // server running.
        Host.server();
        // The launcher comes from the manifest rather than a class name, so the test follows
        // whichever activity is declared for launch.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, as a cold start does.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.idle();
        return activity;
    }

    /** Takes the main screen's login prompt to the login screen. */
    public static Activity openLogin(Activity main) {
        // Expects the logged-out main screen to show an AlertDialog whose positive button leads to
        // login.
        button(DialogInterface.BUTTON_POSITIVE);
        return Host.next(main);
    }

    /** Registers through the login screen with the code the server stand-in issued. */
    public static void register(Activity login, BackendServer server, String phone, String password) {
        Host.click(login, R.id.link_signup);
        Host.type(login, R.id.et_input_phone, phone);
        // Asking for a code makes the server record one for this phone; the await polls for it
        // instead of guessing a delay.
        Host.click(login, R.id.btn_get_code);
        Host.await(() -> server.lastCode(phone) != null);
        Host.type(login, R.id.input_verify_code, server.lastCode(phone));
        Host.type(login, R.id.input_password, password);
        Host.click(login, R.id.btn_login);
        // Registration ends in a dialog; its positive button dismisses it so the login screen is
        // free for logIn.
        Host.await(() -> dialogShowing("注册成功！"));
        button(DialogInterface.BUTTON_POSITIVE);
    }

    public static void logIn(Activity login, String phone, String password) {
        Host.type(login, R.id.et_input_phone, phone);
        Host.type(login, R.id.input_password, password);
        Host.click(login, R.id.btn_login);
        // Only waits for the login screen to finish; checking who is logged in is left to the
        // caller, as courier does.
        Host.await(login::isFinishing);
    }

    /**
     * False when no dialog is on top; otherwise the message must equal one of the texts Host.texts
     * collects.
     */
    public static boolean dialogShowing(String message) {
        Dialog dialog = Host.topDialog();
        return dialog != null && Host.texts(dialog).contains(message);
    }

    /**
     * Throws ClassCastException when the top dialog is not a support AlertDialog, and
     * NullPointerException when there is none.
     */
    public static void button(int which) {
        ((AlertDialog) Host.topDialog()).getButton(which).performClick();
        Host.idle();
    }

    private static void show(String title, Activity activity) {
        System.out.println("== " + title + ": " + String.join(" | ", Host.texts(activity)));
    }
    /** A finger pulling the view down from its top, far enough to start a refresh. */
    public static void pullDown(android.view.View view) {
        // Sends DOWN at y 10, MOVEs to 40, 200 and 400, then UP: ys has four entries and the loop
        // five steps, the last reusing ys[3]. Times rise 20 ms per step and x stays at 100.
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
        // Measuring and laying out at a fixed 480 by 800 forces a layout pass, so rows near the
        // end are bound and load-more checks run before idling.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        Host.idle();
    }

    /**
     * Taps retry under a list whose next page failed: the adapter stand-in asks again when its last
     * data row is bound again.
     */
    public static void retryLoadMore(android.support.v7.widget.RecyclerView list) {
        // Rebinding the last data row, index size minus 1 of the adapter's data, makes the adapter
        // run its load-more check again; scrolling then brings that row into view.
        list.getAdapter().notifyItemChanged(((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() - 1);
        scrollToEnd(list);
    }

    /** A small PNG of one colour, as a picture the system hands back. */
    public static byte[] png(int rgb) throws java.io.IOException {
        // A 32 by 32 TYPE_INT_RGB image filled pixel by pixel; the top byte of rgb is ignored.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Uses desktop java.awt and ImageIO, which exist because Robolectric runs on the JVM.
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Opens the invite page from the drawer and plays its first-visit animation. */
    public static Activity openInvites(Activity main) {
        // performIdentifierAction delivers the item to the drawer's listener as a tap on that
        // entry would.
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
        // Robolectric never creates a real surface, so every callback registered on the fake
        // holder is told surfaceCreated by hand; iterating over a copy lets a callback add or
        // remove callbacks meanwhile.
        MSurfaceView surface = Host.first(invite.getWindow().getDecorView(),
                MSurfaceView.class);
        for (SurfaceHolder.Callback callback
                : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The content parent becoming shown marks the end of the first-visit animation.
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
        // performClick fires the listener even on hidden or disabled views, so this refuses them
        // as a finger could not reach them.
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError("cannot tap " + rewards.getResources().getResourceEntryName(id));
        }
        view.performClick();
        Host.idle();
    }

    /** Hands the push agent's message handler a custom message of type reward; its notification. */
    public static Notification pushReward(String title, String text) {
        // The custom payload is a JSON string holding type, title and text.
        UMessage message = new UMessage();
        JsonObject custom = new JsonObject();
        custom.addProperty("type", "reward");
        custom.addProperty("title", title);
        custom.addProperty("text", text);
        message.custom = custom.toString();
        Application app = RuntimeEnvironment.getApplication();
        // Calls the push agent's registered handler directly, as a received push would.
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, message);
        Host.idle();
        List<Notification> all = shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Takes the newest notification as the one just posted; throws if none was posted.
        return all.get(all.size() - 1);
    }

    /** Edits the address or phone row of the WeChat-notification screen and confirms it. */
    public static void editPickInfo(Activity wechat, int row, String value) {
        // row is the view id of the address or phone row; its click opens PickInfoEditDialog.
        Host.click(wechat, row);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) edit.findViewById(R.id.et_pick_info)).setText(value);
        edit.findViewById(R.id.tv_pick_info_ok).performClick();
        Host.idle();
        // Confirming sends both values; the wait ends on the success toast, and resetting toasts
        // keeps the next wait from matching this one.
        Host.click(wechat, R.id.tv_confirm);
        Host.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Taps the row or button that shows the text, as a person would, scrolling the list to it. */
    public static void tapText(Activity activity, String text) {
        // Searches only shown views: first what is on screen, then the first RecyclerView scrolled
        // to its top, then up to ten half-height scrolls down.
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
        // Climbs from the matching TextView to its nearest clickable ancestor, which owns the
        // listener a real tap would reach.
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("nothing to tap shows " + text);
        }
        view.performClick();
        Host.idle();
    }

    /**
     * Depth-first in child order, skipping hidden subtrees; returns the first TextView, Button or
     * EditText included, whose whole text equals text.
     */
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
        // launch skips the guide; the cast expects the launcher to hand over to MainActivity.
        MainActivity main = (MainActivity) launch();
        Activity login = openLogin(main);
        // The password is derived from the phone, so each courier's login is predictable.
        register(login, server, phone, "pw" + phone);
        logIn(login, phone, "pw" + phone);
        // Waits until the main screen's userInfo carries this phone, proof the login reached it.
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

    /**
     * mode is a spinner position; idling lets the spinner deliver the selection to its listener.
     */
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
        // Long-pressing the row's inner layout opens the context menu as a dialog; its ListView is
        // the first one in the newest dialog's window.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ll_phone_list_item).performLongClick();
        ListView menu = Host.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            // Entries are matched by the toString of each adapter item.
            if (entry.equals(menu.getItemAtPosition(i).toString())) {
                menu.performItemClick(null, i, i);
            }
        }
        Host.idle();
    }

    /** Swipes a row of the list away, as the list's ItemTouchHelper reports a finished swipe. */
    public static void swipe(Activity activity, int listId, int row) throws ReflectiveOperationException {
        // ItemTouchHelper attaches itself as an item decoration, so the list's decorations are
        // searched for it.
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The callback is private, so reflection reads mCallback; onSwiped is what a
                // finished left swipe would call. A different field name throws
                // NoSuchFieldException.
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
        // Passes the finished activity's starting intent, so the requesting activity receives
        // onActivityResult with the matching request code, result code and data.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Host.idle();
    }

    /** Opens the editor's voice input, the microphone's permission granted. */
    public static void openVoiceInput(Activity editor) {
        // Granting both permissions first makes the tap open voice input instead of a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.click(editor, R.id.iv_voice_input);
    }

    /**
     * Prices a draft at the server stand-in as a client would (the confirm screen's own call stops
     * at the blank class names of its type adapters, which stay): the content and each phone's row.
     */
    public static BaseResponse<SendConfirmResponse> affirm(DraftBox draft) {
        // Builds the smsService&sendSmsAffirm body by hand: the content plus one object per phone
        // with templateId, code, courierNo and mobile.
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
        // blockingFirst waits on the calling thread and rethrows failures.
        return RetrofitClient.getRetrofit().create(ApiService.class)
                .requestSendConfirm(RetrofitClient.jsonBody(json)).blockingFirst();
    }

    /** Sends a priced draft, as the confirm screen's "send now" does. */
    public static BaseResponse<JsonObject> createSession(String sendId) {
        // sendId is the one the affirm answer returned for the priced draft.
        JsonObject param = new JsonObject();
        param.addProperty("sendId", sendId);
        return RetrofitClient.getRetrofit().create(ApiService.class)
                .createSession(RetrofitClient.jsonBody(RequestBuilder.buildRequest("smsService&sendSmsCreateSession", param)))
                .blockingFirst();
    }

    /** Taps the guide layer on top of the activity away. */
    public static void tapGuide(Activity activity) {
        // Expects the guide layer to be the decor view's last child, added over the content.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        Host.idle();
    }

    /** Picks the template of a row and takes the result back to the editor. */
    public static void pickTemplate(Activity models, int row, Activity editor) {
        RecyclerView list = models.findViewById(R.id.recycler_model);
        // Taps the row's content view, which finishes the template screen with its result;
        // returnResult then hands that result to the editor.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rl_sms_model_content).performClick();
        returnResult(models, editor);
    }

    /** Taps a tab of the main screen's bottom navigation. */
    public static void tab(Activity main, int item) {
        ((android.support.design.widget.BottomNavigationView) main.findViewById(R.id.bottomNavigationView))
                .setSelectedItemId(item);
        // setSelectedItemId calls the navigation's listener, so the tab's page switches as on a
        // tap.
        Host.idle();
    }

    /**
     * Sends a text to the phones through the send endpoints, priced then sent, as the app's client
     * does; each phone gets the pick-up code K and its place, and waybill YT and its last eight digits.
     */
    public static void send(String content, String... phones) {
        // With phones("100", 2) the rows get codes K1 and K2 and waybills YT00000000 and
        // YT00000001: substring(3) drops the first three digits, leaving eight of eleven.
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
        // Prices first, then sends using the sendId from the pricing answer; only a send that is
        // not ok throws here.
        if (!createSession(affirm(draft).getResult().getSendId()).isOk()) {
            throw new IllegalStateException("not sent");
        }
    }

    /** Phones prefix0, prefix1, ... of eleven digits. */
    public static String[] phones(String prefix, int count) {
        String[] phones = new String[count];
        for (int i = 0; i < count; i++) {
            // The pad width is eleven minus the prefix length; e.g. prefix "100" gives "%08d" and
            // phones 10000000000, 10000000001, and so on.
            phones[i] = prefix + String.format("%0" + (11 - prefix.length()) + "d", i);
        }
        return phones;
    }

    /** The rows of a list of the records screens (sections and records). */
    @SuppressWarnings("unchecked")
    public static List<com.seltalix.kuaidilaiye.data.entity.SectionSmsRecord> rows(Activity activity, int list) {
        // Raw BaseQuickAdapter cast; the list must hold SectionSmsRecord rows, or reading them
        // fails later with ClassCastException.
        return ((com.chad.library.adapter.base.BaseQuickAdapter) ((RecyclerView) activity.findViewById(list))
                .getAdapter()).getData();
    }

    /** The view id of the row at position in a list, as laid out now. */
    public static View rowView(Activity activity, int list, int position, int id) {
        RecyclerView recycler = activity.findViewById(list);
        // Scrolling first makes the holder exist; a position past the adapter's end leaves it null
        // and throws NullPointerException.
        recycler.scrollToPosition(position);
        Host.idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Pulls the records list down, as far as a refresh starts, and waits for the reload. */
    public static void refreshRecords(MainActivity main) {
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_sms_record);
        // setRefreshing(true) shows the spinner without calling the listener, so each
        // SmsRecordFragment's onRefresh is called directly, as a real pull would.
        refresh.setRefreshing(true);
        for (android.support.v4.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof com.seltalix.kuaidilaiye.mvp.sms.record.SmsRecordFragment) {
                ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
            }
        }
        // The reload clears refreshing when it ends; the extra 500 ms lets the list rebind.
        Host.await(() -> !refresh.isRefreshing());
        Host.idleFor(500);
    }

    /** A finger dragging a row sideways by dx pixels (right opens its left menu). */
    public static void swipeRow(View row, float dx) {
        long t = android.os.SystemClock.uptimeMillis();
        // Starts 40 px inside the edge opposite the drag, so the whole dx stays on the row; e.g.
        // dx 200 gives x 40, 90, 140, 240 and UP at 240, always at y 20.
        float x = dx > 0 ? 40 : row.getWidth() - 40;
        float[] xs = {x, x + dx / 4, x + dx / 2, x + dx, x + dx};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + 20 * i, action, xs[i], 20, 0);
            row.dispatchTouchEvent(e);
            e.recycle();
        }
        // 500 ms lets the row's menu finish settling.
        Host.idleFor(500);
    }

    /**
     * The guide as a new courier goes through it: the permission request (allowed), its three
     * pages, the finish button once the templates and companies are in. Returns the main screen.
     */
    public static Activity driveGuide(Activity guide) {
        // The first wait gives the guide time to show its permission dialog.
        Host.idleFor(1000);
        show("guide, the permission request", guide);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_permission_next).performClick();
        Host.idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(guide).getLastRequestedPermission();
        // Robolectric does not answer permission requests, so the requested permissions are
        // granted and the result delivered by hand; a new int array is all zeros, which equals
        // PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        guide.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        Host.idle();
        show("guide, page 1", guide);
        // Pages 2 and 3 follow taps on next, each given a second to animate.
        for (int page = 2; page <= 3; page++) {
            Host.click(guide, R.id.imageButtonNext);
            Host.idleFor(1000);
            show("guide, page " + page, guide);
        }
        // Polls the button's enabled state rather than watching the downloads.
        Host.await(() -> guide.findViewById(R.id.buttonFinish).isEnabled());
        Host.click(guide, R.id.buttonFinish);
        // The guide finishes and starts the main screen, which is returned.
        return Host.next(guide);
    }
}
