package com.android.zhijiangongyi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * ViewPager that keeps its scrolling parent (pull-to-refresh, ScrollView) from stealing a
 * horizontal swipe.
 */
public class DecoratorViewPager extends ViewPager {

	private ViewGroup parent;
	private float downX, downY;

	public DecoratorViewPager(Context context) {
		super(context);
	}

	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNestedpParent(ViewGroup parent) {
		this.parent = parent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			disallow(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// a mostly vertical drag is handed back to the parents
			disallow(Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			disallow(false);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void disallow(boolean b) {
		// the request travels up through every ancestor
		ViewParent p = getParent();
		if (p != null) {
			p.requestDisallowInterceptTouchEvent(b);
		}
		if (parent != null && parent != p) {
			parent.requestDisallowInterceptTouchEvent(b);
		}
	}
}
