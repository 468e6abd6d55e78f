/*
 * Encrypts a string with AES, using the UTF-8 bytes of the key directly, and returns the
 * ciphertext as single-line Base64.
 */
package net.quatenex.szxy.zj.android.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密：AES/ECB/PKCS5Padding，密钥为key的UTF-8字节（16字节即AES-128），结果为Base64文本
 */
public abstract class AESCipher {

	public static String aesEncryptString(String content, String key) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key must encode to 16, 24 or 32 bytes or init throws InvalidKeyException. For
		// example, a 16-character ASCII key gives 16 bytes.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		// PKCS5 padding always adds 1 to 16 bytes, so a 20-byte plaintext becomes 32 bytes of
		// ciphertext.
		byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
		// NO_WRAP omits line breaks, so the result is one line with no trailing newline.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
