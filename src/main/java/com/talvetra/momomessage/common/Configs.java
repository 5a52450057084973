/*
 * Shared string constants: a preference key for caching the IMEI and an app key name.
 */
package com.talvetra.momomessage.common;

/**
 * 定义一些配置常量
 */
public class Configs {
    /**用来做KEY的区分，保存IMEI在PUBLIC的preference里*/
    public static final String PUBLIC_PREFERENCE_KEY_IMEI = "imei_cache";

    public static final String APP_KEY = "MOM_APPKEY";
}
