package com.veldatix.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding. The key is the key string's UTF-8 bytes, cut or zero-padded to 16;
 * the content is Base64 text.
 */
public class AESUtils {

	public static String decrypt(String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
		return new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), "UTF-8");
	}
}
