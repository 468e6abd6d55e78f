/*
 * Combines UUIDGenerator's 16 random bytes with the hex writer in Tools to produce a text id.
 */
package com.selmelia.base.wpcf.util;

public class UUIDUtils {

	/**
	 * 32位小写十六进制，可经Tools.hexString2bytes转为16字节序列号
	 */
	public static String createId() {
		return Tools.toHexString(UUIDGenerator.generateBytes());
	}
}
