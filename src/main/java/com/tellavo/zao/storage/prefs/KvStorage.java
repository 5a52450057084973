/*
 * Static front for key-value settings kept in SharedPreferences, split into one app-wide store and
 * one store per user. App methods go to the fixed store named "zao_app_kv". User methods look up
 * the current user id on each call and use the store named "zao_user_kv_" plus that id, so
 * switching accounts switches stores with no extra call. Per-user stores are created lazily and
 * cached in a map keyed by that full name.
 */
package com.tellavo.zao.storage.prefs;

import android.content.ContentValues;

import com.tellavo.zao.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class KvStorage {
    private static final String APP_KV = "zao_app_kv"; //app sharedPreferences名称
    private static final String USER_KV = "zao_user_kv"; //user sharedPreferences名称前缀

    /**
     * Grows by one entry for each distinct user id seen; entries are not removed here.
     */
    private static Map<String, KvStore> userStores = new HashMap<String, KvStore>();
    private static KvStore appStore = new SharedPrefsKvStore(APP_KV); //app kv存储类

    //获取当前用户sharedPreferences实例
    private static KvStore currentUserStore() {
        String uid = AccountManager.getInstance().getUserId();
        // For example, user id 42 gives "zao_user_kv_42"; a null id is concatenated as
        // "zao_user_kv_null".
        String key = USER_KV + "_" + uid;
        KvStore store = userStores.get(key);
        if (store == null) {
            store = new SharedPrefsKvStore(key);
            userStores.put(key, store);
        }
        return store;
    }

    /**
     * 写入值
     */
    public static boolean putUserValue(String key, Object val) {
        return currentUserStore().put(key, val);
    }

    /**
     * 读取int值
     *
     * @param defVal 默认值
     */
    public static int getUserInt(String key, int defVal) {
        return currentUserStore().getInt2(key, defVal);
    }

    /**
     * 读取long值
     */
    public static long getUserLong(String key, Long defVal) {
        // defVal must not be null, because it is unboxed when handed to SharedPreferences.
        return currentUserStore().getLong2(key, defVal);
    }

    /**
     * 读取string值
     */
    public static String getUserString(String key, String defVal) {
        return currentUserStore().getString2(key, defVal);
    }

    /**
     * 读取boolean值
     */
    public static boolean getUserBoolean(String key, boolean defVal) {
        return currentUserStore().getBoolean2(key, defVal);
    }

    /**
     * 写入值
     */
    public static boolean putAppValue(String key, Object val) {
        return appStore.put(key, val);
    }

    /**
     * 批量写入值
     *
     * @param values kv 容器
     */
    public static boolean putAppValues(ContentValues values) {
        // Entries of unsupported types are skipped and make the result false, while the supported
        // ones are still written.
        return appStore.putValues(values);
    }

    /**
     * 读取int值
     *
     * @param defVal 默认值
     */
    public static int getAppInt(String key, int defVal) {
        return appStore.getInt2(key, defVal);
    }

    /**
     * 读取long值
     */
    public static long getAppLong(String key, Long defVal) {
        return appStore.getLong2(key, defVal);
    }

    /**
     * 读取float值
     */
    public static float getAppFloat(String key, Float defVal) {
        // As with the long getter, a null defVal cannot be unboxed and must be avoided.
        return appStore.getFloat2(key, defVal);
    }

    /**
     * 读取string值
     */
    public static String getAppString(String key, String defVal) {
        return appStore.getString2(key, defVal);
    }

    /**
     * 读取boolean值
     */
    public static boolean getAppBoolean(String key, boolean defVal) {
        return appStore.getBoolean2(key, defVal);
    }
}
