/*
 * Shows the signed-in user's donation records in a pull-to-refresh XListView. Each resume, refresh
 * and load-more calls getList, which fetches UrlUtil.offer for the stored userID through
 * MyhttpUtil. result parses the offerList array into Donation objects and installs a new adapter
 * built from them.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.DonationItermAdpter;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.Donation;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.donation_list)
public class DonationListActivity extends Activity implements XListView.IXListViewListener, MyhttpUtil.HttpCallBack {

	@ViewInject(R.id.xListView1)
	private XListView listView;
	private DonationItermAdpter adaper;
	private List<Donation> list = new ArrayList<Donation>();
	/**
	 * Reset to 1 by onRefresh and incremented by onLoadMore.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Listener and pull modes are set on each resume before fetching, so they are in place
		// when the response arrives.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Fetches on every resume, so coming back from another screen reloads the records.
		getList();
	}
	@OnClick(R.id.back)
	public void clickBack(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	public void onRefresh() {
		page = 1;
		getList();
	}

	@Override
	public void onLoadMore() {
		page ++;
		getList();
	}
	public void getList(){
		String id = (String) SharedPreferencesUtils.getParam(DonationListActivity.this, "userID", "");
		// With no stored user ID no request is sent and result is not called.
		if(StringUtil.isBlank(id))
			return ;
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", id);
		MyhttpUtil.getIntance().get(this, params, UrlUtil.offer, this, true);
	}
	@Override
	public void result(String response, String url) {
		LG.d(DonationListActivity.class, response);
		// Both stop calls run before parsing, so the header and footer indicators end whatever the
		// Code is.
		listView.stopLoadMore();
		listView.stopRefresh();
		JSONObject json = JSONObject.parseObject(response);
		if(json.getIntValue("Code") == 1){
			// The list and adapter are replaced wholesale, so the view shows only the entries of
			// the latest response.
			list = JSONArray.parseArray(json.getString("offerList"), Donation.class);
			adaper = new DonationItermAdpter(DonationListActivity.this, list);
			
			listView.setAdapter(adaper);
		}else{
			// Any Code other than 1 is reported to the user as an empty record.
			Common.showToast(this, "您的捐款记录为空!", false);
		}
	}
}
