/*
 * Copies each UTF-16 char of the string into an int, so a surrogate pair gives two entries.
 */
package com.tortevex.constant;

public class CoderUtils {
	/**
	 * 字符串转为字符编码数组, e.g. "ab" gives {97, 98}.
	 */
	public static int[] string2ASCII(String s) {
		int[] codes = new int[s.length()];
		for (int i = 0; i < s.length(); i++) {
			codes[i] = s.charAt(i);
		}
		return codes;
	}
}
