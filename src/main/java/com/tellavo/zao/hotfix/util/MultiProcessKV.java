package com.tellavo.zao.hotfix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellavo.zao.core.AppDirs;

/**
 * Hot-fix settings shared by the app's processes (MODE_MULTI_PROCESS rereads the file on each get).
 */
public class MultiProcessKV {
    public static SharedPreferences getPreferences() {
        return AppDirs.getApplication().getSharedPreferences("hotfix_multi_process_kv", Context.MODE_MULTI_PROCESS);
    }
}
