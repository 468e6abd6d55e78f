/*
 * Hashes the bytes with MD5.getHash and renders the digest through Tools.toHexString.
 */
package com.selmelia.base.wpcf.util;

public class SecurityUtils {

	/**
	 * MD5摘要的小写十六进制文本（32位）
	 */
	public static String encodeByMD5(byte[] bytes) {
		return Tools.toHexString(MD5.getHash(bytes));
	}
}
