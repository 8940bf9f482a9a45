/*
 * Checks start-up and layouts. It covers where the splash screen leads on a first and on a later
 * launch, and whether every activity source file in the ui folder opens with a content view. It
 * also checks that the main tabs, the login buttons and the project screen's play and payment
 * buttons each show a caption next to their image.
 */
package com.android.zhijiangongyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.zhijiangongyi.ui.LoginActivity;
import com.android.zhijiangongyi.ui.MainActivity;
import com.android.zhijiangongyi.ui.ProjectInfoActivity;
import com.android.zhijiangongyi.ui.ViewPageActivity;
import com.android.zhijiangongyi.ui.WelcomActivity;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	/**
	 * Builds a fresh splash activity and runs the paused main looper 3000 ms ahead, so its delayed
	 * tasks due within that time run; returns the class of the activity it started.
	 */
	private String afterSplash() {
		WelcomActivity w = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		return next(w).getComponent().getClassName();
	}

	@Test
	public void firstLaunchOpensTheGuideLaterOnesTheLogin() {
		// Both calls run inside one test and share its stored state, so the second splash sees
		// what the first launch left behind and leads somewhere else.
		assertEquals(ViewPageActivity.class.getName(), afterSplash());
		assertEquals(LoginActivity.class.getName(), afterSplash());
	}

	@Test
	public void everyScreenOpensWithItsLayout() throws Exception {
		login(VERIFIED);
		// A relative path, resolved from the working directory, so the test expects to run from
		// the module root.
		File dir = new File("src/main/java/com/android/zhijiangongyi/ui");
		for (String f : dir.list()) {
			String name = f.replace(".java", "");
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("com.android.zhijiangongyi.ui." + name);
			Activity a = open(c, new Intent(app(), c));
			ViewGroup content = a.findViewById(android.R.id.content);
			// The first child of the content frame is the layout the activity set; the file name
			// becomes the failure message.
			assertNotNull(name, content.getChildAt(0));
		}
	}

	/** The image-only button shows, and its word shows beside it. */
	private static void worded(View root, int id, String word) {
		View button = root.findViewById(id);
		// isShown is true only if the view and all of its ancestors are visible.
		assertTrue(word, button.isShown());
		ViewGroup p = (ViewGroup) button.getParent();
		// Only the button's siblings under the same parent are searched, and only an exact, shown
		// text match counts.
		for (int i = 0; i < p.getChildCount(); i++) {
			View v = p.getChildAt(i);
			if (v instanceof TextView && word.equals(((TextView) v).getText().toString()) && v.isShown()) return;
		}
		throw new AssertionError(word + " not shown");
	}

	@Test
	public void imageButtonsShowTheirWord() throws Exception {
		login(VERIFIED);
		MainActivity m = open(MainActivity.class);
		// Buttons and expected words are paired by index.
		int[] tabs = {R.id.btn1, R.id.btn4, R.id.view1, R.id.btn2, R.id.btn3};
		String[] words = {"首页", "活动", "发布", "商城", "我的"};
		for (int i = 0; i < tabs.length; i++) worded(m.getWindow().getDecorView(), tabs[i], words[i]);
		LoginActivity l = open(LoginActivity.class);
		worded(l.getWindow().getDecorView(), R.id.view_qq, "QQ登录");
		worded(l.getWindow().getDecorView(), R.id.view_chat, "微信登录");
		worded(l.getWindow().getDecorView(), R.id.view_sina, "微博登录");
		// The project screen is given its project only through this preference, so it is set
		// before the screen opens.
		SharedPreferencesUtils.setParam(app(), "projectID", "1");
		ProjectInfoActivity p = open(ProjectInfoActivity.class);
		worded(p.getWindow().getDecorView(), R.id.videoPlay, "播放");
		// The signup tap opens a popup, and the payment buttons are looked up in its content.
		click(p, R.id.signup);
		worded(popup().getContentView(), R.id.pay_apliy, "支付宝");
		worded(popup().getContentView(), R.id.pay_chat, "微信支付");
	}
}
