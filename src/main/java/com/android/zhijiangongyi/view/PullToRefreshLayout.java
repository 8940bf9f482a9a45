/*
 * Moves every child together by one shared vertical offset applied as translation, with the header
 * and footer parked one bar height above and below. Three states drive it. In INIT, touch moves
 * change the offset. On release the offset either settles back to zero, or is pinned at ±barHeight
 * while the listener is called. The caller's refreshFinish or loadmoreFinish then returns the
 * layout to INIT. While the layout is displaced, children receive only cancelled events.
 */
package com.android.zhijiangongyi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.util.DisplayUtil;
import com.jingchen.pulltorefresh.pullableview.Pullable;

/**
 * Pull-to-refresh container. The content (the first Pullable among the children) moves with the
 * finger at half speed; released past the header height while pulling down it refreshes, while
 * pulling up it loads more. Header and footer are added in code.
 */
public class PullToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout l);

		void onLoadMore(PullToRefreshLayout l);
	}

	/**
	 * Result codes that callers pass to refreshFinish and loadmoreFinish; both codes reset the
	 * layout alike.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * INIT accepts pulls; the other two states freeze the offset until the matching finish call.
	 */
	private static final int INIT = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;

	private OnRefreshListener listener;
	private TextView header, footer;
	/**
	 * The 60dp bar height in pixels, which is also the pull distance needed to trigger an action.
	 */
	private int barHeight;
	private int state = INIT;
	private float lastY;
	/**
	 * Current translation of the content: positive values show the header, negative values show
	 * the footer.
	 */
	private float offset;
	/**
	 * Set by a nested child through requestDisallowInterceptTouchEvent, and cleared on each
	 * ACTION_DOWN; while it is true, moves leave the offset alone.
	 */
	private boolean disallow;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		barHeight = DisplayUtil.dip2px(60, context);
		header = bar(R.string.view_pull_to_refresh, Gravity.TOP);
		footer = bar(R.string.view_pullup_to_load, Gravity.BOTTOM);
		addView(header);
		addView(footer);
		// Puts the bars just outside the visible area: the header at -barHeight and the footer at
		// +barHeight.
		setOffset(0);
	}

	private TextView bar(int text, int gravity) {
		TextView t = new TextView(getContext());
		t.setText(text);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(Color.parseColor("#666666"));
		t.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, gravity));
		return t;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing unless a refresh is in progress, so a late or repeated call has no effect.
	 */
	public void refreshFinish(int result) {
		if (state == REFRESHING) {
			reset();
		}
	}

	public void loadmoreFinish(int result) {
		if (state == LOADING) {
			reset();
		}
	}

	private void reset() {
		state = INIT;
		header.setText(R.string.view_pull_to_refresh);
		footer.setText(R.string.view_pullup_to_load);
		setOffset(0);
	}

	private void setOffset(float y) {
		offset = y;
		// Every child, including ones added after construction, gets the same y. For example, y=30
		// puts the header at 30-barHeight, so its bottom 30 pixels show.
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c == header) {
				c.setTranslationY(y - barHeight);
			} else if (c == footer) {
				c.setTranslationY(y + barHeight);
			} else {
				c.setTranslationY(y);
			}
		}
	}

	/**
	 * Searches the non-bar children depth-first for the first view that implements Pullable;
	 * returns null when there is none.
	 */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c != header && c != footer) {
				View p = findPullable(c);
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	private static View findPullable(View v) {
		if (v instanceof Pullable) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View p = findPullable(g.getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	private boolean canPullDown() {
		View c = content();
		// With no Pullable content, pulling is allowed in both directions.
		return c == null || ((Pullable) c).canPullDown();
	}

	private boolean canPullUp() {
		View c = content();
		return c == null || ((Pullable) c).canPullUp();
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean b) {
		// a nested pager asking for its horizontal swipe
		disallow = b;
		super.requestDisallowInterceptTouchEvent(b);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			disallow = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Uses half the finger movement, e.g. a 40px drag moves the content 20px. lastY is
			// updated even for ignored moves, so a later pull starts from the current point.
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			if (state != INIT || disallow) {
				break;
			}
			// Either continues a pull that already shows the header, or starts one only when
			// moving down with the content at its top. Math.max stops the offset from crossing
			// zero into a pull-up.
			if (offset > 0 || (offset == 0 && dy > 0 && canPullDown())) {
				setOffset(Math.max(0, offset + dy));
				header.setText(offset >= barHeight ? R.string.view_release_to_refresh
						: R.string.view_pull_to_refresh);
			} else if (offset < 0 || (offset == 0 && dy < 0 && canPullUp())) {
				// The mirror case for pulling up at the content's end; Math.min keeps the offset
				// at or below zero.
				setOffset(Math.min(0, offset + dy));
				footer.setText(offset <= -barHeight ? R.string.view_release_to_load
						: R.string.view_pullup_to_load);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a displaced layout in INIT is released, and the gesture's end reaches children
			// as a cancel, so no click fires.
			if (state == INIT && offset != 0) {
				release();
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		default:
			break;
		}
		// Checked after the switch, so the move that first displaces the content already reaches
		// children as a cancel.
		if (state == INIT && offset != 0) {
			// while pulled the children do not scroll or click
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		// Returning true keeps this layout receiving the rest of the gesture even when no child
		// handles it.
		super.dispatchTouchEvent(ev);
		return true;
	}

	private void release() {
		// For example, with barHeight 60, an offset of 70 pins the header fully open and
		// refreshes; any offset between -60 and 60 springs back to 0.
		if (offset >= barHeight) {
			state = REFRESHING;
			header.setText(R.string.view_refreshing);
			setOffset(barHeight);
			if (listener != null) {
				listener.onRefresh(this);
			}
		} else if (offset <= -barHeight) {
			state = LOADING;
			footer.setText(R.string.view_loading);
			setOffset(-barHeight);
			if (listener != null) {
				listener.onLoadMore(this);
			}
		} else {
			setOffset(0);
		}
	}
}
