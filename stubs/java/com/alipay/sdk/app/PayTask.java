// Stand-in for the Alipay payment SDK (billing stand-in: never pays by itself; tests may replace the cashier).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public interface Cashier {
		String pay(String orderInfo);
	}

	public static Cashier cashier = new Cashier() {
		public String pay(String orderInfo) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
	};

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return cashier.pay(orderInfo);
	}
}
