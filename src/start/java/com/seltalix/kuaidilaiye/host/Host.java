/*
 * Helpers that Robolectric tests use to reach the backend and act on the screen. server() starts
 * the HTTP backend and the TLS proxy once per sandbox, routes the JVM's proxy properties to them,
 * and resets the event bus whenever a new application appears. The interaction helpers (click,
 * type, next, wechatPayCancelled) end by idling the main looper, so their effects are visible when
 * they return. await interleaves real sleeps with simulated looper time, so background requests
 * and delayed main-thread work can both finish. The view searches walk the tree depth first and
 * keep only shown views.
 */
package com.seltalix.kuaidilaiye.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import backend.TlsProxy;

import com.seltalix.kuaidilaiye.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of the program under Robolectric: the backend stand-in, reached through the JVM's
 * proxy settings, and what a person does on the screen (tap, type, wait, read, look).
 */
public final class Host {

    /**
     * Started together on first use and never stopped. Being static, they live once per sandbox
     * class loader.
     */
    private static BackendServer server;
    private static TlsProxy tls;
    /**
     * The application seen on the last call, compared by identity to detect that a new test has
     * begun.
     */
    private static android.app.Application application;

    /**
     * A relative path, resolved against the working directory. It serves both as the proxy's key
     * store and as the JVM trust store.
     */
    private static final java.io.File KEY_STORE = new java.io.File("target/host/server.p12");

    private Host() {
    }

    /**
     * Starts the server stand-in once per Robolectric sandbox and points the app's HTTP traffic at
     * it. Each sandbox (one per graphics mode) loads its own classes and so has its own server; the
     * proxy settings are the JVM's, so every call points them at this sandbox's server again.
     */
    public static synchronized BackendServer server() {
        // A new test runs a new application: the event bus, static in the sandbox, forgets the
        // activities of the last one, which would otherwise still hear its events (logins).
        if (org.robolectric.RuntimeEnvironment.getApplication() != application) {
            application = org.robolectric.RuntimeEnvironment.getApplication();
            try {
                // Clearing the library's static default instance makes the next
                // EventBus.getDefault() build a new, empty bus.
                java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
                bus.setAccessible(true);
                bus.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (server == null) {
            try {
                // Port 0 takes any free port. The TLS proxy is given the server's port as the
                // place to forward traffic.
                server = BackendServer.start(0);
                tls = TlsProxy.start(server.port(), KEY_STORE, "changeit");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // HTTPS goes through the TLS proxy, and this machine trusts the server's certificate
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tls.port()));
        // The JVM reads this when it first builds its default SSL context, so it only takes effect
        // if set before the first HTTPS connection.
        System.setProperty("javax.net.ssl.trustStore", KEY_STORE.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // The device's sounds: Robolectric's media player plays any source, for 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        return server;
    }

    /** Runs the main looper until the condition holds (requests finish on other threads). */
    public static void await(BooleanSupplier condition) {
        // The looper is idled once before the first check. The condition is tested before the
        // deadline, so a condition that becomes true on the last pass still passes. Each later
        // pass sleeps 20 ms of real time and then advances the simulated clock by 20 ms.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (true) {
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // the app's clock runs on while a person waits, so its delayed work comes due
            idleFor(20);
        }
    }

    /**
     * Runs every main-looper task already due, without moving the simulated clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the simulated clock forward by millis and runs the tasks that fall due on the way.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Hidden or disabled views are refused because a person could not tap them. An id with no
        // view in the layout fails here with a NullPointerException.
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError("cannot tap " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Starts the activity that the given one asked for last, and brings it up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // The intent must name an explicit component, since its class is loaded by name. If no
        // activity was started, the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() drives the activity through create, start, resume and visible before the
            // looper is idled.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * WeChat's part, which can't be had here: it answers a pay request by starting the app's
     * WXPayEntryActivity with a pay response in the SDK's message format, here a payment not made
     * (errCode -2, the user cancelled).
     */
    public static void wechatPayCancelled() {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle message = new Bundle();
        resp.toBundle(message);
        String wechat = "com.tencent.mm";
        int version = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent intent = new Intent().putExtras(message)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.SDK_VERSION, version)
                .putExtra(ConstantsAPI.APP_PACKAGE, wechat)
                // the SDK's own checksum of the message: no content, the version, the sender
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(null, version, wechat));
        // Launching the entry activity with this intent plays the part of WeChat's reply.
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
        idle();
    }

    /** The texts a person sees: the activity's, then those of the dialog on top, if any. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = topDialog();
        if (dialog != null) {
            texts.addAll(texts(dialog));
        }
        return texts;
    }

    /** The dialog on top: the last shown of those still showing (a loading one may have come and gone). */
    public static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the most recently shown dialog backwards, skipping any that have since
        // been dismissed. Returns null when none is showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    public static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The first view of the given type under root, depth first. */
    public static <T extends View> T first(View root, Class<T> type) {
        // The root itself can match. Returns null when nothing in the tree has the type.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not shown is skipped along with all its children; isShown also fails when
        // any ancestor is hidden.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out. The order is depth first, with a parent's text before its
        // children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must be laid out first, because createBitmap rejects a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
