/*
 * Detects screenshots by watching the internal and external image stores and checking the newest
 * image's path for screenshot keywords, then calls each registered listener with that path.
 * register sets up two MediaStore observers and a connectivity receiver; register and addListener
 * both do nothing when the app flag "screenshot_punishment" is false (it defaults to true).
 * Listeners sit in a static copy-on-write list, so adding or removing one while a notification
 * loop runs does not disturb the loop. saveLastScreenshot stores a pending punishment report as
 * JSON under "last_screen_shot" and resendLastScreenshot posts it, clearing it on success; the
 * receiver retries it whenever the network is available again.
 */
package com.tellavo.zao.framework.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.DialogInfo;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.main.MainActivity;
import com.tellavo.zao.util.NetworkUtils;
import com.tellavo.zao.util.event.EventBus;
import com.tellavo.zao.util.event.model.BaseEvent;
import com.tellavo.zao.video.api.VideoApiService;
import com.google.gson.JsonElement;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.mm.util.thread.Scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 截屏监听类
 */
public class ScreenshotMonitor {
    //截屏关键词
    private static final String[] SCREENSHOT_KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"
    };
    /**
     * Only the file path and date taken are read; the path is what the keywords are matched
     * against.
     */
    private static final String[] MEDIA_COLUMNS = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN
    }; //媒体查询字段
    /**
     * Created once and reused so unregister removes the same instances that register added.
     */
    private static ContentObserver internalObserver; //内部监听
    private static ContentObserver externalObserver; //外部监听
    private static List<ScreenshotListener> listeners = new CopyOnWriteArrayList<>(); //监听中心
    private static BroadcastReceiver receiver; //系统广播receiver

    /**
     * 截屏监听注册
     */
    public static void register() {
        // With the flag off, neither observers nor the receiver are registered.
        if (!KvStorage.getAppBoolean("screenshot_punishment", true)) {
            return;
        }

        if (internalObserver == null) {
            internalObserver = new MediaStoreObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        }
        if (externalObserver == null) {
            externalObserver = new MediaStoreObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // Registration runs on every call, even when the observers already exist; the false
        // argument leaves out notifications sent only for descendant URIs.
        AppDirs.getApplication().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, internalObserver);
        AppDirs.getApplication().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, externalObserver);

        // Created and registered only on the first call; it then stays registered, because
        // unregister removes only the two observers.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    VdsAgent.onBroadcastReceiver(this, context, intent);
                    // Any connectivity change with a usable network retries the stored report;
                    // with no stored record the retry does nothing.
                    if (NetworkUtils.isNetworkAvailable()) {
                        resendLastScreenshot();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            AppDirs.getApplication().registerReceiver(receiver, filter);
        }

    }

    /**
     * 注销监听
     */
    public static void unregister() {
        if (internalObserver != null) {
            AppDirs.getApplication().getContentResolver().unregisterContentObserver(internalObserver);
        }
        if (externalObserver != null) {
            AppDirs.getApplication().getContentResolver().unregisterContentObserver(externalObserver);
        }
    }

    /**
     * 获取最新图片
     */
    private static void queryLatestImage(Uri uri) {
        Cursor cursor = null;
        try {
            // Sorted newest first by date_added, so only the first row is read.
            cursor = AppDirs.getApplication().getContentResolver().query(uri, MEDIA_COLUMNS, null, null, "date_added desc");

            // query can return null when the provider is not available, in which case nothing is
            // reported.
            if (cursor == null) {
                return;
            }

            // An empty image store yields no row and therefore no notification.
            if (cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                String data = cursor.getString(dataIndex);
                long dateTaken = cursor.getLong(dateTakenIndex);
                notifyIfScreenshot(data, dateTaken);
            }
        } catch (Exception e) {
            MDLog.printErrStackTrace("ZAO", e);
        } finally {
            // Runs in finally so the cursor is released both on normal exit and after an
            // exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * 分发截屏消息
     */
    private static void notifyIfScreenshot(String data, long dateTaken) {
        if (isScreenshot(data, dateTaken)) {
            Log.d("ZAO", data + " " + dateTaken);
            for (ScreenshotListener listener : listeners) {
                // Null entries are skipped rather than failing the whole loop.
                if (listener != null) {
                    listener.onScreenshot(data);
                }
            }
        } else {
            Log.d("ZAO", "Not screenshot event");
        }
    }

    /**
     * 匹配截屏关键字
     */
    private static boolean isScreenshot(String data, long dateTaken) {
        // Lowering the path makes matching case-insensitive: "Screenshot_1.png" becomes
        // "screenshot_1.png" and contains "screenshot". A null path throws here, and the catch in
        // queryLatestImage logs it.
        String lowData = data.toLowerCase();
        for (String keyWord : SCREENSHOT_KEYWORDS) {
            if (lowData.contains(keyWord)) {
                return true;
            }
        }

        return false;
    }

    public static void addListener(ScreenshotListener listener) {
        // With the flag off the listener is not stored, so it is never called even if observers
        // were registered earlier.
        if (!KvStorage.getAppBoolean("screenshot_punishment", true)) {
            return;
        }

        // The contains check keeps a listener from being added twice, so each screenshot reaches
        // it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ScreenshotListener listener) {
        listeners.remove(listener);
    }

    // Screens name the listener calls register/unregister(listener) or register/unregisterListener.
    public static void register(ScreenshotListener listener) {
        addListener(listener);
    }

    public static void unregister(ScreenshotListener listener) {
        removeListener(listener);
    }

    public static void registerListener(ScreenshotListener listener) {
        addListener(listener);
    }

    public static void unregisterListener(ScreenshotListener listener) {
        removeListener(listener);
    }

    /**
     * 媒体库变化监听类
     */
    private static class MediaStoreObserver extends ContentObserver {
        private Uri uri;

        public MediaStoreObserver(Uri uri) {
            // With a null Handler, onChange runs on a binder thread, so queries and listener calls
            // happen off the main thread.
            super(null);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each change re-reads the newest image of the store this observer watches, so one
            // screenshot can be reported more than once if the store sends several changes.
            queryLatestImage(uri);
        }
    }

    /**
     * 重发最新截屏惩罚
     */
    public static void resendLastScreenshot() {
        // The record is a JSON object with "id" and "time" as written by saveLastScreenshot; null
        // or empty means nothing is pending.
        String json = KvStorage.getAppString("last_screen_shot", null);

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                String videoId = object.optString("id");
                // Integer division by 1000 drops the remainder: a stored time of 1234567 is sent
                // as "1234".
                long time = object.optLong("time");
                ApiClient.subscribe(ApiClient.createService(VideoApiService.class)
                                .reportPunishment(time / 1000 + "", videoId)
                        , new BaseSubscriber<ApiResult<JsonElement>>() {
                            @Override
                            protected void onSuccess(ApiResult<JsonElement> data) {
                                // The record is cleared only if it still equals the one just sent,
                                // so a newer record saved while the request was running is kept
                                // for the next retry.
                                String last = KvStorage.getAppString("last_screen_shot", null);
                                if (TextUtils.equals(json, last)) {
                                    // An empty string counts as nothing pending, because
                                    // TextUtils.isEmpty returns true for it.
                                    KvStorage.putAppValue("last_screen_shot", "");
                                }

                                EventBus.post(new BaseEvent(11, null));
                            }

                            @Override
                            protected void onFailure(int errCode, String errMessage, DialogInfo dialogInfo) {

                            }
                        });
            } catch (JSONException e) {
                MDLog.printErrStackTrace("ZAO", e);
            }
        }
    }

    /**
     * 暂存最新惩罚事件
     */
    public static void saveLastScreenshot(long time, String videoId) {
        JSONObject object = new JSONObject();
        try {
            // putOpt leaves out a null value, so a null videoId is not stored and optString("id")
            // later yields an empty string.
            object.putOpt("time", time);
            object.putOpt("id", videoId);
            // Overwrites any earlier pending record, so only the latest punishment is kept for
            // retry.
            KvStorage.putAppValue("last_screen_shot", object.toString());
        } catch (JSONException e) {
            MDLog.printErrStackTrace("ZAO", e);
        }

        // Sends the report right away; the stored record exists for when this request fails.
        ScreenshotMonitor.resendLastScreenshot();

        MainActivity.Companion.startWithTab(AppDirs.getApplication(), "mine");

        // The event is posted 200 ms after the main screen was asked to open on the "mine" tab.
        Scheduler.postDelayed(2, new Runnable() {
            @Override
            public void run() {
                EventBus.post(new BaseEvent(14, null));
            }
        }, 200, TimeUnit.MILLISECONDS);
    }

    public interface ScreenshotListener {
        /**
         * 截屏回调
         *
         * @param data 路径回调
         */
        void onScreenshot(String data);
    }
}
