/*
 * Keeps the fixed list of permissions the app requires, checks whether all of them are granted,
 * and starts a request for them through PermissionUtil. One shared callback hands the request's
 * results to broadcastPermissionResult and its errors to broadcastPermissionError. Both publish an
 * Intent on the same action, and receivers tell them apart by the "cancel" extra. A full grant
 * also recreates open activities. An error found under a SplashActivity moves its task to the
 * background instead of broadcasting.
 */
package com.tellavo.zao.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.tellavo.zao.R;
import com.tellavo.zao.broadcast.BroadcastUtils;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.core.activity.ActivityTracker;
import com.tellavo.zao.ui.splash.SplashActivity;
import com.tellavo.zao.util.CommonUtil;
import com.tellavo.zao.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PermissionHelper {

    /**
     * Filled once by the static block below and shared by every check and request in this class.
     */
    public static final List<PermissionUtil.Permission> necessaryPermissions = new ArrayList<>();
    /**
     * Both resource ids are public and mutable. They are resolved through CommonUtil.getString3
     * only when requestPermissions runs, so a change made before that call takes effect.
     */
    public static int explanationRes = R.string.permission_global_explanation;
    public static int rejectExplanationRes = R.string.permission_global_reject_explanation;

    static {
        // The strings are read through AppDirs.getApplication() while the class loads, so that
        // application object must be available before anything first touches this class.
        necessaryPermissions.add(
                new PermissionUtil.Permission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        AppDirs.getApplication().getString(R.string.permission_storage_des),
                        AppDirs.getApplication().getString(R.string.permission_storage_explanation))
        );
        necessaryPermissions.add(
                new PermissionUtil.Permission(
                        Manifest.permission.READ_PHONE_STATE,
                        AppDirs.getApplication().getString(R.string.permission_phone_state_des),
                        AppDirs.getApplication().getString(R.string.permission_phone_state_explanation))
        );
    }

    private static PermissionUtil.RequestCallback permissionCallback = new PermissionUtil.RequestCallback() {
        @Override
        public void onRequestResult(List<String> granted, List<String> denied, List<String> never) {
            broadcastPermissionResult(granted, denied, never);
        }

        @Override
        public void onRequestError(int code, String msg) {
            broadcastPermissionError(code, msg);
        }
    };

    /**
     * Returns false at the first permission that is not granted; with an empty list it returns
     * true.
     */
    public static boolean hasAllPermissions() {
        for (PermissionUtil.Permission permission : necessaryPermissions) {
            boolean granted = ContextCompat.checkSelfPermission(AppDirs.getApplication(), permission.getName())
                    == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions() {
        PermissionUtil.getInstance().startRequest(AppDirs.getApplication(), necessaryPermissions,
                permissionCallback, CommonUtil.getString3(explanationRes),
                CommonUtil.getString3(rejectExplanationRes), 1,
                true, true);
    }

    /**
     * Runs on every result, including partial grants. The recreate pass happens only when
     * PermissionUtil reports that all necessary permissions are held, but the broadcast is sent
     * either way.
     */
    public static void broadcastPermissionResult(List<String> granted, List<String> denied, List<String> never) {
        if (PermissionUtil.hasAllPermissions(AppDirs.getApplication(), necessaryPermissions)) {
            for (ActivityTracker.ActivityRecord record : ActivityTracker.activityRecords.values()) {
                // Destroyed or finishing activities are skipped, and PermissionRequestActivity is
                // never recreated.
                if (!(record.activity instanceof PermissionRequestActivity) && !record.activity.isDestroyed() && !record.activity.isFinishing()) {
                    record.activity.recreate();
                }
            }
        }

        Intent intent = new Intent("com.tellavo.zao.permission.action.onNecessaryPermissionResult");
        intent.putExtra("cancel", false);
        // Each list is copied into an ArrayList so the extra is stored as a Serializable. A null
        // list leaves its key out, so receivers must allow for a missing key.
        if (granted != null) {
            intent.putExtra("granted", new ArrayList<>(granted));
        }
        if (denied != null) {
            intent.putExtra("denied", new ArrayList<>(denied));
        }
        if (never != null) {
            intent.putExtra("neverAsk", new ArrayList<>(never));
        }
        BroadcastUtils.sendBroadcast(intent);
    }

    public static void broadcastPermissionError(int code, String msg) {
        // For example, code 5 with msg "denied" gives "code: 5, msg: denied".
        String message = String.format("code: %1$s, msg: %2$s", code, msg);
        CommonUtil.reportError(new PermissionException(message));

        SplashActivity activity = null;
        Collection<ActivityTracker.ActivityRecord> recordCollection = ActivityTracker.activityRecords.values();
        List<ActivityTracker.ActivityRecord> reversedRecords = new ArrayList<>(recordCollection);
        Collections.reverse(reversedRecords);
        if (!reversedRecords.isEmpty()) {
            // skip the necessary-permission screens on top to find the activity below them
            Iterator<ActivityTracker.ActivityRecord> iterator = reversedRecords.iterator();
            Activity tmp = iterator.next().activity;
            // Stops at the first record that is not a NecessaryPermissionRequestActivity, or at
            // the last record if all of them are. For example, reversed records
            // [NecessaryPermissionRequestActivity, SplashActivity] leave tmp as the
            // SplashActivity.
            while (iterator.hasNext() && tmp instanceof NecessaryPermissionRequestActivity) {
                tmp = iterator.next().activity;
            }
            if (tmp instanceof SplashActivity) {
                activity = (SplashActivity) tmp;
            }
        }

        // When a SplashActivity is found, no broadcast is sent. Otherwise listeners get
        // cancel=true together with the code and message.
        if (activity != null) {
            activity.moveTaskToBack(true);
        } else {
            Intent intent = new Intent("com.tellavo.zao.permission.action.onNecessaryPermissionResult");
            intent.putExtra("cancel", true);
            intent.putExtra("code", code);
            intent.putExtra("message", msg);
            BroadcastUtils.sendBroadcast(intent);
        }
    }

    public static final class PermissionException extends Exception {
        PermissionException(String message) {
            super(message);
        }
    }

}
