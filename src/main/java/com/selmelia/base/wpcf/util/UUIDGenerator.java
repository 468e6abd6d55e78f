/*
 * Writes a random UUID's two 64-bit halves big-endian into a 16-byte array, most significant half
 * first.
 */
package com.selmelia.base.wpcf.util;

import java.nio.ByteBuffer;
import java.util.UUID;

public class UUIDGenerator {

	/**
	 * 16字节的随机序列号
	 */
	public static byte[] generateBytes() {
		UUID uuid = UUID.randomUUID();
		return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
	}
}
