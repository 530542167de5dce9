/*
 * Encrypts request text with DES in ECB mode under a fixed built-in key and returns Base64.
 */
package com.privivel.app.hzjykj.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求报文加密：DES/ECB/PKCS5Padding，UTF-8明文，Base64输出
 */
public class DES {
	private static final byte[] KEY = { 'h', 'z', 'j', 'y', '2', '0', '1', '4' };

	public static String encryptDES(String s) throws Exception {
		// A new Cipher on every call, since one Cipher object cannot be shared across threads and
		// this method is static.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
		// UTF-8 bytes are padded up to a multiple of 8, so 5 bytes of text give 8 bytes, which is
		// 12 Base64 characters.
		return Base64.getEncoder().encodeToString(cipher.doFinal(s.getBytes("UTF-8")));
	}
}
