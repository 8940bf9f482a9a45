/*
 * Builds an image pager with a row of indicator dots from a JSON reply. setListBean drops the old
 * pages, creates one rounded page and one dot per entry, installs a fresh adapter over a copy of
 * the page list, and highlights the first dot. Page changes then move the highlight. A tap stores
 * the entry id in preferences under "activeID" before starting the matching detail activity with
 * state -1.
 */
package com.android.zhijiangongyi.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.ui.ActivetInfoActivity;
import com.android.zhijiangongyi.ui.LoveInfoActivity;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.DisplayUtil;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of the map tab, filled from the "flashList" of the active/ reply. A page tap opens the
 * love message (activeClass 1) or the activity (2) behind it.
 */
public class GoodMapSlideShowView extends FrameLayout {

	private Context context;
	/**
	 * Given this layout as its nested parent, so its disallow-intercept requests reach this view
	 * as well as the pager's direct parent.
	 */
	private DecoratorViewPager viewPager;
	private LinearLayout dotLayout;
	/**
	 * The current page views, which destoryBitmaps clears.
	 */
	private List<ImageView> imageViewsList = new ArrayList<ImageView>();
	/**
	 * One dot per real entry; empty while the placeholder page is shown.
	 */
	private List<View> dotViewsList = new ArrayList<View>();

	public GoodMapSlideShowView(Context context) {
		this(context, null);
	}

	public GoodMapSlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GoodMapSlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (DecoratorViewPager) findViewById(R.id.viewPager);
		viewPager.setNestedpParent(this);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// Keeps the highlighted dot in step with the selected page index.
				selectDot(pos);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Rebuilds pages and dots from reply.flashList; an empty list shows one placeholder page.
	 */
	public void setListBean(JSONObject reply) {
		// Old pages lose their drawables and are dropped before new ones are made, so repeated
		// calls do not grow the list.
		destoryBitmaps();
		dotLayout.removeAllViews();
		dotViewsList.clear();
		// A null reply or a missing key gives null and takes the placeholder branch.
		JSONArray flash = reply == null ? null : reply.getJSONArray("flashList");
		if (flash == null || flash.size() == 0) {
			// The placeholder page has no dot and no click handler, so the selectDot(0) call below
			// colours nothing.
			SquareImageViewConer2 imageView = new SquareImageViewConer2(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			imageView.setBackgroundResource(R.drawable.default1);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViewsList.add(imageView);
		} else {
			// Dot size is 8dp converted to pixels; the 4-pixel margins below are raw pixels, not
			// dp.
			int w = DisplayUtil.dip2px(8, context);
			for (int i = 0; i < flash.size(); i++) {
				JSONObject o = flash.getJSONObject(i);
				SquareImageViewConer2 imageView = new SquareImageViewConer2(context);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				Common.displayImage(imageView, context, o.getString("flashImg"));
				// getIntValue gives 0 for a missing activeClass, which opens the love page just
				// like any value other than 2.
				imageView.setOnClickListener(new MyClick(o.getString("activeid"), o.getIntValue("activeClass")));
				imageViewsList.add(imageView);

				ImageView dotView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
				params.leftMargin = 4;
				params.rightMargin = 4;
				dotLayout.addView(dotView, params);
				dotViewsList.add(dotView);
			}
		}
		// The adapter gets its own copy, so clearing imageViewsList later does not change the
		// count this adapter reports.
		viewPager.setAdapter(new MyPagerAdapter(new ArrayList<ImageView>(imageViewsList)));
		// Each rebuild returns to the first page and its dot.
		viewPager.setCurrentItem(0);
		selectDot(0);
	}

	private void selectDot(int pos) {
		for (int i = 0; i < dotViewsList.size(); i++) {
			// The selected dot uses image_border and the others image_border_white; a position
			// beyond the dot list highlights none.
			dotViewsList.get(i).setBackgroundResource(i == pos ? R.drawable.image_border
					: R.drawable.image_border_white);
		}
	}

	/**
	 * Drops the page images; the next setListBean builds new pages.
	 */
	public void destoryBitmaps() {
		for (int i = 0; i < imageViewsList.size(); i++) {
			imageViewsList.get(i).setImageDrawable(null);
		}
		imageViewsList.clear();
	}

	/**
	 * Captures one entry's id and class when the page is built.
	 */
	private class MyClick implements OnClickListener {

		private String id;
		private int activeClass;

		public MyClick(String id, int activeClass) {
			this.id = id;
			this.activeClass = activeClass;
		}

		@Override
		public void onClick(View v) {
			// The id is passed through preferences, not the intent, so the started screen must
			// read "activeID" from there.
			SharedPreferencesUtils.setParam(context, "activeID", id);
			Intent i = new Intent(context, activeClass == 2 ? ActivetInfoActivity.class
					: LoveInfoActivity.class);
			i.putExtra("state", -1);
			context.startActivity(i);
		}
	}

	/**
	 * Fixed-list adapter: each page view is added to the pager when instantiated and removed when
	 * destroyed, and the view itself serves as the page key.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<ImageView> viewsList;

		public MyPagerAdapter(List<ImageView> viewsList) {
			this.viewsList = viewsList;
		}

		@Override
		public int getCount() {
			return viewsList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = viewsList.get(position);
			// The same view object is attached each time its page is instantiated.
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
