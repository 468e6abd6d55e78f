/*
 * Returns the raw 16-byte MD5 digest of the input and rethrows the checked missing-algorithm
 * exception as an unchecked IllegalStateException.
 */
package com.selmelia.base.wpcf.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static byte[] getHash(byte[] bytes) {
		try {
			return MessageDigest.getInstance("MD5").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
