/*
 * Conversions between String and bytes by charset name. An unknown charset name is rethrown as
 * IllegalArgumentException, so callers need no checked-exception handling.
 */
package com.selmelia.base.wpcf.util;

import java.io.UnsupportedEncodingException;

public class StringUtils {

	public static byte[] getBytes(String str, String charset) {
		try {
			return str.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String newString(byte[] bytes, String charset) {
		try {
			return new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
