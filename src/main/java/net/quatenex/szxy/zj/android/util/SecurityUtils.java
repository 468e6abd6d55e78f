/*
 * Computes MD5 and SHA-1 digests of UTF-8 text or raw bytes, and signs request parameters with an
 * MD5 over their sorted form. Every path ends in digest, which hex-encodes the hash.
 */
package net.quatenex.szxy.zj.android.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import com.selmelia.base.wpcf.util.Tools;

/**
 * 摘要与签名工具，摘要结果为小写十六进制文本
 */
public abstract class SecurityUtils {

	public static String encodeByMD5(String str) {
		return encodeByMD5(getUTF8Bytes(str));
	}

	public static String encodeByMD5(byte[] bytes) {
		return digest("MD5", bytes);
	}

	public static String encodeBySHA1(String str) {
		return digest("SHA-1", getUTF8Bytes(str));
	}

	/**
	 * 还原服务器返回的密码。服务器按原文返回，这里原样交回。
	 */
	public static String decodeBySelf(String str) {
		return str;
	}

	/**
	 * 请求参数的签名：参数按名称排序后拼成name=value&...，接上accountId，取MD5
	 */
	public static String getHttpParamsSecuryKey(Map<String, String> params, String accountId) {
		StringBuilder sb = new StringBuilder();
		// Copying into a TreeMap sorts by key whatever map type the caller passes, so the same
		// parameters always build the same string. For example, {b=2, a=1} with accountId x gives
		// a=1&b=2&x. A null key makes TreeMap throw.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		sb.append(accountId);
		return encodeByMD5(sb.toString());
	}

	private static byte[] getUTF8Bytes(String str) {
		try {
			return str.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8, MD5 and SHA-1, so these checked exceptions are rethrown
			// unchecked instead of being declared.
			throw new IllegalStateException(e);
		}
	}

	private static String digest(String algorithm, byte[] bytes) {
		try {
			return Tools.toHexString(MessageDigest.getInstance(algorithm).digest(bytes));
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
