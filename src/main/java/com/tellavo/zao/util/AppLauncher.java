/*
 * Opens WeChat, QQ or Weibo by their explicit launcher components, but only after isAppInstalled
 * confirms the package exists; otherwise it calls Toaster.show with a message asking the user to
 * install that client. Each open method starts the activity from the application context returned
 * by AppDirs.getApplication().
 */
package com.tellavo.zao.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.util.toast.Toaster;

public class AppLauncher {

    //判断包名是否存在
    public static boolean isAppInstalled(Context context, String packagename) {
        boolean installed = false;
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Throwable e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 打开微信
     */
    public static void openWeChat() {
        if (isAppInstalled(AppDirs.getApplication(), "com.tencent.mm")) {
            Intent intent = new Intent();
            intent.setAction("Android.intent.action.VIEW");
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");//启动微信
            // setFlags replaces any earlier flags. The new-task flag is needed because the
            // activity is started from the application context rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppDirs.getApplication().startActivity(intent);
        } else {
            Toaster.show("请先安装微信客户端");
        }
    }

    /**
     * 打开QQ
     */
    public static void openQq() {
        if (isAppInstalled(AppDirs.getApplication(), "com.tencent.mobileqq")) {
            Intent intent = new Intent();
            intent.setAction("Android.intent.action.VIEW");
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");//启动QQ
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppDirs.getApplication().startActivity(intent);
        } else {
            Toaster.show("请先安装QQ客户端");
        }
    }

    /**
     * 打开微博
     */
    public static void openWeibo() {
        if (isAppInstalled(AppDirs.getApplication(), "com.sina.weibo")) {
            Intent intent = new Intent();
            intent.setAction("Android.intent.action.VIEW");
            intent.setClassName("com.sina.weibo", "com.sina.weibo.SplashActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppDirs.getApplication().startActivity(intent);
        } else {
            Toaster.show("请先安装微博客户端");
        }
    }
}
