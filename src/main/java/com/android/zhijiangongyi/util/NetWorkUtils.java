/*
 * Turns the Wi-Fi connection's IPv4 address from WifiManager's int form into dotted text. On
 * failure it returns an error message string instead of throwing.
 */
package com.android.zhijiangongyi.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetWorkUtils {

	/*
	 * 将得到的int类型的IP转换为String类型
	 */
	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		// The lowest byte comes first, so 0x0100A8C0 becomes 192.168.0.1.
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		// >> keeps the sign bit, but the 0xFF mask keeps each part between 0 and 255.
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	/**
	 * 获取本机IP
	 */

	public static String getLocalIpAddress(Context context) {

		String ip = "";

		try {

			// 获取wifi服务
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			ip = int2ip(ipAddress);

		} catch (Exception e) {

			// Callers get this message with the exception text in place of an address, in the same
			// String type.
			ip = " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + e.getMessage();
		}

		return ip;

	}

}
