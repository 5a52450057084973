/*
 * Verifies a string's signature through RsaVerifier against a public key embedded here, using
 * UTF-8. Empty input, a mismatch or any verification error, which is logged rather than thrown,
 * all give false.
 */
package com.tellavo.zao.util;

import android.text.TextUtils;

import com.galravan.mdlog.MDLog;

public class SignatureChecker {

    public static boolean verifySignature(String srcStr, String signature) {
        boolean result = false;
        if (!TextUtils.isEmpty(srcStr) && !TextUtils.isEmpty(signature)) {
            try {
                result = RsaVerifier.verify(srcStr, signature, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCj0zMI71yX9fneTMBoeNYxfbZKqo4esEto9xgTjgUOmgCT20SkvnMgGaMwSbyodXpPUwqu4SyjOho8k8JLrORcTLfir1BmliG6szqfMExJxDQSz/pGxN2cRGDWQQLhlZTS77yS6EtPh2gLbbLqetV3IDxKMvCOBpdhv8aTYnjB/QIDAQAB", "utf-8");
            } catch (Exception e) {
                MDLog.printErrStackTrace("ZAO", e);
            }
        }
        return result;
    }
}
