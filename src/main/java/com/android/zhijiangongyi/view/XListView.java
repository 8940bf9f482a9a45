/*
 * Adds a zero-height header whose height follows the finger while pulling down at the top. A
 * footer tap, a pull up at the end, or a scroll that comes to rest on the footer starts loading.
 * The refreshing and loading flags limit each listener to one call until stopRefresh or
 * stopLoadMore. setPullRefreshEnable and setPullLoadEnable switch each feature off.
 */
package com.android.zhijiangongyi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.util.DisplayUtil;

/**
 * ListView with pull-down refresh (a header that grows while pulling at the top) and a
 * "查看更多" footer that loads more on tap or when the list is scrolled to its end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private TextView header, footer;
	/**
	 * 60dp in pixels: the header height needed to refresh, and double the pull-up distance needed
	 * to load.
	 */
	private int threshold;
	/**
	 * -1 marks that no position has been recorded since the last gesture ended.
	 */
	private float lastY = -1;
	/**
	 * Accumulated upward drag in pixels, counted while the last row is visible.
	 */
	private float pullUp;
	private boolean pullRefresh = true, pullLoad = true;
	private boolean refreshing, loading;
	/**
	 * The previous scroll state, so onScrollStateChanged can detect a scroll that has just
	 * stopped.
	 */
	private int scrollState = SCROLL_STATE_IDLE;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		threshold = DisplayUtil.dip2px(60, context);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.parseColor("#666666"));
		header.setText(R.string.view_pull_to_refresh);
		LinearLayout h = new LinearLayout(context);
		// The header starts at zero height inside a wrapper, so only the header's own height
		// changes; the wrapper row is not selectable.
		h.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(h, null, false);

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setTextColor(Color.parseColor("#666666"));
		footer.setText(R.string.view_xlistview_more);
		footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout f = new LinearLayout(context);
		// The footer is three quarters of the threshold tall, e.g. 45px when the threshold is
		// 60px.
		f.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, threshold * 3 / 4));
		addFooterView(f, null, false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		// Disabling also collapses an open header; enabling shows nothing until the next pull.
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		// GONE hides the footer text, but its empty wrapper row stays in the list.
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		header.setText(R.string.view_pull_to_refresh);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText(R.string.view_xlistview_more);
	}

	private void startLoadMore() {
		// One load at a time: calls made during a load, or while loading is disabled, are ignored
		// until stopLoadMore.
		if (pullLoad && !loading) {
			loading = true;
			footer.setText(R.string.view_loading);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private int headerHeight() {
		return header.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, and requestLayout makes the list remeasure the header.
		header.getLayoutParams().height = Math.max(0, height);
		header.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Counts upward drag only while the last item is visible; any other move resets the
			// count. For example, moves of -20 then -15 give 35.
			pullUp = dy < 0 && getLastVisiblePosition() == getCount() - 1 ? pullUp - dy : 0;
			// Grows the header at half the finger speed while the first item shows, and lets an
			// open header shrink again. Returning true keeps the list from scrolling meanwhile.
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || dy > 0)) {
				setHeaderHeight(Math.round(headerHeight() + dy / 2));
				header.setText(headerHeight() >= threshold ? R.string.view_release_to_refresh
						: R.string.view_pull_to_refresh);
				// Keeps the header row pinned at the top of the list while it is resized.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// For example, a threshold of 60 needs more than 30px of upward drag.
			if (pullUp > threshold / 2) {
				// pulled up at the end of the list
				startLoadMore();
			}
			pullUp = 0;
			if (pullRefresh && !refreshing && headerHeight() > 0) {
				// A header open to the threshold or beyond is pinned at threshold height and
				// triggers a refresh; shorter pulls collapse.
				if (headerHeight() >= threshold) {
					refreshing = true;
					header.setText(R.string.view_refreshing);
					setHeaderHeight(threshold);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		default:
			break;
		}
		// The base ListView still scrolls for moves not consumed above.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// a user scroll through a list longer than the view that comes to rest on the footer
		if (state == SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_IDLE
				&& getFirstVisiblePosition() > 0 && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		// Recorded after the check, so the change from a moving state to idle is seen once per
		// scroll.
		scrollState = state;
	}

	/**
	 * Required by OnScrollListener; the visible positions are read in onScrollStateChanged
	 * instead.
	 */
	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
	}
}
