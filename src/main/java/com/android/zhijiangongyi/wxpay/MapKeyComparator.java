/*
 * Orders String keys by natural, case-sensitive lexicographic order.
 */
package com.android.zhijiangongyi.wxpay;

import java.util.Comparator;

public class MapKeyComparator implements Comparator<String> {

	@Override
	public int compare(String a, String b) {
		return a.compareTo(b);
	}
}
