/*
 * Holds the WeChat Pay merchant settings and helpers for building request parameters: a key-sorted
 * copy of a map, a random nonce and a timestamp in seconds.
 */
package com.android.zhijiangongyi.wxpay;

import java.util.Map;
import java.security.SecureRandom;
import java.util.TreeMap;

public class Constants {
	// 商户号
	public static final String MCH_ID = "YOUR_MCH_ID";
	// 密钥
	public static final String API_KEY = "YOUR_API_KEY";
	// 应用id
	public static final String APP_ID = "YOUR_APP_ID";

	/**
	 * java里面的treemap可以帮助对属性名称进行排序
	 */
	public static Map<String, String> sortMapByKey(Map<String, String> map) {
		// Null or empty input gives null, not an empty map, so callers must check.
		if (map == null || map.isEmpty())
			return null;
		Map sortMap = new TreeMap(new MapKeyComparator());
		sortMap.putAll(map);
		return sortMap;
	}

	/**
	 * 生成32位随机数字符串
	 */
	public static String genNonceStr() {
		SecureRandom random = new SecureRandom();
		byte[] seed = new byte[16];
		random.nextBytes(seed);
		// 16 random bytes are hashed by MD5 to form the nonce.
		return MD5.getMessageDigest(seed);
	}
	public static long genTimeStamp()
	{
		// Milliseconds are cut to whole seconds, e.g. 1500999 ms gives 1500.
		return System.currentTimeMillis()/1000;
	}

}
