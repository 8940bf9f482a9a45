// Stand-in for the xUtils library (not served by any registry): only the members this app calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.function.IntFunction;

public class ViewUtils {
	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); own(c); c = c.getSuperclass()) {
			ContentView cv = c.getAnnotation(ContentView.class);
			if (cv != null) {
				activity.setContentView(cv.value());
				break;
			}
		}
		inject(activity, activity::findViewById);
	}

	public static void inject(Object holder, View view) {
		inject(holder, view::findViewById);
	}

	private static boolean own(Class<?> c) {
		return c != null && c != Activity.class && c != Object.class && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java.");
	}

	private static void inject(final Object target, IntFunction<View> finder) {
		Set<Integer> boundIds = new HashSet<Integer>();
		Set<String> seenMethods = new HashSet<String>();
		for (Class<?> c = target.getClass(); own(c); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View v = finder.apply(vi.value());
				if (v != null && !f.getType().isInstance(v)) {
					throw new IllegalStateException("@ViewInject " + c.getName() + "." + f.getName() + ": view "
							+ v.getClass().getName() + " is not a " + f.getType().getName());
				}
				try {
					f.setAccessible(true);
					f.set(target, v);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				if (oc == null || !seenMethods.add(m.getName())) {
					continue;
				}
				m.setAccessible(true);
				View.OnClickListener l = new View.OnClickListener() {
					public void onClick(View v) {
						try {
							if (m.getParameterTypes().length == 0) {
								m.invoke(target);
							} else {
								m.invoke(target, v);
							}
						} catch (InvocationTargetException e) {
							Throwable t = e.getCause();
							if (t instanceof RuntimeException) {
								throw (RuntimeException) t;
							}
							if (t instanceof Error) {
								throw (Error) t;
							}
							throw new RuntimeException(t);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
				};
				for (int id : oc.value()) {
					View v = finder.apply(id);
					if (v != null && boundIds.add(id)) {
						v.setOnClickListener(l);
					}
				}
			}
		}
	}
}
