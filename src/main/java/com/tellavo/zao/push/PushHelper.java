/*
 * Sets up the push SDK and the default notification channel at startup. It also binds the current
 * user's id as the push alias, or removes it. init sets the channel-mode flag, creates the
 * channel, initialises the SDK and then registers the alias in the main process only.
 * registerAlias and unregisterAlias repeat the main-process check, so calls from other processes
 * do nothing.
 */
package com.tellavo.zao.push;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.galravan.photon.push.PhotonPushManager;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.core.ZaoApp;

public class PushHelper {

    public static void init(Application ctx) {
        PhotonPushManager.CHANNEL_MODE = true;

        // The channel is created before the SDK starts, so it already exists when the first
        // notification arrives.
        createNotificationChannel(ctx);

        PhotonPushManager.getInstance().init(ctx, "YOUR_PUSH_APP_ID", new PushReceiver());

        if (ZaoApp.isRunningInMainProcess()) {
            registerAlias();
        }
    }

    /**
     * 在主进程中以当前用户ID注册推送别名
     */
    public static void registerAlias() {
        if (ZaoApp.isRunningInMainProcess()) {
            String userId = AccountManager.getInstance().getUserId();
            PhotonPushManager.getInstance().registerWithAlias(userId);
        }
    }

    public static void unregisterAlias() {
        if (ZaoApp.isRunningInMainProcess()) {
            String userId = AccountManager.getInstance().getUserId();
            PhotonPushManager.getInstance().unAlias(userId);
        }
    }

    public static void createNotificationChannel(Context ctx) {
        // Notification channels exist only from API 26, and earlier versions leave here without
        // doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager mNm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = mNm.getNotificationChannel("com.tellavo.zao.default");
        // It is created only when missing. Once a channel exists, the app cannot change its
        // importance or alerts, so later launches leave it as it is.
        if (channel == null) {
            channel = new NotificationChannel("com.tellavo.zao.default",
                    "默认通知", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("消息推送默认通知类别");
            //呼吸灯颜色
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(true);
            //震动的模式
            channel.setVibrationPattern(new long[]{50, 100});
            mNm.createNotificationChannel(channel);
        }
    }

    /**
     * 判断用户是否允许通知权限，true为开启，false为关闭
     */
    public static boolean areNotificationsEnabled() {
        // Uses the application context from AppDirs. The result is false when the user has blocked
        // notifications for the app.
        return NotificationManagerCompat.from(AppDirs.getApplication()).areNotificationsEnabled();
    }
}
