/*
 * Tests the charity content screens: the map tab lists, the activity and love-message details with
 * sign-up, comments, replies and sharing, and the three publishing forms behind the home screen's
 * centre button. It also checks the date and verified-user rules that guard those forms. The
 * helpers chain into these flows: centre logs in and opens a form, pick fills an image slot
 * through the camera and crop results, date answers the picker, and pending reads row 1 of the
 * publisher's list. Results are checked on screen and in the server's JSON tables, which the tests
 * also seed and edit directly.
 */
package com.android.zhijiangongyi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.android.zhijiangongyi.model.ActiveItermBean;
import com.android.zhijiangongyi.ui.*;
import com.android.zhijiangongyi.util.*;

import java.net.URL;
import java.nio.file.*;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

public class ActivityJobsTest extends AppTest {
	/**
	 * Image slots in the order the forms fill them; index 0 is the cover picture and later indexes
	 * are the detail pictures.
	 */
	static final int[] SLOTS = {R.id.upload, R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5};

	/**
	 * Writes into the open comment popup's text box and taps send; the popup must already be
	 * showing.
	 */
	static void say(String s) {
		((TextView) popup().getContentView().findViewById(R.id.pop_comment_text)).setText(s);
		tap(R.id.pop_comment_send);
	}

	static String row(ViewGroup list, int i, int id) {
		// Row i is child i*2; the children in between are skipped.
		return text(list.getChildAt(i * 2), id);
	}

	static JSONObject at(String table, int i) {
		JSONArray a = table(table);
		// Negative indexes count from the end. With 5 rows, -1 gives (-1+5)%5 = 4, the last row,
		// and 0 stays the first.
		return a.getJSONObject((i + a.size()) % a.size());
	}

	static String fetch(String path) throws Exception {
		// Reads a server path as UTF-8 text, so an uploaded picture can be compared with the
		// string written for it by pick.
		return new String(new URL(server.baseUrl() + path).openStream().readAllBytes(), "UTF-8");
	}

	/** Home screen: the centre button, then an option of its popup. */
	Intent centre(String phone, int option) throws Exception {
		login(phone);
		MainActivity main = open(MainActivity.class);
		// rel6 opens the centre popup. next then gives the screen the chosen option started, or
		// null if it was refused.
		click(main, R.id.rel6);
		tap(option);
		return next(main);
	}

	static void pick(Activity a, int slot, String content) throws Exception {
		pick(a, slot, content, null);
	}

	/** A picture for a slot, as the camera and the crop screen answer; with c, the screen is recreated while the camera runs. */
	static Activity pick(Activity a, int slot, String content, ActivityController<?> c) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(a, slot);
		tap(R.id.button_take_photo);
		// The camera intent's EXTRA_OUTPUT is where the screen expects the photo. The content
		// string is written there so fetch can match the upload later.
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		Files.write(Paths.get(cam.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()), content.getBytes("UTF-8"));
		// When a controller is given, the screen is recreated between the shot and its result, and
		// the returned instance is the new one, so callers must carry on with it.
		a = c == null ? a : c.recreate().get();
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		// The camera result makes the screen start its crop step. That request's intent is then
		// answered too, in that order.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		return a;
	}

	static void date(Activity a, int id, LocalDate d) {
		click(a, id);
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, hence getMonthValue() - 1: 31 December is passed
		// as month 11.
		dlg.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	View pending(int tab) throws Exception {
		// flage is reset before opening. For tab 2, views2 is clicked and the test waits until
		// item 1 is an ActiveItermBean, so the old adapter contents are not read.
		MyPushActivity.flage = 0;
		MyPushActivity m = open(MyPushActivity.class);
		ListView lv = m.findViewById(R.id.xListView1);
		waitFor(() -> lv.getAdapter() != null);
		if (tab == 2) {
			click(m, R.id.views2);
			waitFor(() -> lv.getAdapter().getItem(1) instanceof ActiveItermBean);
		}
		View r = lv.getAdapter().getView(1, null, lv);
		assertEquals("审核中", text(r, R.id.state));
		return r;
	}

	@Test
	public void mapTabPagesSwitchesAndOpensBannerItems() throws Exception {
		login(VERIFIED);
		for (int i = 0; i < 10; i++) {
			// Ten extra rows with activeClass 2 and state 2 make the activity list long enough to
			// page.
			server.store().data().getJSONArray("actives").add(JSONObject.parseObject("{activeid:" + (101 + i) + ",activeClass:2,state:2,activeName:'more" + i + "'}"));
		}
		MainMapActivity map = open(MainMapActivity.class);
		LinearLayout list = map.findViewById(R.id.xListView1);
		// 20 children are 10 rows, the first page.
		waitFor(() -> list.getChildCount() == 20);
		ViewGroup pull = map.findViewById(R.id.reflash);
		for (int more = 0; more < 2; more++) { // the second asks past the end
			// Each pass scrolls the inner list to its end and drags up from y 800 to 100. The
			// first pass reaches 28 children (14 rows). The second finds nothing more and must
			// stay at 28 with the footer back on pull-up-to-load.
			pull.getChildAt(2).scrollTo(0, 100000);
			long t = SystemClock.uptimeMillis();
			for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 800}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
				pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
			}
			waitFor(() -> list.getChildCount() == 28 && ((TextView) pull.getChildAt(1)).getText().equals(map.getString(R.string.view_pullup_to_load)));
		}
		assertEquals("周末敬老院志愿服务", row(list, 13, R.id.title));
		click(map, R.id.love_message);
		waitFor(() -> list.getChildCount() == 4);
		assertEquals("感谢每一位志愿者", row(list, 0, R.id.title));
		// Slide page 0 opens the activity detail with state -1, and page 1 opens the love detail,
		// leaving activeID at 5.
		ViewGroup pages = (ViewGroup) ((ViewGroup) map.findViewById(R.id.slideShowView1)).getChildAt(0);
		pages.getChildAt(0).performClick();
		Intent i = next(map);
		assertEquals(ActivetInfoActivity.class.getName() + "-1", i.getComponent().getClassName() + i.getIntExtra("state", 0));
		pages.getChildAt(1).performClick();
		assertEquals(LoveInfoActivity.class.getName(), next(map).getComponent().getClassName());
		assertEquals("5", SharedPreferencesUtils.getParam(app(), "activeID", ""));
	}

	@Test
	public void activityDetailSignsUpCommentsRepliesSharesAndListsParticipants() throws Exception {
		login(VERIFIED);
		ActivetInfoActivity a = fromMap(false, 3, ActivetInfoActivity.class);
		// Both the title and the one seeded comment must load before the test acts.
		waitFor(() -> text(a, R.id.title).length() > 0 && text(a, R.id.message_num).equals("1条"));
		assertEquals("已有 1 人参与活动", text(a, R.id.already_help));
		click(a, R.id.contribution);
		waitFor(() -> text(a, R.id.msg).equals("您已报名"));
		// The new join is appended after the activity's existing participant, at joins index 1.
		assertEquals("1", at("actives", 0).getJSONArray("joins").getJSONObject(1).getString("userid"));
		click(a, R.id.editor);
		// A blank comment is refused by the empty-comment toast.
		say(" ");
		assertEquals(a.getString(R.string.view_comment_empty), toast());
		say("一起去");
		ViewGroup list = a.findViewById(R.id.xListView1);
		waitFor(() -> list.getChildCount() == 4);
		assertEquals("一起去", row(list, 0, R.id.info));
		// Tapping child 2, the second comment row, opens a reply. The reply appears in that row's
		// nested list, and the newest stored comment has parentid 4.
		list.getChildAt(2).performClick();
		say("同意");
		waitFor(() -> ((ViewGroup) list.getChildAt(2).findViewById(R.id.listview)).getChildCount() == 1);
		assertEquals(4, at("comments", -1).getIntValue("parentid"));
		click(a, R.id.caction);
		// Sharing starts a chooser whose wrapped intent carries the text: the title first and the
		// share link last.
		String sent = next(a).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(sent, sent.startsWith("周末敬老院志愿服务") && sent.endsWith("/Share/activeinfo/activeid/1"));
		click(a, R.id.image_view_all);
		Intent help = next(a);
		// The same help intent shows two blank phones for the first login. After logging in as
		// 13800000003, it shows both numbers, that one first.
		assertEquals(",", phones(help));
		login("13800000003");
		assertEquals("13800000003,13800000001", phones(help));
		SharedPreferencesUtils.setParam(app(), "activeID", "99"); // no info to share
		// For an id with no activity, the screen toasts, and the share button then starts nothing.
		ActivetInfoActivity gone = open(ActivetInfoActivity.class);
		waitFor(() -> "活动不存在".equals(toast()));
		click(gone, R.id.caction);
		assertNull(next(gone));
	}

	String phones(Intent help) throws Exception {
		ListView lv = open(ActiveHelpListActivity.class, help).findViewById(R.id.listView1);
		waitFor(() -> lv.getAdapter() != null);
		return text(lv.getAdapter().getView(0, null, lv), R.id.phone) + "," + text(lv.getAdapter().getView(1, null, lv), R.id.phone);
	}

	/** Taps row i of the map tab's activities or love messages; the detail opens with its bottom bar. */
	<T extends Activity> T fromMap(boolean love, int i, Class<T> c) throws Exception {
		MainMapActivity map = open(MainMapActivity.class);
		LinearLayout list = map.findViewById(R.id.xListView1);
		waitFor(() -> list.getChildCount() == 8);
		if (love) {
			click(map, R.id.love_message);
			waitFor(() -> list.getChildCount() == 4);
		}
		list.getChildAt(i * 2).performClick();
		T a = open(c, next(map));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom).getVisibility());
		return a;
	}

	@Test
	public void eachDragToTheBottomAddsOneCommentPage() throws Exception {
		login(VERIFIED);
		for (int i = 0; i < 40; i++) {
			// i%2*4+1 alternates the 40 comments between active:1 and active:5, 20 each. With the
			// one comment each already has, both screens show 10, then 20, then 21.
			table("comments").add(JSONObject.parseObject("{evaid:" + (100 + i) + ",target:'active:" + (i % 2 * 4 + 1) + "',parentid:0}"));
		}
		for (int k = 0; k < 2; k++) {
			// k*4+1 gives id 1 for the activity screen and id 5 for the love screen.
			SharedPreferencesUtils.setParam(app(), "activeID", k * 4 + 1 + "");
			Class<? extends Activity> screen = k == 0 ? ActivetInfoActivity.class : LoveInfoActivity.class;
			Activity a = Robolectric.buildActivity(screen).setup().get();
			waitFor(() -> text(a, R.id.message_num).equals("10条") && text(a, R.id.title).length() > 0);
			for (String n : new String[] {"20条", "21条"}) {
				ScrollView sv = a.findViewById(R.id.sv);
				sv.scrollTo(0, 100000);
				long t = SystemClock.uptimeMillis();
				for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 150}}) { // a drag up past the bottom
					sv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
				}
				waitFor(() -> text(a, R.id.message_num).equals(n));
				// The sleep and idle after the count reaches n check that one drag loads exactly
				// one page.
				Thread.sleep(300);
				idle();
				assertEquals(n, text(a, R.id.message_num));
			}
		}
	}

	ActivetInfoActivity detail(String id) throws Exception {
		SharedPreferencesUtils.setParam(app(), "activeID", id);
		ActivetInfoActivity a = open(ActivetInfoActivity.class);
		waitFor(() -> text(a, R.id.title).length() > 0);
		return a;
	}

	@Test
	public void paidFullAndClosedActivitiesDoNotJoin() throws Exception {
		login(VERIFIED);
		ActivetInfoActivity a = detail("2");
		click(a, R.id.contribution);
		// Activity 2 costs money: the popup info mentions 20. After both ok taps the payment
		// reports cancelled, the join button stays and no join is stored.
		assertTrue(text(popup().getContentView(), R.id.info).contains("20"));
		tap(R.id.ok);
		tap(R.id.ok);
		waitFor(() -> "支付已取消".equals(toast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.contribution).getVisibility());
		assertTrue(at("actives", 1).getJSONArray("joins").isEmpty());
		String[] off = {"报名人数已满", "报名已截止"};
		for (int k = 0; k < 2; k++) {
			// Activities 3 and 4 give the full and the closed reasons in msg, and the join button
			// is hidden.
			a = detail(String.valueOf(k + 3));
			assertEquals(off[k], text(a, R.id.msg));
			assertEquals(View.GONE, a.findViewById(R.id.contribution).getVisibility());
		}
		// the last place is taken by another user before this one taps
		at("actives", 0).put("target", "2");
		// With target 2 and one participant, the post for user 2 takes the last place between
		// opening and tapping. The tap must then report full both as a toast and in msg.
		ActivetInfoActivity last = detail("1");
		post("joinactive", "activeid=1&userid=2");
		click(last, R.id.contribution);
		waitFor(() -> "报名人数已满".equals(toast()) && text(last, R.id.msg).equals("报名人数已满"));
	}

	@Test
	public void loveMessageShowsImagesCommentsAndShares() throws Exception {
		login(VERIFIED);
		LoveInfoActivity a = fromMap(true, 1, LoveInfoActivity.class);
		waitFor(() -> text(a, R.id.title).equals("给山区孩子的一封信") && text(a, R.id.message_num).equals("1条"));
		// This message shows its first image view and hides the second, and its seeded comment
		// already holds one reply.
		assertEquals(View.VISIBLE, a.findViewById(R.id.imge1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.imge2).getVisibility());
		ViewGroup list = a.findViewById(R.id.xListView1);
		assertEquals(1, ((ViewGroup) list.getChildAt(0).findViewById(R.id.listview)).getChildCount());
		click(a, R.id.bt_editor);
		say("");
		assertEquals(a.getString(R.string.view_comment_empty), toast());
		say("加油");
		waitFor(() -> text(a, R.id.message_num).equals("2条"));
		assertEquals("加油", row(list, 0, R.id.info));
		table("comments").clear(); // removed on the server: a reply to it is refused
		// Replying to a comment the server no longer has must end in a dialog.
		list.getChildAt(0).performClick();
		say("同意");
		waitFor(() -> "评论不存在".equals(dialog()));
		click(a, R.id.bt_shart);
		assertEquals(Intent.ACTION_CHOOSER, next(a).getAction());
	}

	@Test
	public void publishesAProjectFromTheCentreButton() throws Exception {
		SendDonationActivity d = open(SendDonationActivity.class, centre(VERIFIED, R.id.donation));
		// The seven text fields are filled, money with 5000, so the first refusal is the missing
		// field type.
		for (int id : new int[] {R.id.name, R.id.address, R.id.desc, R.id.money, R.id.info1, R.id.info2, R.id.info3}) {
			type(d, id, id == R.id.money ? "5000" : "助学计划");
		}
		click(d, R.id.ok);
		assertEquals("请选择项目领域", toast());
		click(d, R.id.type);
		// Item 1 of the type list is chosen, and the stored class must then be 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		for (int k = 0; k < 4; k++) {
			pick(d, SLOTS[k], "pic" + k);
		}
		click(d, R.id.ok);
		waitFor(d::isFinishing);
		assertEquals("发布成功,请等待审核！", toast());
		JSONObject p = at("products", -1);
		// The product is stored with state 1 and class 1. productImg returns the first picture and
		// img3 the fourth, so slots map to the cover, then img1 to img3.
		assertEquals("1|1|pic0|pic3", p.getString("state") + "|" + p.getString("class") + "|" + fetch(p.getString("productImg")) + "|" + fetch(p.getString("img3")));
		assertEquals("助学计划", text(pending(1), R.id.title));
	}

	@Test
	public void publishesAnActivityWithItsDates() throws Exception {
		// Built through a controller instead of open so that pick can recreate it.
		ActivityController<SendActiveActivity> c = Robolectric.buildActivity(SendActiveActivity.class, centre(VERIFIED, R.id.active)).setup();
		Activity s = c.get();
		// Choosing the sign-up deadline before the activity date is refused by toast.
		click(s, R.id.sign);
		assertEquals("请选择活动时间", toast());
		date(s, R.id.time, LocalDate.of(2099, 12, 31));
		date(s, R.id.sign, LocalDate.of(2099, 12, 30));
		int[] ids = {R.id.name, R.id.address, R.id.desc, R.id.num, R.id.info, R.id.money};
		String[] vals = {"义卖会", "广场", "简介", "10", "详细", "0"};
		for (int k = 0; k < 6; k++) {
			type(s, ids[k], vals[k]);
			// s is reassigned because pick returns the recreated instance when k is 1.
			s = pick(s, SLOTS[k], "act" + k, k == 1 ? c : null); // the system recreates the screen during the second shot
		}
		click(s, R.id.push);
		waitFor(s::isFinishing);
		JSONObject a = at("actives", -1);
		// The stored activity must have class 2, state 1, both dates, target taken from num, and
		// the first two pictures in slot order.
		assertEquals("2|1|2099-12-31|2099-12-30|10|act0|act1", a.getString("activeClass") + "|" + a.getString("state") + "|"
				+ a.getString("time") + "|" + a.getString("stopTime") + "|" + a.getString("target") + "|"
				+ fetch(a.getString("activeImg")) + "|" + fetch(a.getString("img1")));
		assertEquals("义卖会", text(pending(2), R.id.title));
	}

	@Test
	public void publishesALoveMessageWithSixDifferentPictures() throws Exception {
		SendloveActivity l = open(SendloveActivity.class, centre(VERIFIED, R.id.love));
		type(l, R.id.name, "寻找捐书人");
		click(l, R.id.ok);
		assertEquals("请输入爱心消息详细", toast());
		type(l, R.id.info, "山区学校需要图书");
		for (int k = 0; k < 6; k++) {
			pick(l, SLOTS[k], "love" + k);
		}
		String me = userId();
		SharedPreferencesUtils.setParam(app(), "userID", "99"); // an account the server no longer knows
		click(l, R.id.ok);
		// The unknown id is refused and the form stays open, so restoring the id and resubmitting
		// must publish.
		waitFor(() -> "请先登录".equals(toast()));
		SharedPreferencesUtils.setParam(app(), "userID", me);
		click(l, R.id.ok);
		waitFor(l::isFinishing);
		JSONObject a = at("actives", -1);
		assertEquals(1, a.getIntValue("activeClass"));
		for (int k = 0; k < 6; k++) {
			// The six picked contents map to activeImg, then img1 to img5, each distinct.
			assertEquals("love" + k, fetch(a.getString(k == 0 ? "activeImg" : "img" + k)));
		}
		assertEquals("寻找捐书人", text(pending(2), R.id.title));
	}

	@Test
	public void realNameScreenOpensFromMe() throws Exception {
		login(UNVERIFIED);
		MainMeActivity me = open(MainMeActivity.class);
		click(me, R.id.user_approve);
		assertEquals("未认证", text(open(UserApproveActivity.class, next(me)), R.id.approve_state));
	}

	@Test
	public void compareGuardsTheActivityAndDeadlineDates() throws Exception {
		// compare is true when the first date equals or follows the second. An impossible date
		// such as 30 February, an empty string or null gives false.
		assertTrue(Common.compare("2099-12-31", "2099-12-30") && Common.compare("2099-12-31", "2099-12-31"));
		assertFalse(Common.compare("2099-12-30", "2099-12-31") || Common.compare("2099-02-30", "2000-01-01")
				|| Common.compare("", "2000-01-01") || Common.compare(null, "2000-01-01"));
		login(VERIFIED);
		SendActiveActivity s = open(SendActiveActivity.class);
		LocalDate today = LocalDate.now();
		// A date before today is refused: a toast, and the field is left empty, as the joined
		// string ends in "|".
		date(s, R.id.time, today.minusDays(1));
		assertEquals("活动时间不能早于当前时间|", toast() + "|" + text(s, R.id.time));
		date(s, R.id.time, today);
		// A deadline after the activity date is refused the same way; equal dates are accepted.
		date(s, R.id.sign, today.plusDays(1));
		assertEquals("报名截止时间不能晚于活动时间|", toast() + "|" + text(s, R.id.sign));
		date(s, R.id.sign, today);
		assertEquals(today + "|" + today, text(s, R.id.time) + "|" + text(s, R.id.sign));
	}

	/** Per refusal (msg, id, text) fills that field, then the images. */
	static void refuses(Activity a, int ok, String cover, String detail, int n, Object... s) throws Exception {
		// The loop runs once per refusal triple, then n more times for the images; with 8 triples
		// and n = 6, that is 14 submits. While k is negative the toast must be s[3*i]. At k == 0
		// the cover message is expected, and later the detail message, each followed by picking
		// slot k.
		for (int i = 0; i < s.length / 3 + n; i++) {
			ShadowToast.reset();
			click(a, ok);
			int k = i - s.length / 3;
			assertEquals(k < 0 ? s[3 * i] : k == 0 ? cover : detail, toast());
			if (k >= 0) {
				pick(a, SLOTS[k], "x");
			} else if ((Integer) s[3 * i + 1] == R.id.type) {
				click(a, R.id.type);
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			} else {
				type(a, (Integer) s[3 * i + 1], (String) s[3 * i + 2]);
			}
		}
	}

	@Test
	public void eachFormRefusesEveryMissingFieldWithItsToast() throws Exception {
		login(VERIFIED);
		String d = "2099-12-30", l = "2099-12-31";
		// Date fields are typed directly here. sign first gets l, a day after time d, which draws
		// the deadline refusal; the last triple then sets it to d.
		refuses(open(SendActiveActivity.class), R.id.push, "请上传活动图片", "请输上传活动详细图片", 6, "请输入活动名称", R.id.name, d,
				"请输入活动地址", R.id.address, d, "请选择活动时间", R.id.time, d, "请输入活动简介", R.id.desc, d, "请输入活动人数", R.id.num, d,
				"请选择报名时间", R.id.sign, l, "请输入活动详细", R.id.info, d, "报名截止时间不能大于活动时间", R.id.sign, d);
		String info = "请将三项项目详细填写完整";
		refuses(open(SendDonationActivity.class), R.id.ok, "请添加项目图片", "请将三项项目图片添加完整", 4, "请填写项目名称", R.id.name, d,
				"请选择项目领域", R.id.type, d, "请填写项目地点", R.id.address, d, "请填写项目简介", R.id.desc, d, "请填写目标捐赠金额", R.id.money, d,
				info, R.id.info1, d, info, R.id.info2, d, info, R.id.info3, d);
		refuses(open(SendloveActivity.class), R.id.ok, "请上传爱心消息图片", "请输上传爱心消息详细图片", 6, "请输入爱心消息名称", R.id.name, d,
				"请输入爱心消息详细", R.id.info, d);
	}

	@Test
	public void onlyAVerifiedUserMayPublish() throws Exception {
		login(UNVERIFIED);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.rel6);
		PopupWindow p = popup();
		int[] opts = {R.id.donation, R.id.active, R.id.love};
		String[] what = {"发起募捐", "发起公益活动", "发布爱心消息"};
		Class<?>[] forms = {SendDonationActivity.class, SendActiveActivity.class, SendloveActivity.class};
		// States 0, 1 and 3 must refuse each option with a dialog naming it and keep the popup
		// open. State 2 opens each form. Putting 2 last means the popup is expected closed only at
		// the end.
		for (int state : new int[] {0, 1, 3, 2}) {
			// The state under test is written into the stored user JSON before each round of three
			// taps.
			SharedPreferencesUtils.setParam(app(), "user", "{userid:2,state:" + state + "}");
			for (int k = 0; k < 3; k++) {
				p.getContentView().findViewById(opts[k]).performClick();
				Intent i = next(main);
				if (state == 2) {
					assertEquals(forms[k].getName(), i.getComponent().getClassName());
				} else {
					assertNull(i);
					assertTrue(p.isShowing());
					assertEquals("您尚未进行实名认证，不能" + what[k], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
				}
			}
		}
		assertFalse(p.isShowing());
	}
}
