/*
 * Hex formatting helpers plus a GBK decode-and-trim. Both hex writers share one lowercase digit
 * table and return null for null input.
 */
package com.selmelia.base.wpcf.util;

public class Tools {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 小写十六进制，与UUIDUtils.createId()同一写法
	 */
	public static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking after the shift undoes sign extension. For example, byte 0xAB gives indexes
			// 10 and 11, which produce "ab".
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}

	public static String toDisplayHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]).append(' ');
		}
		// trim only removes the single space left after the last byte.
		return sb.toString().trim();
	}

	public static byte[] hexString2bytes(String hex) {
		// Expects an even-length string of hex digits. A trailing odd character is ignored, and
		// null input throws NullPointerException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * 按GBK还原字符串并去掉两端的填充（0字节与空白）
	 */
	public static String trim(byte[] bytes) {
		return StringUtils.newString(bytes, "GBK").trim();
	}
}
