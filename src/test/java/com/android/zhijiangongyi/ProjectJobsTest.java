/*
 * Exercises the project-facing screens against the test server: the home tabs, project lists with
 * paging and category filters, search, project detail with comments, video points and donation,
 * progress, donation history, and Common's percentage and rounding helpers. The helpers read list
 * contents through the adapters, unwrapping any header wrapper, and reduce them to space-separated
 * project ids, so a single string comparison checks both order and membership. Tests seed extra
 * rows straight into the server's tables before opening a screen, and shareBeforeTheReply holds
 * the store's lock while tapping.
 */
package com.android.zhijiangongyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.model.ProductItermBean;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.ui.*;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home, alternate home, more projects, search, project detail, progress, my donations. */
public class ProjectJobsTest extends AppTest {

	private static ListAdapter rows(Activity a, int id) {
		ListAdapter l = (ListAdapter) ((AdapterView<?>) a.findViewById(id)).getAdapter();
		// Lists with header or footer rows wrap their adapter; unwrapping means only data rows are
		// counted and read.
		return l instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l).getWrappedAdapter() : l;
	}

	private static int count(Activity a, int id) {
		ListAdapter l = rows(a, id);
		// -1 stands for no adapter yet, which is kept apart from an empty list's 0.
		return l == null ? -1 : l.getCount();
	}

	/** The ids of the listed projects, or the characters of the love counter. */
	private static String items(Activity a, int id) {
		StringBuilder b = new StringBuilder();
		ListAdapter l = rows(a, id);
		for (int i = 0; l != null && i < l.getCount(); i++) {
			Object o = l.getItem(i);
			// Non-bean items are appended as they are; in the love counter grid each item is one
			// digit, so "00000001003" is 11 cells.
			b.append(o instanceof ProductItermBean ? ((ProductItermBean) o).getProductid() + " " : o);
		}
		return b.toString().trim();
	}

	private static String shown(Activity a) {
		// StartApp.texts gathers the visible text of the whole view tree; tests search it with
		// contains, and the pieces are joined by " | ".
		return StartApp.texts(a.getWindow().getDecorView());
	}

	/** Scrolls to the XListView footer ("load more"), taps it and waits for the reply: the list stays where it was. */
	private static void more(Activity a) throws Exception {
		ListView l = a.findViewById(R.id.xListView1);
		// Selecting near the end brings the footer into view as the last child.
		l.setSelection(l.getCount() - 2);
		idle();
		TextView f = (TextView) ((ViewGroup) l.getChildAt(l.getChildCount() - 1)).getChildAt(0);
		f.performClick();
		// The footer text going back to the "more" string means the load has finished.
		waitFor(() -> f.getText().toString().equals(a.getString(R.string.view_xlistview_more)));
		// A first visible position above 0 shows the list did not jump back to the top when rows
		// were appended.
		assertTrue(l.getFirstVisiblePosition() > 0);
	}

	/** Opens project 1's screen and taps share while the server holds back its reply. */
	private <T extends Activity> T shareBeforeTheReply(Class<T> c) {
		SharedPreferencesUtils.setParam(app(), "projectID", "1");
		T a;
		// The tap happens while this thread holds the store's lock, so it lands before the
		// screen's data arrives; share must still start a chooser.
		synchronized (server.store()) {
			click(a = open(c), R.id.share);
		}
		assertEquals(Intent.ACTION_CHOOSER, next(a).getAction());
		return a;
	}

	private static void enter(Activity a, String query) {
		type(a, R.id.title, query);
		// Only the key-down event of Enter is sent, and it alone starts the search.
		a.findViewById(R.id.title).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	private void addProducts(int n, String title) {
		JSONArray ps = table("products");
		for (int i = 0; i < n; i++) {
			// New rows copy the project at index 7 and get ids from 20 up with numbered titles.
			JSONObject p = (JSONObject) ps.getJSONObject(7).clone();
			p.put("productid", 20 + i);
			p.put("productTitle", title + i);
			ps.add(p);
		}
	}

	private ProjectInfoActivity detail(String id) throws Exception {
		SharedPreferencesUtils.setParam(app(), "projectID", id);
		ProjectInfoActivity a = open(ProjectInfoActivity.class);
		// Waits until both the title and the comment count have text.
		waitFor(() -> text(a, R.id.title).length() > 0 && text(a, R.id.message_num).length() > 0);
		return a;
	}

	@Test
	public void homeTab() throws Exception {
		login(VERIFIED);
		MainActivity m = open(MainActivity.class);
		Activity t = m.getLocalActivityManager().getCurrentActivity();
		// Seven projects, two rows in the count list, and the love counter digits for 1003.
		waitFor(() -> text(t, R.id.project_num).equals("7个") && count(t, R.id.count) == 2
				&& items(t, R.id.gridView1).equals("00000001003"));
		ViewGroup slide = t.findViewById(R.id.slideShowView1); // the pager drawn on top, under its dots
		// The pager is the second-to-last child of the slide view; the dots come after it.
		ViewPager pages = (ViewPager) slide.getChildAt(slide.getChildCount() - 2);
		assertEquals(3, pages.getAdapter().getCount());
		// Jumping without smooth scroll lays the pages out at once, before they are searched.
		pages.setCurrentItem(0, false);
		idle();
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Pages are matched by their image uri tag, since the child order of the pager need
			// not follow page order.
			if (String.valueOf(pages.getChildAt(i).getTag(R.id.util_image_uri)).endsWith("/flash1.png")) {
				pages.getChildAt(i).performClick();
			}
		}
		assertEquals(ProjectInfoActivity.class.getName(), next(t).getComponent().getClassName());
		// The banner passes the project through the projectID preference.
		assertEquals("1", SharedPreferencesUtils.getParam(app(), "projectID", ""));
		// someone donates: pull to refresh shows it, the counter follows within 60 s
		post("giftmoney", "productid=2&userid=3&money=50&state=1");
		View pull = t.findViewById(R.id.reflash);
		int[] drag = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < drag.length; i++) {
			// Down, two moves and up at y 10, 210, 410 and 610: a downward drag on the pull view,
			// which starts a refresh.
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, drag[i], 10, 10 + 200 * i, 0));
		}
		// The refreshed totals include the new 50: 3550.5 raised and 13 donors.
		waitFor(() -> shown(t).contains("已筹 3550.5 元") && shown(t).contains("已有 13 人捐助"));
		// Advancing the main looper 60 s fires the counter's timed reload, so 1003 becomes 1004.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(() -> items(t, R.id.gridView1).equals("00000001004"));
		// tabs: a second switch within 2 s is ignored
		click(m, R.id.rel2);
		// The second tab tap follows within 2 s and is ignored, so the map tab stays current.
		click(m, R.id.rel5);
		assertEquals(MainMapActivity.class, m.getLocalActivityManager().getCurrentActivity().getClass());
		Thread.sleep(2100);
		click(m, R.id.rel5);
		assertEquals(MainMeActivity.class, m.getLocalActivityManager().getCurrentActivity().getClass());
		click(m, R.id.rel6);
		// rel6 opens a popup instead of switching tabs.
		assertTrue(popup().isShowing());
	}

	@Test
	public void alternateHome() throws Exception {
		login(VERIFIED);
		// With the banner table empty, the slide view shows a single placeholder page.
		table("flash").clear();
		MainIndexTestActivity a = open(MainIndexTestActivity.class);
		waitFor(() -> text(a, R.id.project_num).equals("7个") && count(a, R.id.count) == 2
				&& items(a, R.id.gridView1).equals("00000001003") && count(a, R.id.listview) == 7);
		// no banner entries: the placeholder page opens nothing
		ViewGroup pages = a.findViewById(R.id.slideShowView1).findViewById(R.id.viewPager);
		assertEquals(1, pages.getChildCount());
		assertFalse(pages.getChildAt(0).hasOnClickListeners());
		ListView list = a.findViewById(R.id.listview);
		// Adapter position 1 of this list opens project 8.
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(ProjectInfoActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("8", SharedPreferencesUtils.getParam(app(), "projectID", ""));
		click(a, R.id.iocn_search_view);
		Intent i = next(a);
		assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
		// Type 0 is passed for the project search; the search test uses type 1 for activities.
		assertEquals(0, i.getIntExtra("type", -1));
		click(a, R.id.more_project);
		assertEquals(ProjectMoreActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void moreProjects() throws Exception {
		// Five extra projects make 12, so the first page holds 10 and the second 2.
		addProducts(5, "新项目");
		ActivityController<ProjectMoreActivity> c = Robolectric.buildActivity(ProjectMoreActivity.class).setup();
		ProjectMoreActivity a = c.get();
		waitFor(() -> count(a, R.id.xListView1) == 10);
		more(a);
		// Newest ids come first, the seed projects follow in descending order, and no row appears
		// twice.
		assertEquals("24 23 22 21 20 8 6 5 4 3 2 1", items(a, R.id.xListView1));
		ListView list = a.findViewById(R.id.xListView1);
		// The adapter taken from the list includes the header row, so position 11 is data item 10,
		// project 2.
		list.getAdapter().getView(11, null, list).performClick();
		assertEquals(ProjectInfoActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("2", SharedPreferencesUtils.getParam(app(), "projectID", ""));
		// coming back reloads from the first page, each row once
		c.pause().stop().restart().start().resume();
		waitFor(() -> items(a, R.id.xListView1).equals("24 23 22 21 20 8 6 5 4 3"));
		more(a);
		// a page past the end leaves the list as it is
		more(a);
		assertEquals(12, count(a, R.id.xListView1));
	}

	@Test
	public void categoryTabs() throws Exception {
		ProjectMoreActivity a = open(ProjectMoreActivity.class);
		waitFor(() -> count(a, R.id.xListView1) == 7);
		int[] tabs = {R.id.education, R.id.poverty, R.id.disease, R.id.science, R.id.other, R.id.all};
		// The expected ids for each tab in list order; the last tab, all, brings back every
		// project.
		String[] ids = {"6 1", "8 2", "3", "4", "5", "8 6 5 4 3 2 1"};
		for (int i = 0; i < tabs.length; i++) {
			click(a, tabs[i]);
			final String want = ids[i];
			waitFor(() -> items(a, R.id.xListView1).equals(want));
		}
	}

	@Test
	public void search() throws Exception {
		// Eleven extra titles contain 助学, and with the matching seed project that makes 12
		// results: a first page of 10 and a second page ending in 21 20 1.
		addProducts(11, "爱心助学");
		SearchActivity a = open(SearchActivity.class, new Intent(app(), SearchActivity.class).putExtra("type", 0));
		enter(a, "没有这个项目");
		// The none view shows when nothing matches and is hidden again once results come back.
		waitFor(() -> a.findViewById(R.id.none).getVisibility() == View.VISIBLE);
		enter(a, "助学");
		waitFor(() -> count(a, R.id.xListView1) == 10 && a.findViewById(R.id.none).getVisibility() == View.GONE);
		more(a);
		assertTrue(items(a, R.id.xListView1).endsWith("21 20 1"));
		enter(a, "白血病");
		waitFor(() -> items(a, R.id.xListView1).equals("3"));
		// clear_text is tapped after typing without Enter; the list that follows matches the typed
		// text, 10 rows for 助学 and only project 3 for 白血病.
		type(a, R.id.title, "助学");
		click(a, R.id.clear_text);
		waitFor(() -> count(a, R.id.xListView1) == 10);
		more(a);
		type(a, R.id.title, "白血病");
		click(a, R.id.clear_text);
		waitFor(() -> items(a, R.id.xListView1).equals("3"));
		// Type 1 searches activities instead of projects.
		SearchActivity b = open(SearchActivity.class, new Intent(app(), SearchActivity.class).putExtra("type", 1));
		enter(b, "敬老院");
		waitFor(() -> count(b, R.id.xListView1) == 1 && shown(b).contains("周末敬老院志愿服务"));
	}

	@Test
	public void projectDetail() throws Exception {
		login(VERIFIED);
		ProjectInfoActivity a = shareBeforeTheReply(ProjectInfoActivity.class);
		waitFor(() -> text(a, R.id.title).length() > 0 && text(a, R.id.message_num).length() > 0);
		// Project 1 has raised 1200 of its 50000 goal, shown as 2%.
		assertEquals("2%", text(a, R.id.lable));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.avater_list)).getChildCount());
		assertEquals("2条", text(a, R.id.message_num));
		// weixinhao opens the comment popup; a successful post raises the count from 2 to 3 and
		// shows a dialog.
		click(a, R.id.weixinhao);
		((TextView) popup().getContentView().findViewById(R.id.pop_comment_text)).setText("加油");
		popup().getContentView().findViewById(R.id.pop_comment_send).performClick();
		waitFor(() -> text(a, R.id.message_num).equals("3条"));
		assertEquals("评论成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(a, R.id.share);
		assertEquals(Intent.ACTION_CHOOSER, next(a).getAction());
		click(a, R.id.progress);
		assertEquals(ProjectProgressActivity.class.getName(), next(a).getComponent().getClassName());
		// donate: a blank amount is refused, then the cashier does not pay
		click(a, R.id.signup);
		View pay = popup().getContentView();
		pay.findViewById(R.id.ok).performClick();
		assertEquals("请输入捐赠金额！", toast());
		((TextView) pay.findViewById(R.id.money)).setText("50");
		pay.findViewById(R.id.ok).performClick();
		waitFor(() -> "支付已取消".equals(toast()));
		// The cancelled payment leaves the three seed donations alone.
		assertEquals(3, table("donations").size());
		// an ended project cannot take donations
		ProjectInfoActivity ended = detail("6");
		assertEquals(View.GONE, ended.findViewById(R.id.contribution).getVisibility());
		assertEquals(View.VISIBLE, ended.findViewById(R.id.contribution_off).getVisibility());
	}

	@Test
	public void commentReplyThreading() throws Exception {
		login(VERIFIED);
		ProjectInfoActivity a = detail("1");
		// the seed reply sits under its parent
		assertTrue(shown(a).contains("为孩子们加油！ | 爱心小王: | 一起努力！"));
		ViewGroup comments = a.findViewById(R.id.xListView1);
		// Tapping a comment row makes the next post a reply to that comment.
		comments.getChildAt(0).performClick();
		popup().getContentView().findViewById(R.id.pop_comment_send).performClick();
		// Sending empty text is refused with a toast.
		assertEquals(app().getString(R.string.view_comment_empty), toast());
		((TextView) popup().getContentView().findViewById(R.id.pop_comment_text)).setText("谢谢你");
		popup().getContentView().findViewById(R.id.pop_comment_send).performClick();
		waitFor(() -> shown(a).contains("已捐款，希望孩子们早日收到文具。 | 爱心小王: | 谢谢你"));
		// A reply does not raise the top-level count.
		assertEquals("2条", text(a, R.id.message_num));
		// after a reply, "write a comment" posts at the top level again
		click(a, R.id.weixinhao);
		((TextView) popup().getContentView().findViewById(R.id.pop_comment_text)).setText("新评论");
		popup().getContentView().findViewById(R.id.pop_comment_send).performClick();
		waitFor(() -> text(a, R.id.message_num).equals("3条"));
		JSONArray c = table("comments");
		// The reply stores parent 2, while the comment written after it goes back to parent 0.
		assertEquals(2, c.getJSONObject(c.size() - 2).getIntValue("parentid"));
		assertEquals(0, c.getJSONObject(c.size() - 1).getIntValue("parentid"));
	}

	@Test
	public void commentsPageOnEachDragToTheEnd() throws Exception {
		// Twenty extra top-level comments make 22 for project 1, loaded 10 at a time.
		for (int i = 0; i < 20; i++) {
			post("evaluation", "productid=1&userid=2&parentid=0&content=c" + i);
		}
		ProjectInfoActivity a = detail("1");
		assertEquals("10条", text(a, R.id.message_num));
		ScrollView sv = a.findViewById(R.id.sv);
		for (String want : new String[] {"20条", "22条"}) {
			// The view is scrolled to the bottom, then the finger moves up from y 300 to 60,
			// pulling past the end.
			sv.scrollTo(0, sv.getChildAt(0).getHeight());
			int[] drag = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
			for (int i = 0; i < drag.length; i++) {
				sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, drag[i], 10, 300 - 60 * i, 0));
			}
			waitFor(() -> text(a, R.id.message_num).equals(want));
			Thread.sleep(300);
			idle();
			// After the sleep the count is unchanged: each drag loads exactly one more page.
			assertEquals(want, text(a, R.id.message_num));
		}
		assertTrue(shown(a).contains("c19") && shown(a).contains("c0") && shown(a).contains("为孩子们加油！"));
	}

	@Test
	public void videoPointsOnce() throws Exception {
		login(VERIFIED);
		ProjectInfoActivity a = detail("1");
		VideoView v = a.findViewById(R.id.videoView1);
		// Calls the VideoView's completion listener directly, as if playback had ended.
		shadowOf(v).getOnCompletionListener().onCompletion(null);
		waitFor(() -> popup() != null && popup().isShowing());
		assertEquals("+10", ((TextView) popup().getContentView().findViewById(R.id.tv_money)).getText().toString());
		// Watching the video gives +10 points, 500 to 510.
		assertEquals(510, UserControler.u.getIntegral());
		popup().getContentView().findViewById(R.id.btn_ikow).performClick();
		shadowOf(v).getOnCompletionListener().onCompletion(null);
		// A second completion is refused, and the points stay 510 both on the client and on the
		// server.
		waitFor(() -> "您已看过该视频，不能重复获得公益币哦！".equals(toast()));
		assertEquals(510, UserControler.u.getIntegral());
		assertEquals(510, table("users").getJSONObject(0).getIntValue("integral"));
	}

	@Test
	public void projectProgress() throws Exception {
		login(VERIFIED);
		ProjectProgressActivity a = shareBeforeTheReply(ProjectProgressActivity.class);
		// The project title and two progress entries.
		waitFor(() -> text(a, R.id.title).equals("山区儿童助学计划") && count(a, R.id.listView1) == 2);
		assertEquals("2%", text(a, R.id.lable));
		assertEquals("50000元", text(a, R.id.money));
		click(a, R.id.pay);
		View pay = popup().getContentView();
		((TextView) pay.findViewById(R.id.money)).setText("0");
		pay.findViewById(R.id.ok).performClick();
		assertEquals("请输入捐赠金额！", toast());
		((TextView) pay.findViewById(R.id.money)).setText("20");
		pay.findViewById(R.id.pay_chat).performClick();
		pay.findViewById(R.id.ok).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Running WXPayEntryActivity on the started intent with the original wallet gives a user
		// cancel, and no donation is written.
		open(WXPayEntryActivity.class, next(a));
		assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, SharedPreferencesUtils.getParam(app(), "payCode", 1000));
		assertTrue(toast().contains(app().getString(R.string.util_pay_cancel)));
		assertEquals(3, table("donations").size());
	}

	@Test
	public void myDonations() throws Exception {
		login(VERIFIED);
		DonationListActivity a = open(DonationListActivity.class);
		// The verified user has two donations; the unverified user has none and gets a toast.
		waitFor(() -> count(a, R.id.xListView1) == 2);
		assertTrue(shown(a).contains("白血病患儿救助"));
		login(UNVERIFIED);
		open(DonationListActivity.class);
		waitFor(() -> "您的捐款记录为空!".equals(toast()));
	}

	@Test
	public void progressAndRounding() {
		// The raised sum as a whole percent of the goal: 1200 of 50000 is 2.4 and shows 2, and
		// 3500.5 of 20000 is 17.5 and shows 17.
		assertEquals("2", Common.getProgrss(1200, 50000));
		assertEquals("17", Common.getProgrss(3500.5, 20000));
		assertEquals("100", Common.getProgrss(8000, 8000));
		// 0.29 of 1 must give 29 even though 0.29 * 100 is 28.999999999999996 in double
		// arithmetic, and a zero goal gives 0 instead of dividing by zero.
		assertEquals("29", Common.getProgrss(0.29, 1));
		assertEquals("0", Common.getProgrss(50, 0));
		// Two places, rounding half up: 2.675 is stored just below itself in binary yet must give
		// 2.68, and 0.995 gives 1.0.
		assertEquals(2.68, Common.round(2.675), 0);
		assertEquals(5.0, Common.round(50 * 0.1), 0);
		assertEquals(1.0, Common.round(0.995), 0);
	}

	@Test
	public void loveCountPadding() throws Exception {
		// With this seed data the counter shows the base plus 3, padded with zeros to 11 digits.
		server.store().data().put("lovecountBase", 1234567890 - 3);
		MainIndexActivity a = open(MainIndexActivity.class);
		waitFor(() -> items(a, R.id.gridView1).equals("01234567890"));
		// A base of -3 gives a count of 0, which shows as all zeros.
		server.store().data().put("lovecountBase", -3);
		MainIndexTestActivity b = open(MainIndexTestActivity.class);
		waitFor(() -> items(b, R.id.gridView1).equals("00000000000"));
	}
}
