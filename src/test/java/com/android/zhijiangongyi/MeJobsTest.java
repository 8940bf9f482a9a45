/*
 * Drives the Me tab and the screens reached from it against the backend replacement. Each test
 * checks what the screens show and what the backend store holds afterwards. Tests seed or edit
 * store rows through table, user and product. Screens are opened either with open or through a
 * kept ActivityController, so pause/resume or back can act out leaving and returning. Because
 * replies come from a background thread, assertions first wait with waitFor or settle (the loading
 * dialog has closed). List checks use items, row and more, which skip header and footer rows,
 * scroll a row into view and tap the load-more footer.
 */
package com.android.zhijiangongyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.MessageBean;
import com.android.zhijiangongyi.model.ProductItermBean;
import com.android.zhijiangongyi.ui.*;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Me tab, messages, points history, my projects, about / feedback / agreement. */
public class MeJobsTest extends AppTest {

	@Test
	public void meTabShowsTheUserAndFlipsPushThroughTheServer() throws Exception {
		// Only a user id is stored and UserControler.u is still empty, so the name stays blank
		// while the switch still responds to a tap.
		SharedPreferencesUtils.setParam(app(), "userID", "99");
		ActivityController<MainMeActivity> c = Robolectric.buildActivity(MainMeActivity.class).setup();
		MainMeActivity me = c.get();
		settle();
		assertEquals("", text(me, R.id.name));
		click(me, R.id.switchs);
		settle();
		assertEquals(R.drawable.switch_on, bg(me.findViewById(R.id.switchs)));
		login(VERIFIED);
		// Pause and resume make the screen load again now that a user is logged in; the name
		// arrives asynchronously, hence waitFor.
		c.pause().resume();
		waitFor(() -> text(me, R.id.name).length() > 0);
		// Expected values match the seeded data for user 1 as the screen formats it.
		assertEquals("爱心小王 500 150.0 审核成功", text(me, R.id.name) + " " + text(me, R.id.my_score) + " "
				+ text(me, R.id.my_donation) + " " + text(me, R.id.renzheng_tag));
		assertEquals(View.VISIBLE, me.findViewById(R.id.sing).getVisibility());
		assertEquals(R.drawable.newsnew, icon(me));
		click(me, R.id.switchs);
		waitFor(() -> bg(me.findViewById(R.id.switchs)) == R.drawable.switch_off);
		// After the tap the store's push flag for user 1 is 1, and the screen shows that value as
		// switch_off.
		assertEquals(1, user(1).getIntValue("push"));
	}

	@Test
	public void verificationLabelBadgeAndNewMessageIconFollowTheUser() throws Exception {
		login(VERIFIED);
		ActivityController<MainMeActivity> c = Robolectric.buildActivity(MainMeActivity.class).setup();
		String[] labels = {"未认证！", "审核中", "审核成功", "审核失败"};
		// Walks the state from 3 down to 0 in the store and reloads each time; e.g. s=2 expects
		// labels[2] and the only visible sing badge.
		for (int s = 3; s >= 0; s--) {
			user(1).put("state", s);
			c.pause().resume();
			settle();
			assertEquals(labels[s], text(c.get(), R.id.renzheng_tag));
			assertEquals(s == 2, c.get().findViewById(R.id.sing).getVisibility() == View.VISIBLE);
		}
		assertEquals(R.drawable.newsnew, icon(c.get()));
		// After this backend call for user 1, page 1, the reloaded screen shows the news icon
		// instead of newsnew.
		post("message", "userid=1&p=1");
		c.pause().resume();
		settle();
		assertEquals(R.drawable.news, icon(c.get()));
	}

	@Test
	public void pushSwitchShowsTheStoredStateAndTurnsBothWays() throws Exception {
		login(VERIFIED);
		// Stored push 1 shows as off; each tap flips the stored value and the image (0 and on,
		// then 1 and off).
		user(1).put("push", 1);
		MainMeActivity me = open(MainMeActivity.class);
		settle();
		assertEquals(R.drawable.switch_off, bg(me.findViewById(R.id.switchs)));
		click(me, R.id.switchs);
		waitFor(() -> bg(me.findViewById(R.id.switchs)) == R.drawable.switch_on);
		assertEquals(0, user(1).getIntValue("push"));
		click(me, R.id.switchs);
		waitFor(() -> bg(me.findViewById(R.id.switchs)) == R.drawable.switch_off);
		assertEquals(1, user(1).getIntValue("push"));
	}

	@Test
	public void messagesPageAndDeleteOne() throws Exception {
		login(VERIFIED);
		// Adds ten messages, ids 10 to 19, for user 1 on top of the three seeded ones.
		for (int i = 10; i < 20; i++)
			table("messages").add(JSONObject.parseObject("{id:" + i + ",userid:'1',type:1,title:'t" + i
					+ "',content:'c',creatTime:'2024-01-" + i + " 08:00'}"));
		ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class).setup();
		ListView l = c.get().findViewById(R.id.listviews);
		// 11 rows are the pinned notice plus a first page of ten messages; after more, 14 are the
		// notice plus all 13 messages.
		waitFor(() -> items(l).size() == 11);
		assertEquals(3, ((MessageBean) items(l).get(1)).getId());
		assertTrue(StartApp.texts(row(l, 2)).contains("兑换通知 | 您兑换的“公益帆布包”已发货。 | 2024-03-09 08:05"));
		more(l);
		waitFor(() -> items(l).size() == 14);
		// Message 2 is deleted on the backend first, so the delete tap on its row finds it gone:
		// no toast, and the list stays at 14.
		post("messagedel", "id=2");
		row(l, 3).findViewById(R.id.news_delete).performClick();
		settle();
		assertEquals(null, toast());
		assertEquals(14, items(l).size());
		// Deleting the message in row 2 succeeds and the list reloads from the first page, where
		// item 1 is now id 1; the table drops from 14 to 12 (ids 2 and 3).
		row(l, 2).findViewById(R.id.news_delete).performClick();
		waitFor(() -> items(l).size() == 11 && ((MessageBean) items(l).get(1)).getId() == 1);
		assertEquals("删除成功！", toast());
		assertEquals(12, table("messages").size());
		// Returning to the screen must not add the page again, so the count stays at 11.
		back(c);
		assertEquals(11, items(l).size());
	}

	@Test
	public void pinnedNoticeShowsUntilDeletedEvenWithoutMessages() throws Exception {
		login(VERIFIED);
		NewsActivity n = open(NewsActivity.class);
		ListView l = n.findViewById(R.id.listviews);
		waitFor(() -> items(l).size() == 4);
		View pin = row(l, 1);
		assertEquals("系统公告", ((TextView) pin.findViewById(R.id.news_title)).getText().toString());
		// The pinned notice hides its time field.
		assertEquals(View.GONE, pin.findViewById(R.id.news_time).getVisibility());
		pin.findViewById(R.id.news_delete).performClick();
		waitFor(() -> items(l).size() == 3);
		// Deleting the notice only records isdel=1 in preferences; the backend's four messages
		// stay as they are.
		assertEquals(1, SharedPreferencesUtils.getParam(n, "isdel", -1));
		assertEquals(4, table("messages").size());
		login(UNVERIFIED);
		// Setting isdel back to -1 brings the notice back for the second user, whose list then
		// holds only the notice and empties when it is deleted.
		SharedPreferencesUtils.setParam(app(), "isdel", -1);
		NewsActivity n2 = open(NewsActivity.class);
		ListView l2 = n2.findViewById(R.id.listviews);
		waitFor(() -> items(l2).size() == 1);
		row(l2, 1).findViewById(R.id.news_delete).performClick();
		settle();
		assertEquals(0, items(l2).size());
	}

	@Test
	public void pointsHistoryFilters() throws Exception {
		login(VERIFIED);
		MyScoreListActivity s = open(MyScoreListActivity.class);
		ListView l = s.findViewById(R.id.xListView1);
		// Four rows in all; the income filter leaves the three rows with state 0, the pay filter
		// leaves the single -300 row, and more adds nothing after that.
		waitFor(() -> items(l).size() == 4);
		assertEquals("500公益币", text(s, R.id.score));
		click(s, R.id.income);
		waitFor(() -> items(l).size() == 3);
		for (Object o : items(l))
			assertEquals(0, ((JSONObject) o).getIntValue("state"));
		click(s, R.id.pay);
		waitFor(() -> items(l).size() == 1);
		assertTrue(StartApp.texts(row(l, 1)).startsWith("-300 | 兑换商品：公益帆布包"));
		more(l);
		settle();
		assertEquals(1, items(l).size());
		click(s, R.id.ruler);
		assertEquals(GuiZeActivity.class.getName(), next(s).getComponent().getClassName());
	}

	@Test
	public void pointsRowsAreSignedAndNotRepeatedOnReturn() throws Exception {
		login(VERIFIED);
		for (int i = 0; i < 8; i++)
			table("scores").add(((JSONObject) table("scores").getJSONObject(0).clone()).fluentPut("id", -i));
		ActivityController<MyScoreListActivity> c = Robolectric.buildActivity(MyScoreListActivity.class).setup();
		ListView l = c.get().findViewById(R.id.xListView1);
		waitFor(() -> items(l).size() == 10);
		more(l);
		waitFor(() -> items(l).size() == 12);
		click(c.get(), R.id.ruler);
		back(c);
		// Going to the rules screen and back reloads only the first page.
		assertEquals(10, items(l).size());
		TextView in = row(l, 1).findViewById(R.id.score_num), out = row(l, 2).findViewById(R.id.score_num);
		assertEquals("+50 -300", in.getText() + " " + out.getText());
		// Income and spending rows are signed and get different text colours.
		assertEquals(0xFF2DB84C, in.getCurrentTextColor());
		assertEquals(0xFFE83C3C, out.getCurrentTextColor());
	}

	@Test
	public void myProjectsAndJoinedOpenTheirDetails() throws Exception {
		login(VERIFIED);
		MainMeActivity me = open(MainMeActivity.class);
		settle();
		click(me, R.id.my_public_project);
		// The intent from the Me tab is reused, so MyPushActivity gets the same extras the tap put
		// there.
		MyPushActivity p = open(MyPushActivity.class, next(me));
		ListView l = p.findViewById(R.id.xListView1);
		waitFor(() -> items(l).size() == 2);
		assertTrue(StartApp.texts(row(l, 1)).startsWith("审核中 | 留守儿童书包"));
		row(l, 2).performClick();
		// A row opens a detail screen; e.g. own project row 2 gives ProjectInfoActivity, state
		// extra 2 and projectID "5".
		assertDetail(p, ProjectInfoActivity.class, 2, "projectID", "5");
		// views2 switches the list from projects to activities.
		click(p, R.id.views2);
		waitFor(() -> items(l).size() == 2 && StartApp.texts(row(l, 1)).contains("读书分享会"));
		row(l, 2).performClick();
		assertDetail(p, LoveInfoActivity.class, 2, "activeID", "5");
		click(me, R.id.my_take_project);
		MyPushActivity j = open(MyPushActivity.class, next(me));
		ListView lj = j.findViewById(R.id.xListView1);
		waitFor(() -> items(lj).size() == 2);
		assertEquals("3", ((ProductItermBean) items(lj).get(0)).getProductid());
		row(lj, 1).performClick();
		// Rows in the joined list pass state -1 instead of the row's state.
		assertDetail(j, ProjectInfoActivity.class, -1, "projectID", "3");
		click(j, R.id.views2);
		waitFor(() -> items(lj).isEmpty());
	}

	@Test
	public void myProjectsReloadFromTheFirstPageOnReturn() throws Exception {
		login(VERIFIED);
		for (int i = 0; i < 9; i++)
			table("products").add(JSONObject.parseObject("{productid:" + (100 + i) + ",userid:'1',state:1,productTitle:'p',"
					+ "productdesc:'d',productImg:'/img/p.png',money:0,productMoney:100,count:0}"));
		// flage is static and decides which list the screen loads, so it is set before each open;
		// 0 gives the user's own products here.
		MyPushActivity.flage = 0;
		ActivityController<MyPushActivity> c = Robolectric.buildActivity(MyPushActivity.class).setup();
		ListView l = c.get().findViewById(R.id.xListView1);
		waitFor(() -> items(l).size() == 10);
		more(l);
		waitFor(() -> items(l).size() == 11);
		// Coming back reloads from page one, so the count falls back to 10.
		back(c);
		assertEquals(10, items(l).size());
	}

	@Test
	public void projectBadgesFollowEachRowState() throws Exception {
		login(VERIFIED);
		// States are paired by index with product ids 100, 99, 98, 97, 7 and 5, and rows are
		// expected in that order; e.g. row 3 is product 98 with state 1 and label names[1].
		int[] states = {2, 2, 1, 3, 4, 5};
		for (int i = 0; i < 4; i++)
			table("products").add(JSONObject.parseObject("{productid:" + (100 - i) + ",userid:'1',productTitle:'p" + i
					+ "',productdesc:'d',productImg:'/img/p.png',money:0,productMoney:100,count:0}"));
		for (int i = 0; i < 6; i++)
			product(new int[] {100, 99, 98, 97, 7, 5}[i]).put("state", states[i]);
		MyPushActivity.flage = 0;
		MyPushActivity p = open(MyPushActivity.class);
		ListView l = p.findViewById(R.id.xListView1);
		waitFor(() -> items(l).size() == 6);
		String[] names = {"", "审核中", "审核通过", "审核失败", "执行中", "已结束"};
		for (int i = 0; i < 6; i++) {
			View r = row(l, i + 1);
			assertEquals(names[states[i]], ((TextView) r.findViewById(R.id.state)).getText().toString());
			assertEquals("row " + i, states[i] == 2, r.findViewById(R.id.state1).getVisibility() == View.VISIBLE);
		}
		// A third account, whose joined activity list holds two rows; the first hides its lay view
		// and the second opens ActivetInfoActivity with activeID "1".
		login("13800000003");
		MyPushActivity.flage = 1;
		MyPushActivity j = open(MyPushActivity.class);
		settle();
		click(j, R.id.views2);
		ListView lj = j.findViewById(R.id.xListView1);
		waitFor(() -> items(lj).size() == 2);
		assertEquals(View.GONE, row(lj, 1).findViewById(R.id.lay).getVisibility());
		row(lj, 2).performClick();
		assertDetail(j, ActivetInfoActivity.class, -1, "activeID", "1");
	}

	@Test
	public void aboutFeedbackAndAgreement() throws Exception {
		login(VERIFIED);
		AboutActivity a = open(AboutActivity.class);
		waitFor(() -> text(a, R.id.textView2).length() > 0);
		assertEquals(data().getJSONObject("about").getString("content"), text(a, R.id.textView2));
		// The image URI tag is built from the server's base URL and the image path.
		assertEquals(server.baseUrl() + "/img/about.png", a.findViewById(R.id.imageView1).getTag(R.id.util_image_uri));
		FeedBookActivity f = open(FeedBookActivity.class);
		// Blank text made of spaces counts as empty.
		type(f, R.id.content, "  ");
		click(f, R.id.login);
		assertEquals("反馈内容不能为空", toast());
		type(f, R.id.content, "希望增加夜间模式");
		click(f, R.id.login);
		// The field is cleared only after a successful send; the stored advice row joins user id
		// "1" and the text.
		waitFor(() -> text(f, R.id.content).isEmpty());
		assertEquals("感谢您的反馈", toast());
		JSONArray adv = table("advice");
		assertEquals(1, adv.size());
		assertEquals("1希望增加夜间模式", adv.getJSONObject(0).getString("userid") + adv.getJSONObject(0).getString("content"));
		XieYiActivity x = open(XieYiActivity.class);
		waitFor(() -> text(x, R.id.webView1).length() > 0);
		assertEquals("注册协议", text(x, R.id.title));
		assertEquals(data().getString("agree"), text(x, R.id.webView1));
		String[] urls = {UrlUtil.advice, UrlUtil.agree, UrlUtil.rule};
		// Port 1 on the local host refuses connections, so each request fails. These UrlUtil
		// fields are static, so they are restored in finally to keep later tests working.
		UrlUtil.advice = UrlUtil.agree = UrlUtil.rule = "http://127.0.0.1:1/";
		try {
			type(f, R.id.content, "希望增加夜间模式");
			click(f, R.id.login);
			failed();
			open(XieYiActivity.class);
			failed();
			open(GuiZeActivity.class);
			failed();
		} finally {
			UrlUtil.advice = urls[0];
			UrlUtil.agree = urls[1];
			UrlUtil.rule = urls[2];
		}
	}

	/** Waits for the hint of a request that could not reach the server, and closes it. */
	private static void failed() throws InterruptedException {
		waitFor(() -> "网络请求失败！".equals(dialog()));
		// Clears the recorded dialog so the next failed() waits for a new one instead of matching
		// this one.
		ShadowAlertDialog.reset();
	}

	private void assertDetail(Activity from, Class<?> to, int state, String key, String id) {
		Intent i = next(from);
		assertEquals(to.getName(), i.getComponent().getClassName());
		// 99 stands for a missing state extra, so a -1 or a row state has to be passed explicitly.
		assertEquals(state, i.getIntExtra("state", 99));
		assertEquals(id, SharedPreferencesUtils.getParam(app(), key, ""));
	}

	/** The user leaves the screen and comes back to it. */
	private static void back(ActivityController<?> c) throws InterruptedException {
		// The full stop/restart cycle a screen goes through when another screen covers it and then
		// closes.
		c.pause().stop().restart().start().resume();
		settle();
	}

	/** Waits until the reply of the request just sent has closed its loading dialog. */
	private static void settle() throws InterruptedException {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Also true when no dialog has been shown at all.
			return d == null || !d.isShowing();
		});
	}

	private static JSONObject data() {
		return server.store().data();
	}

	private static JSONObject user(int id) {
		return find("users", "userid", id);
	}

	private static JSONObject product(int id) {
		return find("products", "productid", id);
	}

	/**
	 * Compares with getIntValue, so ids stored as strings (userid '1') match too; a missing row
	 * fails with the table name and id.
	 */
	private static JSONObject find(String key, String field, int id) {
		for (Object o : table(key))
			if (((JSONObject) o).getIntValue(field) == id)
				return (JSONObject) o;
		throw new AssertionError(key + " " + id);
	}

	private static List<Object> items(ListView l) {
		List<Object> r = new ArrayList<Object>();
		// Positions run from the header count up to the count minus footers, so only data rows are
		// collected.
		for (int i = l.getHeaderViewsCount(); i < l.getCount() - l.getFooterViewsCount(); i++)
			r.add(l.getItemAtPosition(i));
		return r;
	}

	/** Scrolls the list to a position and returns the row shown there. */
	private static View row(ListView l, int pos) {
		// Scrolling lays the row out; its child index is the position minus the first visible
		// position, e.g. pos 3 with position 1 first gives child 2.
		l.setSelection(pos);
		idle();
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	/** Taps the list's "more" footer. */
	private static void more(ListView l) {
		((ViewGroup) l.getAdapter().getView(l.getCount() - 1, null, l)).getChildAt(0).performClick();
	}


	/**
	 * Resource id of the drawable in the message icon, compared against R.drawable.news and
	 * newsnew.
	 */
	private static int icon(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.messge)).getDrawable()).getCreatedFromResId();
	}
}
