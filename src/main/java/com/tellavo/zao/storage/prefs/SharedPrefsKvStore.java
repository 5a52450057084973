/*
 * Implements KvStore over one named, private SharedPreferences file, looked up from the
 * application on each call rather than held. Writes pass through putEditorValue, which maps null
 * to removing the key and accepts String, Integer, Long, Float and Boolean, returning false for
 * any other type. put writes nothing when the type is unsupported, while putValues applies the
 * supported entries and reports false if any were skipped. Both finish with apply, so changes are
 * visible in memory at once and reach disk asynchronously.
 */
package com.tellavo.zao.storage.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.tellavo.zao.core.AppDirs;

import java.util.Set;

/**
 * SharedPreference封装类
 */
class SharedPrefsKvStore implements KvStore {
    private final String name; //sharedPreferences名称

    SharedPrefsKvStore(String name) {
        this.name = name;
    }

    /**
     * 获取sharedPreferences实例
     * */
    private SharedPreferences prefs() {
        // Android caches SharedPreferences by name, so repeated calls return the same instance
        // instead of reloading the file.
        return AppDirs.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 写入值
     */
    @Override
    public boolean put(String key, Object val) {
        SharedPreferences.Editor editor = prefs().edit();
        boolean supported = putEditorValue(editor, key, val);
        // Returns before apply, so an unsupported type leaves the stored data unchanged.
        if (!supported) {
            return false;
        }
        editor.apply();

        return true;
    }

    /**
     * 批量写入键值对
     *
     * @param values 键值对容器
     */
    @Override
    public boolean putValues(ContentValues values) {
        SharedPreferences.Editor editor = prefs().edit();
        Set<String> keys = values.keySet();
        boolean allPut = true;
        for (String key : keys) {
            Object val = values.get(key);
            // Values of unsupported types are skipped, while the rest are still applied and false
            // is returned.
            if (!putEditorValue(editor, key, val)) {
                allPut = false;
            }
        }
        editor.apply();

        return allPut;
    }

    private boolean putEditorValue(SharedPreferences.Editor editor, String key, Object val) {
        if (val == null) {
            // A null value deletes the key instead of storing null; put("k", null) removes "k".
            editor.remove(key);
        } else if (val instanceof String) {
            editor.putString(key, (String) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else {

            // Any other type, such as a Double or byte[] taken from ContentValues, is rejected
            // without touching the editor.
            return false;
        }

        return true;
    }

    /**
     * 读取int
     *
     * @param defVal 默认值
     */
    @Override
    public int getInt2(String key, int defVal) {
        return prefs().getInt(key, defVal);
    }

    /**
     * 读取long
     */
    @Override
    public long getLong2(String key, Long defVal) {
        // The Long default is unboxed here, so a null defVal throws NullPointerException.
        return prefs().getLong(key, defVal);
    }

    /**
     * 读取float
     */
    @Override
    public float getFloat2(String key, Float defVal) {
        return prefs().getFloat(key, defVal);
    }

    /**
     * 读取String
     */
    @Override
    public String getString2(String key, String defVal) {
        return prefs().getString(key, defVal);
    }

    /**
     * 读取boolean
     */
    @Override
    public boolean getBoolean2(String key, boolean defVal) {
        return prefs().getBoolean(key, defVal);
    }
}
