/*
 * Builds the home tab from three requests: the index endpoint (banner slideshow and urgent-project
 * grid), the product endpoint (product list) and the lovecount endpoint (donation counter).
 * Responses are handled in result, which dispatches on the request URL. While the screen is
 * resumed, a Handler reruns the counter request every 60 seconds, and onPause removes it. Pulling
 * down reloads the index and product list; load-more only closes its indicator.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.LinearLayoutItermAdpter;
import com.android.zhijiangongyi.adpter.NumItermAdpter;
import com.android.zhijiangongyi.adpter.ProjectIndexAdapter;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.ProductItermBean;
import com.android.zhijiangongyi.model.SwitchImageBean;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.PullToRefreshLayout;
import com.android.zhijiangongyi.view.SlideShowView;
import com.jingchen.pulltorefresh.pullableview.PullableScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
@ContentView(R.layout.main_index)
public class MainIndexActivity extends Activity implements MyhttpUtil.HttpCallBack, PullToRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.slideShowView1)
	private SlideShowView slid;
	@ViewInject(R.id.scoll)
	private PullableScrollView scoll;
	@ViewInject(R.id.reflash)
	private PullToRefreshLayout refreshLayout;
	/** 轮播数据列表 */
	private List<SwitchImageBean> imageBan = new ArrayList<SwitchImageBean>();
	private ProjectIndexAdapter adapter;
	private NumItermAdpter adapterNum;
	/**
	 * Urgent projects shown in urgentGrid; replaced by each successful index response.
	 */
	private List<ProductItermBean> urgentList = new ArrayList<ProductItermBean>();
	private List<ProductItermBean> productList = new ArrayList<ProductItermBean>();
	@ViewInject(R.id.listview)
	private ListView listView;
	/**
	 * Nothing in this class changes page, so getList always asks for page 1.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// Banner height is half the screen width with integer division: 1080 px or 1081 px wide
		// both give 540 px.
		int height = width / 2 * 1;
		LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(width, height);
		slid.setLayoutParams(ly);
		slid.setNestedpParent(refreshLayout);
		refreshLayout.setOnRefreshListener(this);
	}

	@OnClick(R.id.serch)
	public void clickSearch(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("type", 0);
		startActivity(intent);
	}

	@OnClick(R.id.project_more)
	public void cliclMore(View v) {
		startActivity(new Intent(this, ProjectMoreActivity.class));
	}

	@Override
	public void onResume() {
		super.onResume();
		String zeros = "000000000000";
		// Twelve zeros fill the counter grid until the lovecount response replaces them.
		adapterNum = new NumItermAdpter(this, zeros.toCharArray());
		// countGrid is declared further down but is injected in onCreate, so it is set by the time
		// onResume runs.
		countGrid.setAdapter(adapterNum);
		getIndex(true);
		getLoveCout();
		// Starts the 60-second polling chain. onPause removes it, so each resume starts exactly
		// one chain.
		handler.postDelayed(run, 60000);
		getList();
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(run);
		// This second call already clears every pending callback on this handler, including run.
		handler.removeCallbacksAndMessages(null);
		slid.destoryBitmaps();
	}

	/**
	 * 获取首页数据
	 */
	public void getIndex(boolean isLoading) {
		RequestParams rp = new RequestParams();
		MyhttpUtil.getIntance().get(this, rp, UrlUtil.index, this, isLoading);
	}

	public void getList() {
		RequestParams rp = new RequestParams();
		// Class 0 with the fixed page means this always requests the same first page of products.
		rp.addBodyParameter("class", 0 + "");
		rp.addBodyParameter("p", page + "");
		MyhttpUtil.getIntance().get(this, rp, UrlUtil.product, this, false);
	}

	@ViewInject(R.id.lin)
	private LinearLayout lin;
	@ViewInject(R.id.project_num)
	private TextView proNum;
	@ViewInject(R.id.views)
	private LinearLayout conten;
	/**
	 * Shows the donation counter digits built from the lovecount response.
	 */
	@ViewInject(R.id.gridView1)
	private GridView countGrid;
	/**
	 * Filled with the urgent projects from the index response.
	 */
	@ViewInject(R.id.count)
	private GridView urgentGrid;

	/**
	 * 获取爱心捐助数量
	 */
	public void getLoveCout() {
		RequestParams rp = new RequestParams();
		MyhttpUtil.getIntance().get(this, rp, UrlUtil.lovecount, this, false);
	}

	@Override
	public void result(String result, String url) {
		// Both indicators are closed on every response, whichever request it answers and whether
		// or not it succeeded. So the first reply after a pull ends the refresh animation.
		refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		// Blank replies are ignored. Parse or field errors are caught and printed, leaving the
		// current views as they are.
		if (StringUtil.isNotBlank(result)) {
			try {
				JSONObject json = JSONObject.parseObject(result);
				if (json != null) {
					if (json.getIntValue("Code") == 1) {
						if (UrlUtil.index.equals(url)) {
							// The banner and the urgent grid both come from the "data" object of
							// the index response, and the grid gets a new adapter each time.
							imageBan = JSONArray.parseArray(json.getJSONObject("data").getString("flashList"), SwitchImageBean.class);
							urgentList = JSONArray.parseArray(json.getJSONObject("data").getString("urgentpro"), ProductItermBean.class);
							slid.setListBean(imageBan);
							adapter = new ProjectIndexAdapter(this, urgentList);
							urgentGrid.setAdapter(adapter);
						} else if (UrlUtil.product.equals(url)) {
							productList = new ArrayList<ProductItermBean>();
							// The product list is rebuilt from this response alone, and the label
							// shows its size: 8 items give "8个".
							productList = JSONArray.parseArray(json.getString("productList"), ProductItermBean.class);
							LinearLayoutItermAdpter productAdapter = new LinearLayoutItermAdpter(this, productList, lin);
							productAdapter.setView();
							proNum.setText(productList.size() + "个");
						} else if (UrlUtil.lovecount.equals(url)) {
							String count = json.getString("count");
							// Left-pads the count to 11 digits, so "1234" becomes "00000001234". A
							// count of 11 or more digits is used unchanged.
							while (count.length() < 11) {
								count = "0" + count;
							}
							adapterNum = new NumItermAdpter(this, count.toCharArray());
							countGrid.setAdapter(adapterNum);
						}
					} else {
						// On a Code other than 1, only the counter is reset to twelve zeros;
						// failed index or product responses leave their views unchanged.
						if (UrlUtil.lovecount.equals(url)) {
							String zeros = "000000000000";
							adapterNum = new NumItermAdpter(this, zeros.toCharArray());
							countGrid.setAdapter(adapterNum);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created during construction on the thread that builds the activity, so run executes on that
	 * thread's looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Reschedules itself after each run, so the counter is fetched every 60 seconds until onPause
	 * removes the callbacks.
	 */
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			getLoveCout();
			handler.postDelayed(run, 60000);
		}
	};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Passes false as the flag onResume passes as true.
		getIndex(false);
		getList();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// No further pages are loaded; the indicator is simply closed at once.
		refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}
}
