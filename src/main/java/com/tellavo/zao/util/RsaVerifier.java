/*
 * Checks a SHA1-with-RSA signature over a string's bytes against an X.509-encoded RSA public key,
 * with both the key and the signature decoded by Base64Util.
 */
package com.tellavo.zao.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA签名校验工具类
 */
public class RsaVerifier {

    /**
     * A null charset becomes UTF-8. A mismatch returns false, while any failure along the way (bad
     * key, bad encoding, unknown charset) is rethrown as a SignatureException whose message
     * carries the content and charset.
     */
    public static boolean verify(String content, String sign, String publicKey, String charset) throws Exception {
        if (charset == null) charset = "utf-8";
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64Util.decode(publicKey);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(pubKey);
            signature.update( content.getBytes(charset) );
            return signature.verify(Base64Util.decode(sign));
        }  catch (Exception e) {
            throw new SignatureException("RSAcontent = " + content + "; charset = " + charset, e);
        }
    }

}
