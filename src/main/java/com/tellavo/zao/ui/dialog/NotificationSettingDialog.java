package com.tellavo.zao.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.tellavo.zao.R;

/**
 * Asks the user to turn on the system notifications of the app when they are off, and opens the
 * app's notification settings on confirm.
 */
public class NotificationSettingDialog {

    public static void show(Context context) {
        if (context == null || NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.notification_setting_dialog_msg)
                .setPositiveButton(R.string.permission_global_go_to_setting, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
