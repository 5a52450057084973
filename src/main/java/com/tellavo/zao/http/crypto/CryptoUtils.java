/*
 * Supplies AES-CBC string encryption and random alphanumeric strings, which EncryptInterceptor
 * uses for the key input and the IV.
 */
package com.tellavo.zao.http.crypto;

import java.security.SecureRandom;
import java.security.Security;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CryptoUtils {

    private static char[] alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();

    private static Random random = new SecureRandom();

    static {
        // "AES/CBC/PKCS7Padding" is served by Android's providers; a plain JVM needs BouncyCastle.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Key and IV bytes come from the platform default charset, so the key must encode to 16, 24 or
     * 32 bytes and the IV to 16. Any failure, including a wrong length or a null argument, returns
     * null instead of throwing.
     */
    public static String encrypt(String plaintext, String key, String iv) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec parameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, parameterSpec);
            return ByteEncoder.encode(cipher.doFinal(plaintext.getBytes()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each character is drawn from the 62-character alphabet via SecureRandom. For example, length
     * 16 gives 16 ASCII characters, which is 16 bytes; 0 gives an empty string, and a negative
     * length throws.
     */
    public static String randomString(int length) {
        char[] buffer = new char[length];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = alphabet[random.nextInt(alphabet.length)];
        }
        return new String(buffer);
    }


}
