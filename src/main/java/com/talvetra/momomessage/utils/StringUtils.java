/*
 * Hashes strings to lowercase hex with two characters per byte. encrypt uses SHA-1 over UTF-8
 * bytes, and md5 uses MD5 over the platform-default bytes.
 */
package com.talvetra.momomessage.utils;

import com.galravan.mdlog.MDLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class StringUtils {

	/**
	 * 对给定字符进行SHA1加密
	 * @param textString
	 * @return
	 */
	public static String encrypt(String textString) {

		// Stays empty if the digest or charset is unavailable, so callers get an empty string
		// rather than an exception.
		String encryptedString = "";

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.reset();
			md.update(textString.getBytes("UTF-8"));

			encryptedString = byteToHex(md.digest());

		} catch (NoSuchAlgorithmException e) {
			MDLog.printErrStackTrace("global_tag", e);
		} catch (UnsupportedEncodingException e) {
			MDLog.printErrStackTrace("global_tag", e);
		}
		return encryptedString;
	}

	private static String byteToHex(final byte[] hash) {

		Formatter formatter = new Formatter();
		for (byte b : hash) {
			// Formatter prints a negative byte as unsigned, so -1 gives "ff" and 10 gives "0a". A
			// SHA-1 digest gives 40 characters.
			formatter.format("%02x", b);
		}
		String result = formatter.toString();
		formatter.close();
		return result;
	}

	/**
	 * md5加密
	 * @param s
	 * @return
	 */
	public static String md5(String s) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			// Uses the platform default charset, unlike encrypt, so non-ASCII input can hash
			// differently where the default differs.
			md.update(s.getBytes());
			byte[] bs = md.digest();

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bs.length; i++) {
				// Masking turns a signed byte into 0..255, so -16 becomes 240, or "f0". A value
				// under 16, such as 5, gives "5", which is padded to "05". The result is 32
				// characters.
				String hex = Integer.toHexString(0xFF & bs[i]);
				while (hex.length() < 2)
					hex = "0" + hex;
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Without MD5, the input comes back unhashed.
			return s;
		}
	}
}
