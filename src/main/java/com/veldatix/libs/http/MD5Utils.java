/*
 * Computes MD5 digests of a file's bytes or a string's UTF-8 bytes and formats them as 32
 * uppercase hex characters; both getMD5 methods share byte2hex and return null when hashing fails.
 */
package com.veldatix.libs.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class MD5Utils {

	public static String getMD5(File f) {
		FileInputStream fis = null;
		DigestInputStream dis = null;
		String temp = null;
		try {
			fis = new FileInputStream(f);
			MessageDigest md = MessageDigest.getInstance("md5");
			dis = new DigestInputStream(fis, md);
			byte buffer[] = new byte[16 * 1024];
			// DigestInputStream updates the digest as each read happens, so the loop only drains
			// the file until end of stream.
			while (dis.read(buffer) > 0) {
				;
			}
			md = dis.getMessageDigest();
			byte[] digest = md.digest();
			temp = byte2hex(digest);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(dis!=null){
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return temp;
	}

	public static String getMD5(String str) {
		String temp = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(str.getBytes("utf-8"));
			temp = byte2hex(digest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	private static String byte2hex(byte[] b)
	{
		StringBuilder hs = new StringBuilder();
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF turns negative bytes positive (-1 becomes 255, "ff"), and a single
			// digit such as 0x0a is padded to "0a", so each byte yields two characters.
			stmp = Integer.toHexString(b[n] & 0XFF);
			if (stmp.length() == 1) {
				hs.append("0");
				hs.append(stmp);
			} else {
				hs.append(stmp);
			}
		}
		return hs.toString().toUpperCase();
	}
}
