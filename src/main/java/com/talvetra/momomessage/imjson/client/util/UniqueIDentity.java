package com.talvetra.momomessage.imjson.client.util;

import android.text.TextUtils;

import java.util.Random;

public abstract class UniqueIDentity {
	private static Random randGen = new Random();
	private static char[] numbersAndLetters = ("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
	private static String prefix = null;
	static {
		// The prefix is a random 8-character string fixed per class load. With the counter it
		// gives ids such as "aZ3k9Q0b-0" and then "aZ3k9Q0b-1".
		UniqueIDentity.prefix = UniqueIDentity.randomString(8) + "-";
	}
	private static long id = 0;

	/**
	 * Synchronized, so the counter never hands out the same number twice. A null or empty pre adds
	 * nothing.
	 */
	public static synchronized String nextId(String pre) {
		return (TextUtils.isEmpty(pre) ? "" : pre) + UniqueIDentity.prefix + Long.toString(UniqueIDentity.id++);
	}

	public static synchronized String nextId() {
		return UniqueIDentity.nextId(null);
	}

	/**
	 * Generate a random string.
	 * 
	 * @param length
	 * @return the random string, or null if length is less than 1
	 */
	public static String randomString(int length) {
		if (length < 1) {
			return null;
		}

		// Create a char buffer to put random letters and numbers in.
		char[] randBuffer = new char[length];
		for (int i = 0; i < randBuffer.length; i++) {
			// Each character is a uniform pick from the 62 entries.
			randBuffer[i] = UniqueIDentity.numbersAndLetters[UniqueIDentity.randGen.nextInt(UniqueIDentity.numbersAndLetters.length)];
		}
		return new String(randBuffer);
	}
}
