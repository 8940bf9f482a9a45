/*
 * Shows the tracking details of one order, whose id is read from the shared preference orderid.
 * Each time the screen resumes, it issues a GET to the logistics endpoint. result() then fills the
 * waybill number, goods image, carrier, shipping state and order state. It also hands the data
 * array of tracking entries to LogisticsItemAdpter to populate the list. When the reply's message
 * is not ok, only the image and the order state are shown.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.LogisticsItemAdpter;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.logistics_index)
public class LogisticsIndexActivity extends Activity implements MyhttpUtil.HttpCallBack{

	@ViewInject(R.id.listview)
	private ListView viewList;
	@ViewInject(R.id.pro_img)
	private ImageView viewImage;
	
	@ViewInject(R.id.pro_name)
	private TextView viewName;
	
	@ViewInject(R.id.pro_number)
	private TextView viewNumber;
	@ViewInject(R.id.src)
	private TextView viewSrc;
	@ViewInject(R.id.state)
	private TextView viewState;
	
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
		// Reloading in onResume refreshes the tracking every time the user returns to this screen.
		getInfo();
	}
	
	@OnClick(R.id.backRly)
	public void clickBack(View v){
		finish();
	}
	public void getInfo(){
		String id=(String)SharedPreferencesUtils.getParam(this, "orderid","");
		// Without a stored order id no request is made, and the views keep their layout defaults.
		if(!StringUtil.isBlank(id)){
			RequestParams params=new RequestParams();
			params.addBodyParameter("orderid", id+"");
			MyhttpUtil.getIntance().get(this, params, UrlUtil.logistics,this, true);
		}
	}
	@Override
	public void result(String result, String url) {
		LG.d(LogisticsIndexActivity.class, result);
		JSONObject j=JSONObject.parseObject(result);
		String message=j.getString("message");
		if("ok".equals(message)){
			viewNumber.setText("运单号:"+j.getString("nu"));
			Common.displayImage(viewImage, this, j.getString("goodsImg"));
			viewSrc.setText("信息来源:"+j.getString("company"));
			// Maps state 0 to 3 to a label shown in viewName; any other value leaves its previous
			// text.
			int state=j.getIntValue("state");
			switch (state) {
			case 0:
				viewName.setText("在途中");
				break;
			case 1:
				viewName.setText("已揽收");
				break;
			case 2:
				viewName.setText("疑难");
				break;
			case 3:
				viewName.setText("已签收");
				break;
			default:
				break;
			}
			JSONArray json=j.getJSONArray("data");
			
			LogisticsItemAdpter dapter=new LogisticsItemAdpter(this, json);
			viewList.setAdapter(dapter);
			int orderState=j.getIntValue("orderstate");
			// orderstate 1 shows unprocessed; every other value, including a missing field that
			// getIntValue reads as 0, shows processed.
			if(orderState==1){
				viewState.setText("未处理");
			}else{
				viewState.setText("已处理");
			}
		}else{
			// Failure replies still carry the goods image and order state, so those two are shown
			// while the tracking fields stay unchanged.
			Common.displayImage(viewImage, this, j.getString("goodsImg"));
			int orderState=j.getIntValue("orderstate");
			if(orderState==1){
				viewState.setText("未处理");
			}else{
				viewState.setText("已处理");
			}
		}
		
	}

}
