// Stand-in for the WeChat open SDK (billing stand-in): only the members this app calls.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
