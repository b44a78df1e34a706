/*
 * Hashing helpers: getSecurity returns the MD5 of its input as lowercase hex, and getCrc32 returns
 * a CRC32 checksum as hex.
 */
package com.tm.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public final class Security {
	public static final int FOUR = 4;
	public static final int TEMP = 0x0F;

	private Security() {
		// nothing
	}

	/**
	 * Uses the platform default charset, so the same non-ASCII text can hash differently if that
	 * default changes.
	 */
	public static String getSecurity(final String src) {
		return getSecurity(src.getBytes());
	}

	/**
	 * Each digest byte becomes two hex digits, high nibble first, so 0xA7 gives "a7" and the
	 * 16-byte MD5 yields 32 characters. Masking with 0x0F after the shift drops the sign bits of
	 * negative bytes. Returns null if MD5 is unavailable.
	 */
	public static String getSecurity(final byte[] srcBytes) {
		String dest = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(srcBytes);
			byte[] encodedValue = digest.digest();
			int j = encodedValue.length;
			char finalValue[] = new char[j << 1];
			char[] hexadecimals = { 
				'0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
			for (int i = 0, k = 0; i < j; i++) {
				byte byte1 = encodedValue[i];
				finalValue[k++] = hexadecimals[byte1 >>> FOUR & TEMP];
				finalValue[k++] = hexadecimals[byte1 & TEMP];
			}
			dest = new String(finalValue);
		} catch (NoSuchAlgorithmException e) {
			dest = null;
		}
		return dest;
	}

	/**
	 * Long.toHexString drops leading zeros, so the result has 1 to 8 hex digits rather than a
	 * fixed width; a checksum of 0 gives "0".
	 */
	public static String getCrc32(final byte[] srcBytes) {
		CRC32 crc32 = new CRC32();
		crc32.update(srcBytes);
		return Long.toHexString(crc32.getValue());
	}
}
