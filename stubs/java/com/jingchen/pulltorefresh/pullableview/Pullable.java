// Stand-in for the jingchen pull-to-refresh library (not served by any registry): only the members this app calls.
package com.jingchen.pulltorefresh.pullableview;

public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}
