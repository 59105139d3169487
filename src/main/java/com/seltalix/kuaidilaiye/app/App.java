/*
 * Application subclass that starts the app-wide services as the process starts. onCreate saves a
 * static reference to itself, turns on KLog logging, initialises Realm and installs the custom
 * Umeng push message handler. Push registration is not done here but in registerPush. getInstance
 * and getAppContext only return a usable value after onCreate has run.
 */
package com.seltalix.kuaidilaiye.app;

import android.app.Application;
import android.content.Context;

import com.seltalix.kuaidilaiye.push.CustomMessageHandler;
import com.socks.library.KLog;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import io.realm.Realm;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // If this is called before onCreate has set instance, it throws a NullPointerException.
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        KLog.init(true);
        Realm.init(this);
        PushAgent.getInstance(this).setMessageHandler(new CustomMessageHandler());
    }

    // 注册推送，首次启动时由引导页调用
    public void registerPush() {
        // Both callbacks only write the outcome to the log, so no other code learns whether
        // registration worked.
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                KLog.i("push", "register success:--->" + deviceToken);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                KLog.e("push", "register failed:--->" + errCode + ";" + errDesc);
            }
        });
    }
}
