package com.tellavo.zao.hotfix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galravan.mdlog.MDLog;

/**
 * Receives "om.tellavo.zao.action.resetProcess" (sent once a patch is ready and the app is in the
 * background or the screen is off) and ends the process, so the next start loads the patch.
 */
public class ResetProcessReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MDLog.i("Hotfix", "reset process");
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
