package com.android.zhijiangongyi;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's TabActivity shadow hands out an empty TabHost and its host cannot start tab activities; these
 * shadows give the layout's TabHost and run each tab's activity in Robolectric, as Android does on a device.
 */
@Implements(TabActivity.class)
public class TabHostShadow extends ShadowActivityGroup {
	@RealObject
	private TabActivity real;

	@Implementation
	protected TabHost getTabHost() {
		return (TabHost) real.findViewById(android.R.id.tabhost);
	}

	/** Lets the real TabHost run, so that each tab's content comes from its activity. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class Tabs {
		private final Map<String, Activity> started = new HashMap<>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			current = started.get(id);
			if (current == null) {
				current = Robolectric.buildActivity(activity(intent), intent).create().start().postCreate(null).resume().get();
				started.put(id, current);
			} else {
				current.onWindowFocusChanged(true);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.get(id);
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Activity> activity(Intent i) {
			try {
				return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
