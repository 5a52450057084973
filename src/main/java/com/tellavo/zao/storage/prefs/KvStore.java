package com.tellavo.zao.storage.prefs;

import android.content.ContentValues;

/**
 * kv存储抽象类
 */
interface KvStore {
    /**
     * 写入值
     */
    boolean put(String key, Object val);

    /**
     * 批量写入值
     *
     * @param values kv容器
     */
    boolean putValues(ContentValues values);

    /**
     * 读取int值
     *
     * @param defVal 默认值
     */
    int getInt2(String key, int defVal);

    /**
     * 读取long值
     */
    long getLong2(String key, Long defVal);

    /**
     * 读取float值
     */
    float getFloat2(String key, Float defVal);

    /**
     * 读取string值
     */
    String getString2(String key, String defVal);

    /**
     * 读取boolean值
     */
    boolean getBoolean2(String key, boolean defVal);
}
