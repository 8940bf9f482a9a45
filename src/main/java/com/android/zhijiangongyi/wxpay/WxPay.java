/*
 * Places a WeChat app payment. getPay starts a worker thread, converts the amount to a whole
 * number of hundredths, and posts a signed unified-order request. When the reply carries a prepay
 * id and both codes are SUCCESS, a second signed request is built and handed to the SDK on the UI
 * thread. If order returns false, a toast is shown on the UI thread. The same sign method signs
 * both requests.
 */
package com.android.zhijiangongyi.wxpay;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.util.NetWorkUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WxPay {
	/**
	 * Appended to the timestamp so that trade numbers made in the same millisecond differ; only
	 * its last four digits are kept.
	 */
	private static final AtomicInteger seq = new AtomicInteger();
	private Activity activity;

	public WxPay(Activity activity) {
		this.activity = activity;
	}

	public void getPay(final String body, final String amount) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!order(body, amount)) {
					fail();
				}
			}
		}).start();
	}

	private boolean order(String body, String amount) {
		String fee;
		try {
			// For example, "12.345" times 100 is 1234.500, and half-up rounding to scale 0 gives
			// "1235". A null, blank or non-numeric amount throws, and the method returns false.
			fee = new BigDecimal(amount.trim()).multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP)
					.toPlainString();
		} catch (Exception e) {
			return false;
		}
		// A system property can redirect the order. The notify URL is derived from the same
		// address by replacing unifiedorder with notify.
		String payUrl = System.getProperty("zhijiangongyi.payurl", "https://api.mch.weixin.qq.com/pay/unifiedorder");
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", Constants.APP_ID);
		map.put("mch_id", Constants.MCH_ID);
		map.put("nonce_str", Constants.genNonceStr());
		map.put("body", body == null ? "" : body);
		// A 17-digit timestamp plus a zero-padded four-digit counter gives a 21-character trade
		// number, for example ...1234560007.
		map.put("out_trade_no", new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())
				+ String.format(Locale.US, "%04d", seq.incrementAndGet() % 10000));
		map.put("total_fee", fee);
		map.put("spbill_create_ip", NetWorkUtils.getLocalIpAddress(activity));
		map.put("notify_url", payUrl.replace("unifiedorder", "notify"));
		map.put("trade_type", "APP");
		Map<String, String> sorted = Constants.sortMapByKey(map);
		// sign skips the sign key, so adding the signature to the same map that was signed does
		// not change what it covers.
		sorted.put("sign", sign(sorted));
		// The one-element array lets the anonymous callback hand the reply back to this method. It
		// is read straight after pay returns.
		final String[] reply = new String[1];
		MyhttpUtil.pay(payUrl, sorted, new MyhttpUtil.HttpCallBack() {
			@Override
			public void result(String result, String url) {
				reply[0] = result;
			}
		});
		try {
			// A null or non-JSON reply, or a missing field, ends in the catch or the failed test,
			// and false is returned.
			JSONObject j = JSONObject.parseObject(reply[0]);
			String prepayId = j.getString("prepay_id");
			if ("SUCCESS".equals(j.getString("return_code")) && "SUCCESS".equals(j.getString("result_code"))
					&& prepayId != null && prepayId.length() > 0) {
				sendPayReq(prepayId);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	private void sendPayReq(String prepayId) {
		final PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = prepayId;
		// The app-side request is signed separately, over exactly these six lowercase keys, with
		// its own fresh nonce and timestamp.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = Constants.genNonceStr();
		req.timeStamp = Constants.genTimeStamp() + "";
		Map<String, String> p = new HashMap<String, String>();
		p.put("appid", req.appId);
		p.put("noncestr", req.nonceStr);
		p.put("package", req.packageValue);
		p.put("partnerid", req.partnerId);
		p.put("prepayid", req.prepayId);
		p.put("timestamp", req.timeStamp);
		req.sign = sign(p);
		// Posted to the UI thread because this method runs on the worker thread started by getPay.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID);
				api.registerApp(Constants.APP_ID);
				api.sendReq(req);
			}
		});
	}

	private void fail() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "下单失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static String sign(Map<String, String> params) {
		// The TreeMap sorts keys, so the string is built in ascending key order whatever map is
		// passed. Null or empty values and the sign key are left out. For example, {b=2, a=1,
		// c="", sign=x} gives "a=1&b=2&key=" plus API_KEY.
		Map<String, String> sorted = new TreeMap<String, String>(new MapKeyComparator());
		sorted.putAll(params);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			if ("sign".equals(e.getKey()) || e.getValue() == null || e.getValue().length() == 0) {
				continue;
			}
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(Constants.API_KEY);
		try {
			// The result is uppercase hex of the MD5 of the UTF-8 bytes. If MD5 returns null,
			// toUpperCase throws and the catch returns null.
			return MD5.getMessageDigest(sb.toString().getBytes("UTF-8")).toUpperCase(Locale.US);
		} catch (Exception e) {
			return null;
		}
	}
}
