package com.calrotor.android.utils;

import android.util.Log;

import java.security.MessageDigest;

/**
 * Hashing helper for the PIN. The stored PIN is the value returned here, and callers compare it
 * with compareToIgnoreCase.
 */
public class SimpleCrypto {

	private static final String TAG = "SimpleCrypto";

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Lower-case hex SHA-1 (40 characters) of the UTF-8 bytes of text. "" when text is null or the
	 * digest fails.
	 */
	public static String getSHA1(String text) {

		String r = "";

		try {

			if (text == null)
				return r;

			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] hash = md.digest(text.getBytes("UTF-8"));
			r = toHex(hash);

		} catch (Exception e) {

			r = "";
			Log.e(TAG, e.getMessage());
		}

		return r;
	}

	private static String toHex(byte[] data) {

		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(HEX_DIGITS[(b >> 4) & 0x0F]);
			sb.append(HEX_DIGITS[b & 0x0F]);
		}
		return sb.toString();
	}

}
