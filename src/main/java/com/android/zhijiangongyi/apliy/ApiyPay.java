/*
 * Starts an Alipay payment for a subject, body and amount, and reports the outcome on the UI
 * thread. pay builds an order string with a new trade number, runs the SDK's PayTask on a new
 * background thread, takes the resultStatus value from the reply and then posts back to the
 * activity. Only status "9000" reaches PayCallBack.paySuccess. "8000", "6001" and any other or
 * missing status each end in a toast.
 */
package com.android.zhijiangongyi.apliy;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiyPay {

	public interface PayCallBack {
		void paySuccess();
	}

	/**
	 * Shared by all instances, so trade numbers built in the same millisecond still differ.
	 */
	private static final AtomicInteger seq = new AtomicInteger();
	/**
	 * Captures the text between the braces that follow resultStatus=. For example,
	 * "resultStatus={9000};memo={}" yields "9000".
	 */
	private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");
	private Activity activity;
	private PayCallBack callBack;

	public ApiyPay(Activity activity, PayCallBack callBack) {
		this.activity = activity;
		this.callBack = callBack;
	}

	public void pay(String subject, String body, String amount) {
		final String order = getOrderInfo(subject, body, amount);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay is a blocking call, so it runs on this worker thread and only its
				// outcome is posted to the UI thread.
				String result = new PayTask(activity).pay(order, true);
				final String status = parseStatus(result);
				// The toasts and the callback touch the UI, so they run on the activity's UI
				// thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("9000".equals(status)) {
							callBack.paySuccess();
						} else if ("8000".equals(status)) {
							Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
						} else if ("6001".equals(status)) {
							Toast.makeText(activity, "支付已取消", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private static String parseStatus(String result) {
		// A null reply and a reply with no resultStatus both give "", which ends in the failure
		// toast.
		if (result == null) {
			return "";
		}
		Matcher m = STATUS.matcher(result);
		return m.find() ? m.group(1) : "";
	}

	private static String getOrderInfo(String subject, String body, String amount) {
		// The trade number is seventeen timestamp digits plus four sequence digits. The counter
		// wraps with % 10000, so the 10000th call adds "0000" and the 10001st adds "0001".
		String tradeNo = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())
				+ String.format(Locale.US, "%04d", seq.incrementAndGet() % 10000);
		return "out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + amount + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}
}
