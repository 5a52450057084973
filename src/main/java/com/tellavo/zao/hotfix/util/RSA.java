/*
 * Verifies an SHA1withRSA signature: the key is decoded from Base64 into an X.509 public key, the
 * text is fed in as bytes of the given charset, and the Base64-decoded signature is checked
 * against them.
 */
package com.tellavo.zao.hotfix.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Base64 SHA1withRSA signature of a text against a Base64 X.509 public key.
 */
public class RSA {
    /**
     * Returns false on a mismatch; a bad key, an unknown charset or a malformed signature throws
     * instead.
     */
    public static boolean verifySignature(String data, String sign, String publicKeyBase64, String charset) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initVerify(key);
        // The charset must match the one the signer used, or the check fails.
        signature.update(data.getBytes(charset));
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }
}
