// Stand-in for the WeChat open SDK (billing stand-in): only the members this app calls.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}
