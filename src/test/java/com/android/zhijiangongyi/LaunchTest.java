package com.android.zhijiangongyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.zhijiangongyi.ui.LoginActivity;
import com.android.zhijiangongyi.ui.ViewPageActivity;
import com.android.zhijiangongyi.ui.WelcomActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

	private String afterSplash() {
		WelcomActivity w = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		return next(w).getComponent().getClassName();
	}

	@Test
	public void firstLaunchOpensTheGuideLaterOnesTheLogin() {
		assertEquals(ViewPageActivity.class.getName(), afterSplash());
		assertEquals(LoginActivity.class.getName(), afterSplash());
	}

	@Test
	public void everyScreenOpensWithItsLayout() throws Exception {
		login(VERIFIED);
		File dir = new File("src/main/java/com/android/zhijiangongyi/ui");
		for (String f : dir.list()) {
			String name = f.replace(".java", "");
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("com.android.zhijiangongyi.ui." + name);
			Activity a = open(c, new Intent(app(), c));
			ViewGroup content = a.findViewById(android.R.id.content);
			assertNotNull(name, content.getChildAt(0));
		}
	}
}
