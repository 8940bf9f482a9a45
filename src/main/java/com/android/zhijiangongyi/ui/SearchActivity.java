/*
 * Searches either charity projects or messages and activities, chosen by the Intent extra "type",
 * and shows the results in a paged pull list. A new search from the Enter or search key, a
 * clear_text click, or a pull-to-refresh sets page to 1. Load-more increments page. Each of these
 * calls getList(). getList() picks the URL and parameter name from type and sends the request, and
 * MyhttpUtil returns the body to result(). result() tells the two kinds of reply apart by URL.
 * Page 1 replaces the stored list and builds a new adapter; later pages append to the list and
 * refresh the existing adapter.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.ActivetItermAdapter;
import com.android.zhijiangongyi.adpter.ProjectItermIndexAdapter;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.ActiveItermBean;
import com.android.zhijiangongyi.model.ProductItermBean;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.DvAppUtil;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.search_project)
public class SearchActivity extends Activity implements MyhttpUtil.HttpCallBack,XListView.IXListViewListener{
	@ViewInject(R.id.title)
	private EditText title;
	@ViewInject(R.id.xListView1)
	private XListView listview;
	/**
	 * One-based page number sent as "p". result() reads it to decide between replacing and
	 * appending, so it must not change while a request is in flight.
	 */
	private int page=1;
	private List<ProductItermBean> list = new ArrayList<ProductItermBean>();
	private List<ActiveItermBean> active = new ArrayList<ActiveItermBean>();
	private ProjectItermIndexAdapter adapters;
	private ActivetItermAdapter adapterA;
	private String keyword;
	/**
	 * 0 selects project search; any other value selects message and activity search.
	 */
	private int type;
	@ViewInject(R.id.none)
	private RelativeLayout viewNone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
		Common.checkEditorText(title);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Focuses the search box and asks for the keyboard on every resume.
		title.setFocusable(true);
		title.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);  
		inputMethodManager.showSoftInput(title, InputMethodManager.SHOW_IMPLICIT); 
		DvAppUtil.showSoftInput(this);
		JPushInterface.onResume(this);
		// The list options, the listener and the key handler are set again on each resume,
		// replacing the previous ones.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		// Defaults to 0, project search, when the Intent has no "type" extra.
		type=getIntent().getIntExtra("type", 0);
		if (type == 0) {
			title.setHint("请输入慈善项目名称");
		}else{
			title.setHint("请输入消息或活动的名称");
		}
		title.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag=false;
				// Both key-down and key-up of Enter or search are consumed, but only key-down
				// starts a search, so one press sends one request.
				if (keyCode == KeyEvent.KEYCODE_ENTER||keyCode == KeyEvent.KEYCODE_SEARCH) {
					flag=true;
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						return flag;
					}
					keyword=title.getText().toString();
					page=1;
					getList();
				}
				return flag;
			}
		});
	}

	@OnClick(R.id.left_ly)
	public void clickBack(View v){
		finish();
	}

	@OnClick(R.id.clear_text)
	public void clickSearch(View v){
		keyword=title.getText().toString();
		page=1;
		getList();
	}

	public void getList() {
		String url=UrlUtil.productSearch;
		RequestParams params = new RequestParams();
		// Activity search sends the keyword as "activeName"; project search sends it as
		// "productTitle".
		if (type != 0) {
			url=UrlUtil.activeSearch;
			params.addBodyParameter("activeName", keyword);
		}else{
			params.addBodyParameter("productTitle", keyword);
		}
		// Sent as text; for example, page 3 becomes "3".
		params.addBodyParameter("p", page+"");
		// The reply comes back through result(result, url) on this activity.
		MyhttpUtil.getIntance().get(this, params,url, this, true);
	}

	@Override
	public void result(String result,String url) {
		// Both indicators are stopped because either a refresh or a load-more may have started
		// this request.
		listview.stopLoadMore();
		listview.stopRefresh();
		LG.d(LoginActivity.class, result);
		JSONObject json=JSONObject.parseObject(result);
		int code=json.getIntValue("Code");
		if (code == 1) {
			if (url.equals(UrlUtil.productSearch)) {
				// Page 1 replaces the list, and later pages append to it. For example, after
				// onLoadMore moves page to 2, the new products are added after the first page's
				// items.
				if (page == 1 ) {
					list=JSONArray.parseArray(json.getString("productList"),ProductItermBean.class);
				}else{
					list.addAll(JSONArray.parseArray(json.getString("productList"),ProductItermBean.class));
				}
				if (list == null || list.size() == 0) {//没有搜到相关的项目
					viewNone.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}else{
					viewNone.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					// A new adapter is built for page 1, or when none exists yet. Otherwise the
					// list was extended in place, so notifying the current adapter is enough.
					if (page == 1 || adapters == null) {
						adapters=new ProjectItermIndexAdapter(this, list);
						listview.setAdapter(adapters);
					} else {
						adapters.notifyDataSetChanged();
					}
				}
			}else if(url.equals(UrlUtil.activeSearch)){
				if (page == 1 ) {
					active=JSONArray.parseArray(json.getString("activeList"),ActiveItermBean.class);
				}else{
					active.addAll(JSONArray.parseArray(json.getString("activeList"),ActiveItermBean.class));
				}
				if (active == null || active.size() == 0) {
					viewNone.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}else{
					viewNone.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					if (page == 1 || adapterA == null) {
						adapterA=new ActivetItermAdapter(this, active, -1);
						listview.setAdapter(adapterA);
					} else {
						adapterA.notifyDataSetChanged();
					}
				}
			}
		}else{
			// Any code other than 1 hides the list, shows the empty view and shows a hint,
			// whatever page was asked for.
			viewNone.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			Common.showHintDialog(this, "没有查到相关数据！");
		}
		
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		getList();
	}
	@Override
	public void onLoadMore() {
		// The page is incremented before the request, so result() sees a value above 1 and
		// appends.
		page++;
		getList();
	}

}
