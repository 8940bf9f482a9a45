/*
 * Hashes a byte array with MD5 and returns the digest as lowercase hex, two characters per byte,
 * or null if the digest cannot be computed.
 */
package com.android.zhijiangongyi.wxpay;

import java.security.MessageDigest;

public class MD5 {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(buffer);
			char[] out = new char[d.length * 2];
			for (int i = 0; i < d.length; i++) {
				// The high nibble comes first, so byte 0xAB gives 'a' then 'b'; masking with 0xf
				// drops sign extension.
				out[i * 2] = HEX[(d[i] >> 4) & 0xf];
				out[i * 2 + 1] = HEX[d[i] & 0xf];
			}
			return new String(out);
		} catch (Exception e) {
			return null;
		}
	}
}
