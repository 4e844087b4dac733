/*
 * Encrypts a UTF-8 string with AES and returns the ciphertext as single-line Base64. The key is
 * the 16-byte MD5 digest of the key string, so a key string of any length yields a 128-bit AES
 * key. Every checked failure is rethrown as IllegalStateException.
 */
package com.teldatra.flowplus.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密（AES/ECB/PKCS5Padding，密钥为 key 的 MD5 摘要），结果为 Base64
 */
public class AESUtil {
	public static String encrypt(String content, String key) {
		try {
			byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
			byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
