/*
 * Handles custom Umeng push messages by parsing their JSON payload and acting only on the reward
 * type. For that type it posts a system notification that opens RewardActivity, and it posts an
 * EventBus event so subscribers can refresh. dealWithCustomMessage parses and dispatches, and
 * showNotification builds the notification. It makes sure the channel exists on Android 8.0 and
 * later, and picks the icon and accent color by API level. Other types are only logged.
 */
package com.seltalix.kuaidilaiye.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.MessageEvent;
import com.seltalix.kuaidilaiye.mvp.main.reward.RewardActivity;
import com.socks.library.KLog;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理消息通知
 */
public class CustomMessageHandler extends UmengMessageHandler {
    /**
     * The builder and the created channel both use this id. On Android 8.0 and later a
     * notification only shows if its channel exists.
     */
    private static final String CHANNEL_ID = "reward";

    @Override
    public void dealWithCustomMessage(final Context context, final UMessage msg) {
        KLog.i("CustomMessageHandler", "title:--->" + msg.title);
        KLog.i("CustomMessageHandler", "text:--->" + msg.text);
        KLog.i("CustomMessageHandler", msg.custom);
        KLog.i("CustomMessageHandler", new Gson().toJson(msg.extra));
        JsonParser parser = new JsonParser();
        // The custom payload must be a JSON object with a string type field, and reward payloads
        // also need title and text fields.
        JsonObject json = parser.parse(msg.custom).getAsJsonObject();
        String msgType = json.get("type").getAsString();
        if ("reward".equals(msgType)) {
            //福利专区通知
            Intent intent = new Intent(context, RewardActivity.class);
            showNotification(context, json, intent);
            //发出事件，刷新福利专区
            EventBus.getDefault().post(new MessageEvent(14, "福利专区通知"));
        }
    }

    private void showNotification(Context context, JsonObject json, Intent intent) {
        //构建通知
        String idStr = Long.toString(System.currentTimeMillis() % 1000000000L);
        KLog.i("CustomMessageHandler", idStr);
        int id = Integer.parseInt(idStr);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(true)//设置点击后自动取消
                .setDefaults(Notification.DEFAULT_ALL)//设置默认提示
                .setContentTitle(json.get("title").getAsString())
                .setContentText(json.get("text").getAsString());
        builder.setTicker(json.get("title").getAsString());

        // The id is also the request code, so each notification gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT only replaces extras when a request code repeats.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(mainPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager)context. getSystemService(Context.NOTIFICATION_SERVICE);
        // targetSdk 26 起，不属于通知渠道的通知不会显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Running this on every message is allowed, since an existing channel with this id is
            // kept rather than duplicated.
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "福利专区", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Android 5.0 以下使用应用图标，以上使用小图标并设置通知颜色
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //设置图标
            builder.setSmallIcon(R.mipmap.ic_launcher);
            mNotificationManager.notify(id, builder.build());
        } else {
            builder.setSmallIcon(R.mipmap.small_logo);
            Notification notification = builder.build();
            Class<? extends Notification> aClass = notification.getClass();

            try {
                // Reflection writes the accent color straight onto the built Notification. Any
                // failure is printed and the notification is still posted, without the color.
                Field color = aClass
                        .getDeclaredField("color");
                color.setAccessible(true);
                color.set(notification, ContextCompat.getColor(context, R.color.colorPrimary));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mNotificationManager.notify(id, notification);
        }
    }
}
