package com.android.zhijiangongyi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.zhijiangongyi.ui.MainActivity;
import com.android.zhijiangongyi.ui.WelcomActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start (README): the app from its launcher against the backend replacement, printing each screen it reaches. */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("backend replacement at " + server.baseUrl());
		Activity a = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		show(a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		a = follow(a);
		ViewPager pager = a.findViewById(R.id.viewpager);
		pager.setCurrentItem(2);
		idle();
		show(a);
		click(a, R.id.come_in);
		a = follow(a);
		type(a, R.id.phone, VERIFIED);
		type(a, R.id.pwd, PWD);
		click(a, R.id.login);
		final Activity login = a;
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = (MainActivity) follow(a);
		for (int tab : new int[] {R.id.rel1, R.id.rel2, R.id.rel4, R.id.rel5}) {
			main.findViewById(tab).performClick();
			final Activity t = main.getLocalActivityManager().getCurrentActivity();
			waitFor(() -> texts(t.getWindow().getDecorView()).contains("爱心小王") || texts(t.getWindow().getDecorView()).contains("项目"));
			Thread.sleep(500);
			idle();
			show(t);
			Thread.sleep(2100);
		}
		assertEquals(MainActivity.class, main.getClass());
	}

	private Activity follow(Activity from) {
		Intent i = next(from);
		Activity a = open(activity(i), i);
		show(a);
		return a;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activity(Intent i) {
		try {
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView()));
	}

	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}
}
