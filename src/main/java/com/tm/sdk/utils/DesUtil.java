package com.tm.sdk.utils;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES(ECB/PKCS5) 加解密，密文为 Base64；与服务端的 clientInfo、响应及本地存储加密
 */
public class DesUtil {

	private static String storageKey = "YOUR_STORAGE_DES_KEY";

	/**
	 * 本地存储的密钥取自应用包名
	 */
	public static void init(Context context) {
		storageKey = context.getPackageName() + storageKey;
	}

	private static Cipher cipher(int mode, byte[] key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(key)));
		return cipher;
	}

	public static String encode(String key, String data) throws Exception {
		return Base64.encodeToString(encodetobyte(key, data.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static byte[] encodetobyte(String key, byte[] data) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key.getBytes("UTF-8")).doFinal(data);
	}

	public static String decode(String key, String data) throws Exception {
		return decode(key.getBytes("UTF-8"), data);
	}

	public static String decode(byte[] key, String data) throws Exception {
		byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(plain, "UTF-8");
	}

	public static String encrypt(Object value) throws Exception {
		return encode(storageKey, String.valueOf(value));
	}

	public static String decrypt(String data) throws Exception {
		return decode(storageKey, data);
	}

	/**
	 * 设备标识只以 MD5 摘要上报
	 */
	public static String mapEncryption(String value) {
		if (value == null || value.length() == 0) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String urlEncode(String value) {
		return urlEncode(value, "");
	}

	public static String urlEncode(String value, String defaultValue) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return defaultValue;
		}
	}
}
