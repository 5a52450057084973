/*
 * Remembers share codes per user as one comma-terminated string in storage and checks whether a
 * code is already in it.
 */
package com.tellavo.zao.ui.share;

import com.tellavo.zao.storage.prefs.KvStorage;
import com.mm.util.StringUtils2;

public class ShareCodeStore {

    public static void addShareCode(String code) {
        if (StringUtils2.isEmpty(code)) {
            return;
        }
        String all = KvStorage.getUserString("self_share_code", "");
        // Each code is stored with a trailing comma, so "a" then "b" gives "a,b,"; adding a code
        // again appends a duplicate.
        all += code + ",";
        KvStorage.putUserValue("self_share_code", (Object) all);
    }

    public static boolean hasShareCode(String code) {
        if (StringUtils2.isEmpty(code)) {
            return false;
        }
        String all = KvStorage.getUserString("self_share_code", "");
        if (StringUtils2.isEmpty(all)) {
            return false;
        }
        // The leading comma makes every entry comma-bounded, so only whole codes match: ",ab,"
        // does not contain ",b,".
        return ("," + all).contains("," + code + ",");
    }

}
