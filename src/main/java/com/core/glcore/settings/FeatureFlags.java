/*
 * Reports two bits of a fixed private mask; with 0b11 both checks return true.
 */
package com.core.glcore.settings;

public class FeatureFlags {
 	
 	private static int flags = 0b11;
 	
 	public static boolean isFlagBit1Set() {
 		return (flags & 0b1) == 0b1;
 	}
 	
 	public static boolean isFlagBit2Set() {
 		return (flags & 0b10) == 0b10;
 	}
 }
