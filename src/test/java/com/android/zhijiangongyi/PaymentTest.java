/*
 * Drives the donation, activity sign-up and shop exchange screens through Alipay and WeChat
 * payment, then checks the server tables. PayTask.cashier and WXAPIFactory.wallet are reassigned
 * to lambdas that return fixed results or record what was sent. Each screen is opened through
 * screen(), which stores the id preference the screen reads and waits for a field to fill. After
 * paying, again() pauses and resumes each screen, so a job that ran a second time would show up as
 * an extra row. payResult() carries the intent the paying screen starts into WXPayEntryActivity
 * and back. The two payment hooks are static and shared by every test, so restoreStandIns puts the
 * saved originals back after each one.
 */
package com.android.zhijiangongyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.ui.ActivetInfoActivity;
import com.android.zhijiangongyi.ui.ProductInfoActivity;
import com.android.zhijiangongyi.ui.ProjectInfoActivity;
import com.android.zhijiangongyi.ui.ProjectProgressActivity;
import com.android.zhijiangongyi.ui.ShopActivity;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.wxapi.WXPayEntryActivity;
import com.android.zhijiangongyi.wxpay.Constants;
import com.android.zhijiangongyi.wxpay.WxPay;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Alipay and WeChat paths from the paying screens; only this test code makes a stand-in answer paid. */
public class PaymentTest extends AppTest {
	/**
	 * Read when the class loads, before any test assigns a lambda, so these hold the original
	 * hooks for restoring.
	 */
	private static final PayTask.Cashier CASHIER = PayTask.cashier;
	private static final WXAPIFactory.Wallet WALLET = WXAPIFactory.wallet;
	/**
	 * Order strings handed to the Alipay lambda, one per payment attempt;
	 * alipayPaidFinishesEachJobOnce expects three.
	 */
	private final List<String> orders = new ArrayList<>();
	/**
	 * Requests handed to the WeChat lambda, kept so the signed fields can be checked afterwards.
	 */
	private final List<PayReq> reqs = new ArrayList<>();

	/**
	 * Runs after every test, failing ones included, because a lambda left in a static hook would
	 * answer the next test's payments.
	 */
	@After
	public void restoreStandIns() {
		PayTask.cashier = CASHIER;
		WXAPIFactory.wallet = WALLET;
	}

	@Test
	public void alipayUnpaidRecordsNothingAndTellsTheUser() throws Exception {
		login(VERIFIED);
		ActivityController<ProjectInfoActivity> info = screen(ProjectInfoActivity.class, "projectID", "1", R.id.title);
		click(info.get(), R.id.signup);
		// With the amount field still empty, ok is refused before any payment starts.
		tap(R.id.ok);
		assertEquals("请输入捐赠金额！", toast());
		amount("10");
		tap(R.id.ok);
		// With the original cashier in place, the attempt ends with the cancelled toast.
		waitFor(() -> "支付已取消".equals(toast()));
		// A status 4000 reply must end with the 支付失败 toast and leave nothing written.
		PayTask.cashier = o -> "resultStatus={4000};memo={订单支付失败};result={}";
		ActivityController<ShopActivity> shop = screen(ShopActivity.class, "userID", userId(), R.id.num);
		// buyRow(shop, 1) taps child 2, the second goods row, which is beyond the user's points,
		// so a tips popup offers to pay 30.0 in money.
		buyRow(shop.get(), 1);
		assertTrue(text(popup().getContentView(), R.id.info).contains("30.0"));
		// The first ok accepts the tips popup and opens the pay popup with the amount carried
		// over.
		tap(R.id.ok);
		assertEquals("30.0", text(popup().getContentView(), R.id.money));
		tap(R.id.ok);
		waitFor(() -> "支付失败".equals(toast()));
		// A status 8000 reply is also not treated as paid; it only shows 支付结果确认中.
		PayTask.cashier = o -> "resultStatus={8000};memo={};result={}";
		ActivityController<ActivetInfoActivity> act = screen(ActivetInfoActivity.class, "activeID", "2", R.id.title);
		click(act.get(), R.id.contribution);
		// Two oks: the first accepts the sign-up fee popup, the second confirms payment.
		tap(R.id.ok);
		tap(R.id.ok);
		waitFor(() -> "支付结果确认中".equals(toast()));
		// Resuming each screen must not run any job it may have queued.
		again(info);
		again(shop);
		again(act);
		// All counts stay at their starting values: none of the three unpaid attempts wrote a
		// donation, an order or a join, or touched stock or points.
		assertEquals(3, table("donations").size());
		assertEquals(2, table("orders").size());
		assertEquals(5, row("goods", 1).getIntValue("count"));
		assertEquals(500, row("users", 0).getIntValue("integral"));
		assertEquals(0, row("actives", 1).getJSONArray("joins").size());
	}

	@Test
	public void alipayPaidFinishesEachJobOnce() throws Exception {
		// Echoes the order string inside result with status 9000, the reply the screens treat as
		// paid.
		PayTask.cashier = o -> {
			orders.add(o);
			return "resultStatus={9000};memo={};result={" + o + "}";
		};
		login(VERIFIED);
		ActivityController<ProjectProgressActivity> prog = screen(ProjectProgressActivity.class, "projectID", "1", R.id.title);
		click(prog.get(), R.id.pay);
		amount("15");
		tap(R.id.ok);
		// Donating 15 takes the user's points from 500 to 515.
		waitFor(() -> UserControler.u.getIntegral() == 515);
		JSONObject d = table("donations").getJSONObject(3);
		// The new donation is the fourth row, index 3: user 1, project 1, money 15, state 1.
		assertEquals("1/1/15/1", d.getString("userid") + "/" + d.getString("productid") + "/" + d.getString("money") + "/" + d.getString("state"));
		assertTrue(orders.get(0).contains("total_fee=\"15\""));
		ActivityController<ActivetInfoActivity> act = screen(ActivetInfoActivity.class, "activeID", "2", R.id.title);
		click(act.get(), R.id.contribution);
		assertTrue(text(popup().getContentView(), R.id.info).contains("20"));
		tap(R.id.ok);
		assertEquals("20", text(popup().getContentView(), R.id.money));
		tap(R.id.ok);
		// The sign-up is done once the helper count text contains " 1 ".
		waitFor(() -> text(act.get(), R.id.already_help).contains(" 1 "));
		assertEquals("报名成功！", toast());
		ActivityController<ProductInfoActivity> goods = screen(ProductInfoActivity.class, "productID", "2", R.id.content);
		click(goods.get(), R.id.button);
		tap(R.id.ok);
		tap(R.id.ok);
		// Paying the money shortfall for goods 2 spends the remaining points, 515 down to 0.
		waitFor(() -> UserControler.u.getIntegral() == 0);
		// One cashier call per job, three in all.
		assertEquals(3, orders.size());
		again(prog);
		again(act);
		again(goods);
		// After resuming all three screens each job still shows exactly once: four donations, one
		// join, three orders, and goods stock down by one from 5 to 4.
		assertEquals(4, table("donations").size());
		assertEquals(1, row("actives", 1).getJSONArray("joins").size());
		assertEquals(3, table("orders").size());
		assertEquals(4, row("goods", 1).getIntValue("count"));
		assertEquals(0, row("users", 0).getIntValue("integral"));
	}

	@Test
	public void wechatUnpaidRecordsNothingAndTellsTheUser() throws Exception {
		login(VERIFIED);
		ActivityController<ActivetInfoActivity> act = screen(ActivetInfoActivity.class, "activeID", "2", R.id.title);
		click(act.get(), R.id.contribution);
		// ok accepts the fee popup, pay_chat picks WeChat, and the second ok pays.
		tap(R.id.ok);
		tap(R.id.pay_chat);
		tap(R.id.ok);
		// With the original wallet the result screen reports a user cancel.
		assertEquals("支付结果：支付已取消", payResult(act, BaseResp.ErrCode.ERR_USER_CANCEL));
		WXAPIFactory.wallet = r -> BaseResp.ErrCode.ERR_COMM;
		ActivityController<ProjectProgressActivity> prog = screen(ProjectProgressActivity.class, "projectID", "1", R.id.title);
		click(prog.get(), R.id.pay);
		amount("12");
		tap(R.id.pay_chat);
		tap(R.id.ok);
		assertEquals("支付结果：支付失败", payResult(prog, BaseResp.ErrCode.ERR_COMM));
		// The sleep and idle give any late reply time to land, so a stray donation or join would
		// be counted.
		Thread.sleep(300);
		idle();
		assertEquals(3, table("donations").size());
		assertEquals(0, row("actives", 1).getJSONArray("joins").size());
	}

	@Test
	public void wechatPaidFinishesEachJobOnce() throws Exception {
		// Records every request and answers ERR_OK.
		WXAPIFactory.wallet = r -> {
			reqs.add(r);
			return BaseResp.ErrCode.ERR_OK;
		};
		login(VERIFIED);
		ActivityController<ShopActivity> shop = screen(ShopActivity.class, "userID", userId(), R.id.num);
		buyRow(shop.get(), 1);
		tap(R.id.ok);
		tap(R.id.pay_chat);
		tap(R.id.ok);
		assertEquals("支付结果：支付成功", payResult(shop, BaseResp.ErrCode.ERR_OK));
		waitFor(() -> "兑换成功！".equals(dialog()));
		// Once the exchange is done, the stored payCode reads -1 rather than the success code;
		// again() then confirms that no second order appears.
		assertEquals(-1, payCode());
		again(shop);
		assertEquals(3, table("orders").size());
		assertEquals(0, row("users", 0).getIntValue("integral"));
		PayReq r = reqs.get(0);
		// The prepay id comes from the server's unified order; the client signs the request with
		// uppercase MD5 over its fields in key order plus the API key.
		assertTrue(r.prepayId.startsWith("wx"));
		assertEquals("Sign=WXPay", r.packageValue);
		assertEquals(md5("appid=" + r.appId + "&noncestr=" + r.nonceStr + "&package=Sign=WXPay&partnerid=" + r.partnerId
				+ "&prepayid=" + r.prepayId + "&timestamp=" + r.timeStamp + "&key=" + Constants.API_KEY), r.sign);
		ActivityController<ActivetInfoActivity> act = screen(ActivetInfoActivity.class, "activeID", "2", R.id.title);
		click(act.get(), R.id.contribution);
		tap(R.id.ok);
		tap(R.id.pay_chat);
		tap(R.id.ok);
		assertEquals("支付结果：支付成功", payResult(act, BaseResp.ErrCode.ERR_OK));
		waitFor(() -> text(act.get(), R.id.already_help).contains(" 1 "));
		assertEquals(-1, payCode());
		again(act);
		assertEquals(1, row("actives", 1).getJSONArray("joins").size());
		ActivityController<ProjectInfoActivity> info = screen(ProjectInfoActivity.class, "projectID", "1", R.id.title);
		click(info.get(), R.id.signup);
		// An amount of 0 is refused just like an empty one.
		amount("0");
		tap(R.id.ok);
		assertEquals("请输入捐赠金额！", toast());
		amount("8");
		tap(R.id.pay_chat);
		tap(R.id.ok);
		assertEquals("支付结果：支付成功", payResult(info, BaseResp.ErrCode.ERR_OK));
		waitFor(() -> "捐款成功".equals(toast()));
		assertEquals(-1, payCode());
		again(info);
		assertEquals(4, table("donations").size());
		// The WeChat donation is stored with money 8 and state 2, while the Alipay one in
		// alipayPaidFinishesEachJobOnce has state 1.
		assertEquals("8/2", row("donations", 3).getString("money") + "/" + row("donations", 3).getString("state"));
	}

	@Test
	public void unifiedOrderIsSignedOverKeySortedFields() throws Exception {
		// A HashMap keeps no key order, so matching the sorted string below shows that sign()
		// sorts the keys itself.
		Map<String, String> m = new HashMap<>();
		m.put("total_fee", "800");
		m.put("body", "爱心 & <杯>");
		m.put("appid", Constants.APP_ID);
		// An empty attach is left out of the signed string, as the expected text shows, and the &
		// and < in body go in unescaped.
		m.put("attach", "");
		m.put("nonce_str", "5K8264ILTKCH16CQ2502SI8ZNMTM67VS");
		assertEquals(md5("appid=" + Constants.APP_ID + "&body=爱心 & <杯>&nonce_str=5K8264ILTKCH16CQ2502SI8ZNMTM67VS&total_fee=800&key="
				+ Constants.API_KEY), WxPay.sign(m));
		// The signed map is sent to the URL in the zhijiangongyi.payurl system property and must
		// be accepted.
		m.put("sign", WxPay.sign(m));
		assertEquals("SUCCESS", unifiedOrder(m).getString("return_code"));
		assertTrue(unifiedOrder(m).getString("prepay_id").startsWith("wx"));
		// Changing total_fee after signing must make the server reply FAIL with 签名错误.
		m.put("total_fee", "1");
		JSONObject fail = unifiedOrder(m);
		assertEquals("FAIL/签名错误", fail.getString("return_code") + "/" + fail.getString("return_msg"));
	}

	/**
	 * Posts the fields in key order through MyhttpUtil.pay and returns the parsed reply; r[0] is
	 * read as soon as pay returns, so the callback must have run by then.
	 */
	private JSONObject unifiedOrder(Map<String, String> m) {
		JSONObject[] r = new JSONObject[1];
		MyhttpUtil.pay(System.getProperty("zhijiangongyi.payurl"), new TreeMap<>(m), (s, url) -> r[0] = JSONObject.parseObject(s));
		return r[0];
	}

	/** Waits for the WeChat stand-in to start the pay result screen, runs it, then resumes the paying screen. */
	private String payResult(ActivityController<?> payer, int code) throws Exception {
		Intent[] i = new Intent[1];
		// Polls the queue of started activities until the paying screen has started one.
		waitFor(() -> (i[0] = next(payer.get())) != null);
		assertEquals(WXPayEntryActivity.class.getName(), i[0].getComponent().getClassName());
		// The payer is paused as if the result screen covered it, so the resume below runs its
		// on-resume handling with the stored payCode.
		payer.pause();
		WXPayEntryActivity e = Robolectric.buildActivity(WXPayEntryActivity.class, i[0]).setup().get();
		// WXPayEntryActivity stores the wallet's code under payCode and finishes straight away.
		assertEquals(code, payCode());
		assertTrue(e.isFinishing());
		// The result text is also shown as a toast.
		assertEquals(text(e, R.id.pay_result), toast());
		payer.resume();
		idle();
		return text(e, R.id.pay_result);
	}

	private <T extends Activity> ActivityController<T> screen(Class<T> c, String key, String id, int shown) throws Exception {
		// The screens read their id from SharedPreferences, not from the intent.
		SharedPreferencesUtils.setParam(app(), key, id);
		ActivityController<T> ctl = Robolectric.buildActivity(c, new Intent(app(), c)).setup();
		idle();
		// The given view having text means the first server reply has arrived.
		waitFor(() -> text(ctl.get(), shown).length() > 0);
		// The short sleep and second idle let any replies that come after the first land before
		// the test goes on.
		Thread.sleep(100);
		idle();
		return ctl;
	}

	/** The screen comes back to the front: a finished job must not run again. */
	private static void again(ActivityController<?> c) throws InterruptedException {
		// The 300 ms sleep and idle give any request the resume starts time to answer before
		// tables are counted.
		c.pause().resume();
		Thread.sleep(300);
		idle();
	}

	private static void buyRow(Activity shop, int i) {
		((ViewGroup) shop.findViewById(R.id.xListView1)).getChildAt(i * 2).findViewById(R.id.buy).performClick();
		idle();
	}

	private static void amount(String s) {
		((TextView) popup().getContentView().findViewById(R.id.money)).setText(s);
	}

	private int payCode() {
		// 1000 is only the default returned when nothing is stored.
		return (Integer) SharedPreferencesUtils.getParam(app(), "payCode", 1000);
	}

	private static JSONObject row(String name, int i) {
		return table(name).getJSONObject(i);
	}

	private static String md5(String s) throws Exception {
		// %032X pads with zeros to 32 uppercase hex digits, since BigInteger drops leading zeros.
		return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}
}
