/*
 * Shows a paged list of products from the server in an XListView, filtered by category tabs. Tab
 * clicks set `type` and call reset. Pull-to-refresh and load-more adjust `page`. Those paths, and
 * onResume, all end in getList, whose reply arrives in result. On page 1 result replaces `list`;
 * on later pages it appends to it. It then rebuilds the adapter or notifies it. `type`, `page`,
 * `list` and `adapter` are shared across these calls, and result reads `page` as it stands when
 * the reply arrives.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.ProjectItermIndexAdapter;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.ProductItermBean;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.charity_project)
public class ProjectMoreActivity extends Activity implements XListView.IXListViewListener,
		MyhttpUtil.HttpCallBack {

	@ViewInject(R.id.xListView1)
	private XListView listView;
	@ViewInject(R.id.all)
	private TextView viewAll;
	@ViewInject(R.id.disease)
	private TextView viewDisease;
	@ViewInject(R.id.poverty)
	private TextView viewPoverty;
	@ViewInject(R.id.education)
	private TextView viewEducation;
	@ViewInject(R.id.science)
	private TextView viewScience;
	@ViewInject(R.id.other)
	private TextView viewOther;

	/**
	 * Category code sent as "class". It is 0 for all, 1 education, 2 poverty, 3 disease, 4 science
	 * and 5 other, as set by the tab handlers. It survives onResume, which resets only the page.
	 */
	private int type;
	private ProjectItermIndexAdapter adapter;
	private List<ProductItermBean> list = new ArrayList<>();
	/**
	 * 1-based page number sent as "p"; result treats page 1 as the start of a fresh list and any
	 * higher page as an append.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Because these lines run on every resume, returning to this screen drops any loaded pages
		// and reloads page 1 of the category last chosen.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		page = 1;
		getList();
	}

	@OnClick(R.id.back)
	public void clickBack(View view) {
		finish();
	}

	/**
	 * Starts over at page 1 for the current `type`; each tab handler calls it after changing
	 * `type` and restyling the tabs.
	 */
	public void reset() {
		page = 1;
		list = new ArrayList<>();
		getList();
	}

	@OnClick(R.id.all)
	public void clickAll(View view) {
		type = 0;
		setTextViewStyle(viewAll, true);
		setTextViewStyle(viewOther, false);
		setTextViewStyle(viewEducation, false);
		setTextViewStyle(viewPoverty, false);
		setTextViewStyle(viewDisease, false);
		setTextViewStyle(viewScience, false);
		reset();
	}

	@OnClick(R.id.education)
	public void clickEdcation(View view) {
		type = 1;
		setTextViewStyle(viewAll, false);
		setTextViewStyle(viewOther, false);
		setTextViewStyle(viewEducation, true);
		setTextViewStyle(viewPoverty, false);
		setTextViewStyle(viewDisease, false);
		setTextViewStyle(viewScience, false);
		reset();
	}

	@OnClick(R.id.poverty)
	public void clickPoverty(View view) {
		type = 2;
		setTextViewStyle(viewAll, false);
		setTextViewStyle(viewOther, false);
		setTextViewStyle(viewEducation, false);
		setTextViewStyle(viewPoverty, true);
		setTextViewStyle(viewDisease, false);
		setTextViewStyle(viewScience, false);
		reset();
	}

	@OnClick(R.id.disease)
	public void clickDisease(View view) {
		type = 3;
		setTextViewStyle(viewAll, false);
		setTextViewStyle(viewOther, false);
		setTextViewStyle(viewEducation, false);
		setTextViewStyle(viewPoverty, false);
		setTextViewStyle(viewDisease, true);
		setTextViewStyle(viewScience, false);
		reset();
	}

	@OnClick(R.id.other)
	public void clickOther(View view) {
		// "Other" sends 5 while the science handler below sends 4, so the codes do not follow the
		// order of the handlers in this file.
		type = 5;
		setTextViewStyle(viewAll, false);
		setTextViewStyle(viewOther, true);
		setTextViewStyle(viewEducation, false);
		setTextViewStyle(viewPoverty, false);
		setTextViewStyle(viewDisease, false);
		setTextViewStyle(viewScience, false);
		reset();
	}

	@OnClick(R.id.science)
	public void clickSence(View view) {
		type = 4;
		setTextViewStyle(viewAll, false);
		setTextViewStyle(viewOther, false);
		setTextViewStyle(viewEducation, false);
		setTextViewStyle(viewPoverty, false);
		setTextViewStyle(viewDisease, false);
		setTextViewStyle(viewScience, true);
		reset();
	}

	/**
	 * Selected tabs get the gray drawable and the tab_on style, others a white background and
	 * tab_off. Each click handler calls this for all six tabs with exactly one `true`, so only one
	 * tab looks selected.
	 */
	public void setTextViewStyle(TextView textView, boolean selected) {
		if (selected) {
			textView.setBackgroundResource(R.drawable.gray_bg);
			textView.setTextAppearance(this, R.style.tab_on);
		} else {
			textView.setBackgroundColor(Color.WHITE);
			textView.setTextAppearance(this, R.style.tab_off);
		}
	}

	/**
	 * Both values are sent as strings, e.g. type 3 and page 2 give class "3" and p "2". The reply
	 * comes back through result because this activity is passed as the callback.
	 */
	public void getList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class", type + "");
		params.addBodyParameter("p", page + "");
		MyhttpUtil.getIntance().get(this, params, UrlUtil.product, this, true);
	}

	@Override
	public void onRefresh() {
		page = 1;
		list = new ArrayList<>();
		getList();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, so result sees the new number; e.g. with pages
		// 1 and 2 loaded, page becomes 3 and that reply is appended.
		page++;
		getList();
	}

	@Override
	public void result(String result, String url) {
		// Both indicators are stopped first, so they end whatever Code the reply carries.
		listView.stopLoadMore();
		listView.stopRefresh();
		JSONObject json = JSONObject.parseObject(result);
		int code = json.getIntValue("Code");
		// Code 1 is success. productList is parsed into beans; page 1 takes them as the new list,
		// and later pages add them to the end.
		if (code == 1) {
			if (page == 1) {
				list = JSONArray.parseArray(json.getString("productList"),
						ProductItermBean.class);
			} else {
				list.addAll(JSONArray.parseArray(json.getString("productList"),
						ProductItermBean.class));
			}
		} else {
			// On any other Code, page 1 shows an empty list, while later pages keep what was
			// already loaded.
			if (page == 1) {
				list = new ArrayList<ProductItermBean>();
			}
		}
		// Page 1, or no adapter yet, builds a new adapter around the current list object. Later
		// pages only notify, which shows the appended items as long as the adapter reads the same
		// list that addAll changed.
		if (page == 1 || adapter == null) {
			adapter = new ProjectItermIndexAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
