/*
 * Drives the shop tab, goods detail, My exchanges and logistics screens against the test server,
 * then checks points, stock and orders in the server tables. Shop rows are reached by their
 * position among the list's children, because rows and divider lines alternate. soldOut() zeroes a
 * goods count around a single tap so the server refuses it, then restores the count and waits out
 * the 2 s tap guard. Order rows are read through the adapter, skipping its header, and the popups
 * are also built directly to check their texts and what they pass to their listeners.
 */
package com.android.zhijiangongyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.ui.GuiZeActivity;
import com.android.zhijiangongyi.ui.LogisticsIndexActivity;
import com.android.zhijiangongyi.ui.MainActivity;
import com.android.zhijiangongyi.ui.MainMeActivity;
import com.android.zhijiangongyi.ui.MyChangeActivity;
import com.android.zhijiangongyi.ui.ProductInfoActivity;
import com.android.zhijiangongyi.ui.SearchActivity;
import com.android.zhijiangongyi.ui.ShopActivity;
import com.android.zhijiangongyi.view.PayPopWindow;
import com.android.zhijiangongyi.view.TipsPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Shop tab, goods detail, my exchanges and logistics. */
public class ShopJobsTest extends AppTest {

	private JSONObject row(String list, String key, Object id) {
		JSONArray a = table(list);
		for (int i = 0; i < a.size(); i++) {
			// Compares as strings, so ids stored as numbers or as text both match; returns null
			// when nothing matches.
			if (String.valueOf(id).equals(a.getJSONObject(i).getString(key))) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	private ShopActivity shop() throws Exception {
		final ShopActivity s = open(ShopActivity.class);
		waitFor(() -> text(s, R.id.num).length() > 0);
		return s;
	}

	/** The row of this goods id in the shop (rows and divider lines alternate). */
	private static View goods(ShopActivity s, int goodsid) {
		// Goods ids start at 1 and rows follow id order, so goods 3 is child 4.
		return ((LinearLayout) s.findViewById(R.id.xListView1)).getChildAt(2 * (goodsid - 1));
	}

	private static void buy(ShopActivity s, int goodsid) {
		goods(s, goodsid).findViewById(R.id.buy).performClick();
		idle();
	}

	/** Another user takes the last one just before this tap: the refusal is shown and a later tap is heard. */
	private void soldOut(int goodsid, Runnable tap) throws Exception {
		JSONObject g = row("goods", "goodsid", goodsid);
		int n = g.getIntValue("count");
		g.put("count", 0);
		// The count is set back only after the refusal toast, so the tap itself goes out and the
		// server is the one to refuse it.
		tap.run();
		waitFor(() -> "库存不足".equals(toast()));
		g.put("count", n);
		// Waits past the 2 s window in which a second tap is ignored, so the next tap in the test
		// is heard.
		Thread.sleep(2100);
	}

	private <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent i = next(from);
		// Checks where the intent points, then opens that screen with it.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return open(c, i);
	}

	@Test
	public void shopTabExchangesWithEnoughPointsAndShowsRules() throws Exception {
		login(VERIFIED);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.rel4);
		final ShopActivity s = (ShopActivity) main.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> text(s, R.id.num).length() > 0);
		assertEquals("35个", text(s, R.id.num));
		assertEquals("500公益币", text(s, R.id.integral));
		// Goods 3 has no stock, so it is refused on the spot.
		buy(s, 3);
		assertEquals("商品库存为0，暂时不能兑换", toast());
		// Waits out the 2 s tap guard before the next buy.
		Thread.sleep(2100);
		soldOut(1, () -> buy(s, 1));
		buy(s, 1);
		// Goods 1 costs 300, so points go from 500 to 200, its stock from 10 to 9, and a new order
		// 3 records a score of 300.
		waitFor(() -> "兑换成功！".equals(dialog()) && "34个".equals(text(s, R.id.num)));
		assertEquals("200公益币", text(s, R.id.integral));
		assertEquals(200, row("users", "userid", 1).getIntValue("integral"));
		assertEquals(9, row("goods", "goodsid", 1).getIntValue("count"));
		assertEquals("300", row("orders", "orderid", 3).getString("score"));
		click(s, R.id.search);
		assertEquals(SearchActivity.class.getName(), next(main).getComponent().getClassName());
		click(s, R.id.rule);
		final GuiZeActivity g = follow(main, GuiZeActivity.class);
		// Waits until the rules web view has a background.
		waitFor(() -> g.findViewById(R.id.webView1).getBackground() != null);
	}

	@Test
	public void tooFewPointsShowTheAmountAndAnUnpaidBillBuysNothing() throws Exception {
		login(VERIFIED);
		ShopActivity s = shop();
		buy(s, 2);
		PopupWindow tips = popup();
		// The user is 300 points short; the popup offers a tenth of that, 30.0, in money.
		assertEquals("您的公益币不足，可支付30.0元继续换购！", text(tips.getContentView(), R.id.info));
		tips.getContentView().findViewById(R.id.ok).performClick();
		PayPopWindow pay = (PayPopWindow) popup();
		assertEquals("30.0", text(pay.getContentView(), R.id.money));
		// Clears earlier toasts, so the agreement toast below is the latest one.
		ShadowToast.reset();
		// Unchecking the agreement makes ok refuse; checking it again lets payment go ahead.
		pay.getContentView().findViewById(R.id.check).performClick();
		pay.getContentView().findViewById(R.id.ok).performClick();
		assertEquals("请先同意《捐赠协议》！", toast());
		pay.getContentView().findViewById(R.id.check).performClick();
		pay.getContentView().findViewById(R.id.ok).performClick();
		waitFor(() -> "支付已取消".equals(toast()));
		// The cancelled payment changes neither points, stock nor the two orders.
		assertEquals(500, row("users", "userid", 1).getIntValue("integral"));
		assertEquals(5, row("goods", "goodsid", 2).getIntValue("count"));
		assertEquals(2, server.store().data().getJSONArray("orders").size());
	}

	@Test
	public void pointsCheckNeedsAddressThenEnoughPointsAndIgnoresTapsWithin2s() throws Exception {
		// 299 points against a price of 300 is 1 short, offered as 0.1 yuan.
		row("users", "userid", 1).put("integral", 299);
		login(VERIFIED);
		ShopActivity s = shop();
		buy(s, 1);
		PopupWindow tips = popup();
		assertEquals("您的公益币不足，可支付0.1元继续换购！", text(tips.getContentView(), R.id.info));
		tips.getContentView().findViewById(R.id.cancle).performClick();
		buy(s, 1);
		// A tap within 2 s opens no new popup, so the same one is still the latest.
		assertSame(tips, popup());
		// Logging in again reloads the raised points; with exactly 300 the exchange uses points
		// alone and leaves 0.
		row("users", "userid", 1).put("integral", 300);
		login(VERIFIED);
		s = shop();
		buy(s, 1);
		waitFor(() -> "兑换成功！".equals(dialog()));
		assertEquals(0, row("users", "userid", 1).getIntValue("integral"));
		login(UNVERIFIED);
		s = shop();
		buy(s, 1);
		// A user with no address is refused before any popup is shown.
		assertEquals("请先前往个人中心填写地址", toast());
		assertSame(tips, popup());
	}

	@Test
	public void goodsDetailExchangesAndShares() throws Exception {
		login(VERIFIED);
		ShopActivity s = shop();
		goods(s, 3).performClick();
		ProductInfoActivity p = follow(s, ProductInfoActivity.class);
		waitFor(() -> text(p, R.id.core).length() > 0);
		click(p, R.id.button);
		assertEquals("商品库存为0，暂时不能兑换", toast());
		goods(s, 4).performClick();
		final ProductInfoActivity q = follow(s, ProductInfoActivity.class);
		waitFor(() -> text(q, R.id.core).length() > 0);
		// Goods 4 needs 450 points, so the user's 500 drops to 50 and its stock goes from 20 to
		// 19.
		assertEquals("需450公益币", text(q, R.id.core));
		assertEquals("纯棉T恤，多种尺码。", text(q, R.id.content));
		soldOut(4, () -> click(q, R.id.button));
		click(q, R.id.button);
		waitFor(() -> "兑换成功！".equals(dialog()));
		assertEquals(50, row("users", "userid", 1).getIntValue("integral"));
		assertEquals(19, row("goods", "goodsid", 4).getIntValue("count"));
		assertEquals("4", row("orders", "orderid", 3).getString("goodsid"));
		click(q, R.id.share);
		// The chooser wraps the share intent in EXTRA_INTENT; its text is the title followed by
		// the goods page on the test server.
		Intent share = next(q).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("公益T恤 " + server.baseUrl() + "/Share/goodsinfo/goodsid/4", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void myExchangesListTheOrdersAndOpenTheirTracking() throws Exception {
		// This user has no orders, so the list shows a toast instead.
		login("13800000003");
		open(MyChangeActivity.class);
		waitFor(() -> "您还没有兑换善品的记录，快去善品商城兑换吧！".equals(toast()));
		login(VERIFIED);
		MainMeActivity me = open(MainMeActivity.class);
		click(me, R.id.my_exchange_order);
		MyChangeActivity c = follow(me, MyChangeActivity.class);
		List<View> rows = orderRows(c, 2);
		assertEquals("公益T恤", ((TextView) rows.get(0).findViewById(R.id.pro_name)).getText().toString());
		assertEquals("兑换时间:2024-03-08 10:00", ((TextView) rows.get(1).findViewById(R.id.time)).getText().toString());
		rows.get(1).performClick();
		final LogisticsIndexActivity l = follow(c, LogisticsIndexActivity.class);
		waitFor(() -> text(l, R.id.state).length() > 0);
		assertEquals("运单号:SF1234567890", text(l, R.id.pro_number));
		assertEquals("信息来源:顺丰速运", text(l, R.id.src));
		assertEquals("已签收", text(l, R.id.pro_name));
		assertEquals("已处理", text(l, R.id.state));
		ListView track = l.findViewById(R.id.listview);
		assertEquals(3, track.getAdapter().getCount());
		assertEquals("快件已签收，签收人：本人", ((JSONObject) track.getAdapter().getItem(0)).getString("context"));
		rows.get(0).performClick();
		final LogisticsIndexActivity m = follow(c, LogisticsIndexActivity.class);
		waitFor(() -> text(m, R.id.state).length() > 0);
		assertEquals("未处理", text(m, R.id.state));
		// An order not yet handled has no waybill number and no tracking list.
		assertEquals("", text(m, R.id.pro_number));
		assertNull(((ListView) m.findViewById(R.id.listview)).getAdapter());
	}

	/** The order rows of My exchanges, once the list holds n of them. */
	private static List<View> orderRows(final MyChangeActivity c, final int n) throws Exception {
		final ListView lv = c.findViewById(R.id.xListView1);
		// The adapter count includes a header and a footer, hence the minus 2, and getView(i + 1)
		// skips the header.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - 2 == n);
		List<View> r = new ArrayList<View>();
		for (int i = 0; i < n; i++) {
			r.add(lv.getAdapter().getView(i + 1, null, lv));
		}
		return r;
	}

	/** Pulls the shop up at the end of its list, for the next page, and waits for n rows and dividers. */
	private static void more(ShopActivity s, int n) throws Exception {
		ViewGroup pull = s.findViewById(R.id.reflash), list = s.findViewById(R.id.xListView1);
		// scrollTo clamps to the end, so the inner scrolling child sits at its bottom before the
		// drag.
		pull.getChildAt(2).scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		// Down at y 800, then move and up at 100: an upward pull at the end of the list, which
		// asks for the next page.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 800}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
		waitFor(() -> list.getChildCount() == n);
	}

	@Test
	public void moreGoodsAndOrdersComeOnceAndReloadFromPage1OnReturn() throws Exception {
		// Adds goods 5 to 14, making 14 goods, and ten orders copied from order 2.
		for (int i = 5; i < 15; i++) {
			table("goods").add(((JSONObject) row("goods", "goodsid", 4).clone()).fluentPut("goodsid", i));
			table("orders").add(((JSONObject) row("orders", "orderid", 2).clone()).fluentPut("orderid", i + ""));
		}
		login(VERIFIED);
		ActivityController<ShopActivity> c = Robolectric.buildActivity(ShopActivity.class).setup();
		ViewGroup list = c.get().findViewById(R.id.xListView1);
		// Ten rows and ten dividers on the first page; the next page brings all 14 goods, 28
		// children.
		waitFor(() -> list.getChildCount() == 20);
		more(c.get(), 28);
		// Resuming reloads from page 1, and so does a finished exchange.
		c.pause().resume();
		waitFor(() -> list.getChildCount() == 20);
		more(c.get(), 28);
		buy(c.get(), 1);
		waitFor(() -> "兑换成功！".equals(dialog()) && list.getChildCount() == 20);
		ActivityController<MyChangeActivity> m = Robolectric.buildActivity(MyChangeActivity.class).setup();
		ListView lv = m.get().findViewById(R.id.xListView1);
		// The first page shows 10 orders; tapping the footer loads the rest, 13 rows with the new
		// exchange among them.
		orderRows(m.get(), 10);
		((ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getChildAt(0).performClick();
		assertEquals("公益帆布包", text(orderRows(m.get(), 13).get(12), R.id.pro_name));
		m.pause().resume();
		orderRows(m.get(), 10);
	}

	@Test
	public void orderRowsShowPointsMoneyOrBoth() throws Exception {
		login(VERIFIED);
		// A purchase paid fully in money, 30 yuan, returns Code 1.
		assertEquals(1, post("buy", "goodsid=1&userid=1&money=30").getIntValue("Code"));
		List<View> rows = orderRows(open(MyChangeActivity.class), 3);
		// Rows show money only, points plus money, or points only.
		String[] want = {"已用30元换购", "已使用 400 公益币 + 5 元", "已用300公益币换购"};
		for (int i = 0; i < 3; i++) {
			assertEquals(want[i], ((TextView) rows.get(i).findViewById(R.id.pro_core)).getText().toString());
		}
	}

	@Test
	public void popupsShowATenthOfTheShortfallAndPassTheFieldAmount() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> got = new ArrayList<String>();
		TipsPopWindow t = new TipsPopWindow(a, new TipsPopWindow.TipsLister() {
			public void click(String v) {
				got.add(v);
			}
		}, "3", 2);
		assertEquals("您的公益币不足，可支付0.3元继续换购！", text(t.getContentView(), R.id.info));
		t.getContentView().findViewById(R.id.ok).performClick();
		// Type 1 shows the sign-up fee text with the value as it is.
		assertEquals("尊敬的指间公益用户，报名参加此次公益活动，需要为爱助力捐赠20元，感恩有你！",
				text(new TipsPopWindow(a, null, "20", 1).getContentView(), R.id.info));
		PayPopWindow.MyLister l = new PayPopWindow.MyLister() {
			public void click(String v, int type) {
				got.add(v + "/" + type);
			}
		};
		// Type 2 also divides here: 125 passes 12.5, with type 1 once pay_chat has picked WeChat.
		PayPopWindow p = new PayPopWindow(a, l, "125", false, 2);
		assertEquals("您需要支付金额是", text(p.getContentView(), R.id.close));
		p.getContentView().findViewById(R.id.pay_chat).performClick();
		p.getContentView().findViewById(R.id.ok).performClick();
		assertEquals("20", text(new PayPopWindow(a, l, "20", false, 1).getContentView(), R.id.money));
		// With the flag set the amount field starts empty, so ok is refused even though "5" was
		// passed.
		PayPopWindow free = new PayPopWindow(a, l, "5", true, 0);
		free.getContentView().findViewById(R.id.ok).performClick();
		assertEquals("请输入捐赠金额！", toast());
		// Only the two taps that passed their checks reached a listener.
		assertEquals("[3, 12.5/1]", got.toString());
	}
}
