/*
 * Shared base for the Robolectric screen tests. It keeps one backend server in a static field and
 * resets its store before every test. It offers form posts straight to that server plus helpers
 * that drive activities, views, toasts, dialogs and popups on the paused main looper. login copies
 * a backend login into shared preferences and UserControler.u, and later helpers read that state
 * back. Checks that depend on a network reply go through waitFor, because the app's replies arrive
 * from a background thread and only show up once the main looper runs.
 */
package com.android.zhijiangongyi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.model.User;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Starts the backend replacement once per sandbox, points the app at it and resets it before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Phone numbers that login sends to the backend together with PWD.
	 */
	public static final String VERIFIED = "13800000001", UNVERIFIED = "13800000002", PWD = "123456";
	/**
	 * Static, so the first test starts the server and every later test reuses it; null means it is
	 * not running yet.
	 */
	protected static BackendServer server;

	@Before
	public void startBackend() throws Exception {
		if (server == null) {
			// Port 0 lets the system choose a free port, and baseUrl reports whichever port was
			// picked.
			server = BackendServer.start(0);
			System.setProperty("zhijiangongyi.base", server.baseUrl());
			System.setProperty("zhijiangongyi.payurl", server.baseUrl() + "/pay/unifiedorder");
		}
		// Runs before every test so that rows added or edited by an earlier test do not leak into
		// this one.
		server.reset();
		// Clears the in-memory user, so a test that does not log in sees no user left over from
		// the previous test.
		UserControler.u = new User();
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in through the backend and stores the user as LoginActivity does. */
	protected User login(String phone) throws Exception {
		// The form is not encoded here, which works because phone numbers and PWD are digits only;
		// userInfo comes back as a JSON string that is parsed and also stored as-is.
		JSONObject r = post("login", "way=0&phone=" + phone + "&pwd=" + PWD);
		User u = JSONObject.parseObject(r.getString("userInfo"), User.class);
		// Concatenating with "" stores the numeric id as a String, which is the type userId()
		// casts it back to.
		SharedPreferencesUtils.setParam(app(), "userID", u.getUserid() + "");
		SharedPreferencesUtils.setParam(app(), "user", r.getString("userInfo"));
		SharedPreferencesUtils.setParam(app(), "phone", u.getPhone());
		UserControler.u = u;
		return u;
	}

	protected String userId() {
		return (String) SharedPreferencesUtils.getParam(app(), "userID", "");
	}

	/** A direct call to the backend, to set up or check its state. */
	protected JSONObject post(String name, String form) throws Exception {
		// The endpoint name is wrapped into the path, so post("message", ...) goes to the server's
		// /Json/message/ URL.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/Json/" + name + "/").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes("UTF-8"));
		}
		// HttpURLConnection throws an IOException here on an error status, so a failing call fails
		// the test instead of returning JSON.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return JSONObject.parseObject(b.toString("UTF-8"));
		}
	}

	/**
	 * For callers that put non-ASCII text into a form body.
	 */
	protected static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	protected <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	protected <T extends Activity> T open(Class<T> c, Intent i) {
		// setup runs the lifecycle through resume and makes the activity visible; idle then runs
		// whatever those steps posted.
		ActivityController<T> ctl = Robolectric.buildActivity(c, i).setup();
		idle();
		return ctl.get();
	}

	protected static void idle() {
		// Runs only the main-looper tasks already due; it does not move the looper clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: replies come back from a background thread. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// A real-time deadline of 15 seconds, because the reply is produced on another thread and
		// not by looper time.
		long end = System.nanoTime() + 15_000_000_000L;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			// The condition is tested before the deadline, so a condition that becomes true on the
			// last pass still counts.
			assertTrue("timed out", System.nanoTime() < end);
			// Gives the background thread time to post its reply before the next idle.
			Thread.sleep(20);
		}
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		idle();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The latest toast's text, or null. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The latest alert dialog's message, or null. */
	protected static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown since the last reset.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps a view of the latest popup. */
	protected static void tap(int id) {
		// Looks the view up in the popup's own content, not in the activity's window.
		popup().getContentView().findViewById(id).performClick();
		idle();
	}

	/** The resource a view's background was made from. */
	protected static int bg(View v) {
		// Tests compare this against R.drawable ids to tell which image a view uses.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** A table of the backend's store. */
	protected static JSONArray table(String name) {
		// MeJobsTest adds rows to this array and edits them to change what the backend returns.
		return server.store().data().getJSONArray(name);
	}

	protected Intent next(Activity a) {
		// Each call takes the next recorded intent off the queue, so calling it again returns the
		// following one, or null.
		return shadowOf(a).getNextStartedActivity();
	}
}
