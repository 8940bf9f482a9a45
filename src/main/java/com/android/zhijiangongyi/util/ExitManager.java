/*
 * Keeps one lazily created, process-wide list of activities so that exit() can finish each
 * registered one at once. Only activities passed to addActivity are finished.
 */
package com.android.zhijiangongyi.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ExitManager {
	private static ExitManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private ExitManager() {
	}

	public static synchronized ExitManager getInstance() {
		if (instance == null) {
			instance = new ExitManager();
		}
		return instance;
	}

	public void addActivity(Activity a) {
		if (!activities.contains(a)) {
			activities.add(a);
		}
	}

	public void exit() {
		// Loops over a copy, so changes to the list while finishing cannot break the loop.
		// Activities that are already finishing are skipped.
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
	}
}
