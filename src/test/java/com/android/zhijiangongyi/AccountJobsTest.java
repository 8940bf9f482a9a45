/*
 * Drives the account screens through their widgets and checks the results in three places: what
 * the UI shows (toasts, dialogs, the next started activity), what shared preferences and
 * UserControler hold, and the server's JSON store. user reads that store. starts waits for and
 * checks the next screen. guideToEnd and splash bring the app in through its entry screens.
 * otherNumberNeedsANewCode and refused are reused checks for the verification-code rule and for
 * form validation. Tests seed and edit the store and preferences directly to set up each case.
 */
package com.android.zhijiangongyi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.ui.*;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account screens (guide, register, login, social login and binding, forgotten and changed password, profile, logout), each run from its start screen against the backend replacement. */
public class AccountJobsTest extends AppTest {

	/**
	 * Linear search of the store's users array for the first entry whose field equals value as a
	 * string. It returns null when none matches, which lets a test assert that no user was
	 * created. value must not be null.
	 */
	static JSONObject user(String field, String value) {
		for (Object o : server.store().data().getJSONArray("users"))
			if (value.equals(((JSONObject) o).getString(field))) return (JSONObject) o;
		return null;
	}

	/** Waits until the screen starts the next one, which must be of class c. */
	private Intent starts(Class<?> c, Activity a) throws Exception {
		// Polling comes first because many screens start the next one only after a background
		// request returns. Asserting the class name catches a screen that went somewhere else.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = next(a);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private ViewPageActivity guideToEnd() throws Exception {
		ViewPageActivity g = open(ViewPageActivity.class);
		ViewGroup dots = g.findViewById(R.id.viewGroup);
		ViewPager pager = g.findViewById(R.id.viewpager);
		// Moving to page 1 must move the highlight: the second dot gets image_border and the first
		// goes back to image_border_white.
		pager.setCurrentItem(1);
		idle();
		assertEquals(R.drawable.image_border, bg(dots.getChildAt(1)));
		assertEquals(R.drawable.image_border_white, bg(dots.getChildAt(0)));
		// Only the last page hides the dots and shows the enter button, so the click below needs
		// page 2 to be current.
		pager.setCurrentItem(2);
		idle();
		assertEquals(View.GONE, dots.getVisibility());
		assertEquals(View.VISIBLE, g.findViewById(R.id.come_in).getVisibility());
		click(g, R.id.come_in);
		return g;
	}

	/** With the right code typed, another number is refused until it gets its own code; then the number goes back. */
	private void otherNumberNeedsANewCode(Activity a, String other, String phone) {
		// The code was requested for phone, so submitting with another number must raise a dialog
		// and start nothing. The original number is typed back afterwards so the caller's next
		// submit can succeed.
		type(a, R.id.phone, other);
		click(a, R.id.login);
		assertEquals("手机号已修改，请重新获取验证码！", dialog());
		assertNull(next(a));
		type(a, R.id.phone, phone);
	}

	private static ActivityController<WelcomActivity> splash() {
		// setup runs create, start and resume. Idling the main looper for 3000 ms lets the
		// splash's posted work run.
		ActivityController<WelcomActivity> w = Robolectric.buildActivity(WelcomActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		return w;
	}

	@Test
	public void launchGuideEntersByStoredUserStoredUserIsRefreshedOfflineOpensWifi() throws Exception {
		// With no user stored, the guide ends on login. After a login, the same guide goes
		// straight to main and UserControler.u is filled again with the server's nickname.
		starts(LoginActivity.class, guideToEnd());
		login(VERIFIED);
		UserControler.u = null;
		starts(MainActivity.class, guideToEnd());
		assertEquals("爱心小王", UserControler.u.getUsernick());
		// With isshow set and a stale user JSON stored, the splash opens main. Main must replace
		// the stored JSON with the nickname now in the store.
		SharedPreferencesUtils.setParam(app(), "isshow", true);
		SharedPreferencesUtils.setParam(app(), "user", "{\"userid\":1,\"usernick\":\"旧名\"}");
		user("phone", VERIFIED).put("usernick", "新名");
		open(MainActivity.class, starts(MainActivity.class, splash().get()));
		waitFor(() -> ((String) SharedPreferencesUtils.getParam(app(), "user", "")).contains("新名"));
		assertEquals("新名", UserControler.u.getUsernick());
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the splash must open Wi-Fi settings and toast instead of moving
		// on.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<WelcomActivity> w = splash();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, next(w.get()).getAction());
		assertEquals("网络未连接，请打开网络", toast());
		// back from the settings with the network on, the splash goes on
		shadowOf(cm).setActiveNetworkInfo(net);
		// The controller is cycled from pause through resume, then idled another 3000 ms, so the
		// splash gets a second chance to go on once the network is back.
		w.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		starts(MainActivity.class, w.get());
	}

	@Test
	public void registerWithWrongCodeThenRightOneOpensMain() throws Exception {
		String phone = "13912345678";
		RegisterActivity r = open(RegisterActivity.class);
		// The agreement link must open XieYiActivity, whose web view must show the agreement text
		// once loaded.
		click(r, R.id.xieyi);
		XieYiActivity x = open(XieYiActivity.class, starts(XieYiActivity.class, r));
		waitFor(() -> text(x, R.id.webView1).startsWith("用户注册协议"));
		type(r, R.id.phone, phone);
		click(r, R.id.check_btn);
		waitFor(() -> "验证码已发送".equals(toast()));
		// Prefixing x gives a code that is wrong only by that prefix, so the refusal comes from
		// the mismatch alone.
		type(r, R.id.check, "x" + server.lastVerifyCode(phone));
		click(r, R.id.login);
		assertEquals("验证码输入不正确", dialog());
		assertNull(next(r));
		type(r, R.id.check, server.lastVerifyCode(phone));
		otherNumberNeedsANewCode(r, "13912345679", phone);
		click(r, R.id.login);
		// Only with the right code and the original number does submit open the completion screen.
		RegisterCompleteActivity c = open(RegisterCompleteActivity.class, starts(RegisterCompleteActivity.class, r));
		type(c, R.id.nick, "新人小赵");
		type(c, R.id.pwd, "abc123");
		click(c, R.id.login);
		starts(MainActivity.class, c);
		// The new user must exist in the store with the chosen password, be the stored logged-in
		// id, and be the in-memory user with the chosen nickname.
		assertEquals("abc123", user("phone", phone).getString("pwd"));
		assertEquals(user("phone", phone).getString("userid"), userId());
		assertEquals("新人小赵", UserControler.u.getUsernick());
	}

	@Test
	public void phoneLoginRefusesWrongPasswordAndAsksBeforeExit() throws Exception {
		LoginActivity l = open(LoginActivity.class);
		type(l, R.id.phone, VERIFIED);
		// A wrong password for a known number must toast and start nothing. The right one opens
		// main and stores user id 1 and the phone.
		type(l, R.id.pwd, "654321");
		click(l, R.id.login);
		waitFor(() -> "手机号或密码错误".equals(toast()));
		assertNull(next(l));
		type(l, R.id.pwd, PWD);
		click(l, R.id.login);
		starts(MainActivity.class, l);
		assertEquals("1", userId());
		assertEquals(VERIFIED, SharedPreferencesUtils.getParam(app(), "phone", ""));
		l = open(LoginActivity.class);
		// Back on a fresh login screen must ask for confirmation in a dialog.
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您确定退出吗？", dialog());
	}

	@Test
	public void qqLogsInUnboundWechatBindsAPhoneAndHandsOnItsHeadpic() throws Exception {
		LoginActivity l = open(LoginActivity.class);
		// QQ login lands on existing user 1. The WeChat account has no user, so it is sent to
		// phone binding with a toast.
		click(l, R.id.view_qq);
		starts(MainActivity.class, l);
		assertEquals("1", userId());
		l = open(LoginActivity.class);
		click(l, R.id.view_chat);
		Intent i = starts(BindPhoneActivity.class, l);
		assertEquals("请绑定手机号", toast());
		BindPhoneActivity b = open(BindPhoneActivity.class, i);
		String phone = "13700000009";
		type(b, R.id.phone, phone);
		click(b, R.id.check_btn);
		waitFor(() -> server.lastVerifyCode(phone) != null && "验证码已发送".equals(toast()));
		// Submitting before a code is typed must produce the empty-code dialog, even though a code
		// was sent.
		click(b, R.id.login);
		assertEquals("验证码不能为空！", dialog());
		type(b, R.id.check, server.lastVerifyCode(phone));
		otherNumberNeedsANewCode(b, VERIFIED, phone);
		click(b, R.id.login);
		starts(MainActivity.class, b);
		JSONObject u = user("phone", phone);
		// The new account takes its head picture and nickname from the server's WeChat profile,
		// and a binding naming local_Wechat is stored.
		assertEquals(server.baseUrl() + "/img/sns_Wechat.png", u.getString("headpic"));
		assertEquals("本机Wechat用户", u.getString("usernick"));
		assertEquals(u.getString("userid"), userId());
		assertTrue(server.store().data().getJSONArray("bindings").toString().contains("local_Wechat"));
	}

	@Test
	public void forgottenPasswordOnlyForRegisteredPhoneThenResetWorks() throws Exception {
		ForgetActivity f = open(ForgetActivity.class);
		// The code request is refused for an unknown number; the unverified user's registered
		// number gets a code.
		type(f, R.id.phone, "13911112222");
		click(f, R.id.check_btn);
		waitFor(() -> "该手机号未注册！".equals(toast()));
		type(f, R.id.phone, UNVERIFIED);
		click(f, R.id.check_btn);
		waitFor(() -> "发送成功！".equals(toast()));
		type(f, R.id.check, server.lastVerifyCode(UNVERIFIED));
		otherNumberNeedsANewCode(f, VERIFIED, UNVERIFIED);
		click(f, R.id.login);
		ResetPwdActivity r = open(ResetPwdActivity.class, starts(ResetPwdActivity.class, f));
		type(r, R.id.pwd, "newpwd1");
		type(r, R.id.pwd2, "newpwd1");
		click(r, R.id.button1);
		starts(LoginActivity.class, r);
		assertEquals("密码重置成功", toast());
		// The reset is checked against the server itself: a login post with the new password must
		// answer Code 1.
		assertEquals(1, post("login", "way=0&phone=" + UNVERIFIED + "&pwd=newpwd1").getIntValue("Code"));
	}

	@Test
	public void changePasswordRefusesWrongOldOneThenOpensLogin() throws Exception {
		login(VERIFIED);
		UpdatePwdActivity p = open(UpdatePwdActivity.class);
		// A wrong old password toasts and leaves the screen in place. With the right one, the
		// screen opens login and the store keeps the new password.
		type(p, R.id.older, "111111");
		type(p, R.id.pwd1, "abcdef");
		type(p, R.id.pwd2, "abcdef");
		click(p, R.id.next);
		waitFor(() -> "原密码错误".equals(toast()));
		assertNull(next(p));
		type(p, R.id.older, PWD);
		click(p, R.id.next);
		starts(LoginActivity.class, p);
		assertEquals("abcdef", user("userid", "1").getString("pwd"));
	}

	@Test
	public void editProfileNeedsCityAndUploadsTheCroppedAvatar() throws Exception {
		login(UNVERIFIED);
		UpdateInfoActivity e = open(UpdateInfoActivity.class);
		assertEquals("新用户小李", text(e, R.id.name));
		// Saving with no city is refused by a toast before any avatar is chosen.
		click(e, R.id.ok);
		assertEquals("请输入您的所在城市！", toast());
		click(e, R.id.avater);
		// The avatar tap shows a popup window. Choosing a photo there starts an activity whose
		// EXTRA_OUTPUT names the file the screen later reads.
		shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.button_choice_photo).performClick();
		Intent pick = next(e);
		File crop = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 4x4 JPEG is written to that path before RESULT_OK comes back, so the screen has a real
		// image file to upload.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", crop);
		shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent());
		type(e, R.id.card, "温州");
		type(e, R.id.address, "鹿城区1号");
		click(e, R.id.ok);
		waitFor(e::isFinishing);
		JSONObject u = user("userid", "2");
		assertEquals("温州", u.getString("procity"));
		// The picture served at the stored headpic must have exactly the bytes written to the crop
		// file. The in-memory user's headpic must end with that path.
		try (java.io.InputStream in = new java.net.URL(server.baseUrl() + u.getString("headpic")).openStream()) {
			assertArrayEquals(Files.readAllBytes(crop.toPath()), in.readAllBytes());
		}
		assertTrue(UserControler.u.getHeadpic().endsWith(u.getString("headpic")));
	}

	@Test
	public void bindWechatThenMailAndBothShowBound() throws Exception {
		login(VERIFIED);
		UserBindActivity b = open(UserBindActivity.class);
		// The background appears only once the bind state has loaded, hence the wait. Chat starts
		// as icon_bind, turns to icon_bind_no after the tap, and a second tap is refused as
		// already bound.
		waitFor(() -> b.findViewById(R.id.chat).getBackground() != null);
		assertEquals(R.drawable.icon_bind, bg(b.findViewById(R.id.chat)));
		click(b, R.id.chat);
		waitFor(() -> bg(b.findViewById(R.id.chat)) == R.drawable.icon_bind_no);
		click(b, R.id.chat);
		assertEquals("该账号已经绑定微信！", toast());
		click(b, R.id.mail);
		SendMailActivity m = open(SendMailActivity.class, starts(SendMailActivity.class, b));
		// An address with no dot after the @ is refused by toast. A full address finishes the
		// screen and is saved on user 1.
		type(m, R.id.mail, "wang@example");
		click(m, R.id.ok);
		assertEquals("请填写正确的电子邮箱", toast());
		type(m, R.id.mail, "wang@example.com");
		click(m, R.id.ok);
		waitFor(m::isFinishing);
		assertEquals("wang@example.com", user("userid", "1").getString("email"));
		// A fresh bind screen must read the mail as bound from the server, shown by icon_bind_no.
		UserBindActivity again = open(UserBindActivity.class);
		waitFor(() -> again.findViewById(R.id.mail).getBackground() != null);
		assertEquals(R.drawable.icon_bind_no, bg(again.findViewById(R.id.mail)));
	}

	@Test
	public void logoutClearsTheUserAndOpensLoginAndMeSurvivesResume() throws Exception {
		login(VERIFIED);
		ActivityController<MainMeActivity> c = Robolectric.buildActivity(MainMeActivity.class).setup();
		MainMeActivity me = c.get();
		waitFor(() -> text(me, R.id.name).equals("爱心小王"));
		// Logout must start login, finish this screen, and clear UserControler.u, the stored user
		// id and the stored user JSON.
		click(me, R.id.me_login_out);
		starts(LoginActivity.class, me);
		assertTrue(me.isFinishing());
		assertNull(UserControler.u);
		assertEquals("", userId());
		assertEquals("", SharedPreferencesUtils.getParam(app(), "user", "x"));
		// After pause and resume the test waits until the latest dialog is no longer showing, then
		// checks that nothing brought the user back.
		c.pause().resume();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(UserControler.u);
		assertEquals("", userId());
	}

	/** Types the id/text pairs, runs the check, which must refuse, and gives the message shown. */
	private static String refused(Activity a, BooleanSupplier check, Object... typed) {
		// typed alternates view ids and texts; for example {R.id.phone, "", R.id.pwd, PWD} types
		// two fields. Both shadows are reset first, so the message read afterwards comes from this
		// check alone. A toast is preferred over a dialog when both could be read.
		for (int i = 0; i < typed.length; i += 2) type(a, (Integer) typed[i], (String) typed[i + 1]);
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		assertFalse(check.getAsBoolean());
		return ShadowToast.shownToastCount() > 0 ? toast() : dialog();
	}

	@Test
	public void commonRecognisesPhonesEmailsAndBlanks() {
		// Accepted numbers are 11 digits. The refused list covers null, empty, 10 and 12 digits, a
		// 12 prefix, a letter and a leading space.
		assertTrue(Common.isMobileNO(VERIFIED) && Common.isMobileNO("19912345678"));
		for (String s : new String[] {null, "", "1380000000", "138000000012", "12800000001", "1380000000a", " 13800000001"})
			assertFalse(s, Common.isMobileNO(s));
		assertTrue(Common.isEmail("wang@example.com") && Common.isEmail("a.b+c@mail.example.cn"));
		// Refused addresses include a missing dot after the @, an empty local or domain part, a
		// space, and a double @.
		for (String s : new String[] {null, "", "wang@example", "@example.com", "wang@", "wa ng@example.com", "a@@example.com"})
			assertFalse(s, Common.isEmail(s));
		// null, empty and all-space strings count as blank; a single letter does not.
		assertTrue(Common.isNull(null) && Common.isNull("") && Common.isNull("  "));
		assertFalse(Common.isNull("a"));
	}

	@Test
	public void loginRegisterResetAndChangePasswordChecksNameTheFirstBadField() throws Exception {
		LoginActivity l = open(LoginActivity.class);
		// Each call breaks one more field and leaves the earlier ones valid, so the message must
		// name the first bad field in form order. Text typed by an earlier call stays in place,
		// which is why later calls pass fewer pairs.
		assertEquals("手机号不能为空！", refused(l, l::check, R.id.phone, "", R.id.pwd, PWD));
		assertEquals("密码不能为空！", refused(l, l::check, R.id.phone, VERIFIED, R.id.pwd, " "));
		assertEquals("请输入正确手机号码！", refused(l, l::check, R.id.phone, "1380000000", R.id.pwd, PWD));
		RegisterActivity r = open(RegisterActivity.class);
		assertEquals("请输入手机号！", refused(r, r::checkPhone, R.id.phone, ""));
		assertEquals("请输入正确手机号码！", refused(r, r::checkPhone, R.id.phone, "23800000001"));
		assertEquals("请获取手机验证码！", refused(r, r::checkNum, R.id.check, ""));
		RegisterCompleteActivity c = open(RegisterCompleteActivity.class,
				new Intent(app(), RegisterCompleteActivity.class).putExtra("phone", "13911112222"));
		assertEquals("请输入注册昵称！", refused(c, c::check, R.id.nick, "", R.id.pwd, "abcdef"));
		assertEquals("昵称长度最少2个字", refused(c, c::check, R.id.nick, "赵"));
		assertEquals("请输入注册密码！", refused(c, c::check, R.id.nick, "小赵", R.id.pwd, ""));
		assertEquals("密码长度最少6位数字或字母", refused(c, c::check, R.id.pwd, "abcde"));
		type(c, R.id.nick, "爱心小王");
		type(c, R.id.pwd, "abcdef");
		// The nickname belongs to the verified user, so the server refuses the registration and no
		// user with the new phone is stored.
		click(c, R.id.login);
		waitFor(() -> "手机号或者昵称已被占用，请修改后重试！".equals(dialog()));
		assertNull(user("phone", "13911112222"));
		ResetPwdActivity p = open(ResetPwdActivity.class);
		assertEquals("密码不能为空！", refused(p, p::check, R.id.pwd, "", R.id.pwd2, "abcdef"));
		assertEquals("请再次输入密码！", refused(p, p::check, R.id.pwd, "abcdef", R.id.pwd2, ""));
		assertEquals("两次输入的密码不一致！", refused(p, p::check, R.id.pwd2, "abcdeg"));
		UpdatePwdActivity u = open(UpdatePwdActivity.class);
		assertEquals("请输入旧密码", refused(u, u::check, R.id.older, "", R.id.pwd1, "abcdef", R.id.pwd2, "abcdef"));
		assertEquals("请输入新密码！", refused(u, u::check, R.id.older, PWD, R.id.pwd1, ""));
		assertEquals("请再次输入新密码！", refused(u, u::check, R.id.pwd1, "abcdef", R.id.pwd2, ""));
		assertEquals("两次输入密码不一致", refused(u, u::check, R.id.pwd2, "abcdeg"));
		assertEquals("新旧密码相同，请重新设定新密码！", refused(u, u::check, R.id.pwd1, PWD, R.id.pwd2, PWD));
	}

	@Test
	public void getUserGivesTheStoredUserElseOpensLogin() throws Exception {
		LoginActivity a = open(LoginActivity.class);
		// With no user logged in, getUser must hand back the same object as UserControler.u and
		// start login. After a login with UserControler.u cleared, it must rebuild the user from
		// storage and start nothing.
		assertSame(UserControler.u, UserControler.getUser(a));
		starts(LoginActivity.class, a);
		login(UNVERIFIED);
		UserControler.u = null;
		assertEquals("新用户小李", UserControler.getUser(a).getUsernick());
		assertEquals("新用户小李", UserControler.u.getUsernick());
		assertNull(next(a));
	}
}
