/*
 * Opens a URL with whichever activity handles ACTION_VIEW for it, in a new task, and throws a
 * checked Exception when no activity can handle it.
 */
package com.tellavo.zao.framework.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/****
 * 外部app启动类
 * */
public class ExternalAppLauncher {

    public static void openInApp(Context context, String url) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // NEW_TASK lets a non-activity context, such as the application, start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pm = context.getPackageManager();
        if (pm.resolveActivity(intent, 0) != null) {
            context.startActivity(intent);

        } else {
            throw new Exception("找不到对应的app");
        }
    }
}
