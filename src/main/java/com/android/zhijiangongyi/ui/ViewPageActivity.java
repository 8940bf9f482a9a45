/*
 * Runs the start-up guide: three full-screen drawables in a ViewPager, with a row of dots below
 * showing the current page. The page-change listener highlights the matching dot, and on the last
 * page it hides the dots and shows the enter button. The button reads the saved "user" JSON: if it
 * is absent it opens LoginActivity, and if it is present it loads it into UserControler.u and
 * opens MainActivity. In both cases the guide then finishes.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.model.User;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.util.DisplayUtil;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 用户启动的引导页面
 *
 */
@ContentView(R.layout.view_page)
public class ViewPageActivity extends Activity{
	//左右切换的viewPager
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;
	//view的集合
	private List<View> pageViews = new ArrayList<View>();
	//图片id的数组
	private int[] list={R.drawable.y1,R.drawable.y2,R.drawable.y3};
	//底部圆形点点对象的集合
	private ImageView[] img = null;
	//底部圆形集点点的viewGroup
	@ViewInject(R.id.viewGroup)
	LinearLayout layout;
	//立即进入按钮
	@ViewInject(R.id.come_in)
	Button enterButton;
	//当前view的位置
	int current=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
		// One dot per drawable, so dot index i always matches page i.
		img = new ImageView[list.length];
		layout=(LinearLayout)findViewById(R.id.viewGroup);
		//效果图的个数
		for(int i=0; i<list.length;i++){
			img[i] = new ImageView(this);
			// The first dot starts highlighted to match page 0, which the pager shows first.
			if (i == 0) {
				img[i].setBackgroundResource(R.drawable.image_border);
			}else{
				img[i].setBackgroundResource(R.drawable.image_border_white);
			}
			//图片宽度 
			int w=DisplayUtil.dip2px(10, this);
			//设置layoutParams
			LinearLayout.LayoutParams params=new LinearLayout.
					LayoutParams(w,w);
			params.leftMargin = 4;//设置小圆点左右之间的间隔
			params.rightMargin = 4;
			img[i].setPadding(0, 0, 20, 0);
			layout.addView(img[i], params);
		}
		
		// Pages are plain ImageViews created once and kept in pageViews for the adapter to reuse.
		for(int i=0; i<list.length;i++){
			ImageView v=new ImageView(this);
			v.setBackgroundResource(list[i]);
			pageViews.add(v);
		}
		//点击进入按钮
		enterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String u= (String) SharedPreferencesUtils.getParam
						(getApplicationContext(), "user", "");
				// getParam returns the "" default when no user has been saved, and that case goes
				// to login.
				if("".equals(u)){
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				}else{
					UserControler.u=JSONObject.parseObject(u, User.class);
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
				}
				// Finishing keeps Back from returning to the guide.
				finish();
			}
		});
		viewpager.setAdapter(new ViewPagerAdapter(pageViews));
		//页面切换时更新底部圆点
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				current=pos;
				for(int i=0;i<img.length;i++){
					if (i == pos) {
						img[i].setBackgroundResource(R.drawable.image_border);
					}else{
						img[i].setBackgroundResource(R.drawable.image_border_white);
					}
				}
				// With three drawables the last index is 2; only there is the button shown in
				// place of the dots.
				if(pos==list.length-1){
					//最后一页时，隐藏底部圆点
					layout.setVisibility(View.GONE);
					//显示按钮
					enterButton.setVisibility(View.VISIBLE);
				}else{
					layout.setVisibility(View.VISIBLE);
					enterButton.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			/**
			 * 滑屏的时候不作处理
			 */
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		
	}
	/**
	 * 
	 * @category  viewPager 的适配器
	 *
	 */
	class ViewPagerAdapter extends PagerAdapter{
		/**
		 * Holds the same pageViews list, so each page is one fixed View instance.
		 */
		private List<View> list=null;
		public ViewPagerAdapter(List<View> list){
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are their own keys, since instantiateItem returns the View itself.
			return view==object;
		}
		/**
		 * 添加数据的地方
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The stored View is added again each time; destroyItem removes it first, so one View
			// never has two parents.
			container.addView(list.get(position));
			return list.get(position);
		}
		/**
		 * 删除
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}
		
	}
	
}
