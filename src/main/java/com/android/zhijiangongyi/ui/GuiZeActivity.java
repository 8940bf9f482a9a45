/*
 * Displays rule content fetched from UrlUtil.rule. Each resume calls getRule, which POSTs an empty
 * parameter set through a new xUtils HttpUtils client. On Code 1 the response's content string is
 * handed to a new BitmapUtils, whose display call targets viewContent. A failed request shows a
 * hint dialog.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.guize)
public class GuiZeActivity extends Activity {
	/**
	 * Injected from the layout id webView1 as a TextView; it is null until ViewUtils.inject runs
	 * in onCreate.
	 */
	@ViewInject(R.id.webView1)
	private  TextView viewContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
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
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Requested on every resume, so the rule is fetched again each time the screen comes back.
		getRule();
		
	}
	public void getRule(){
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();  
		http.send(HttpRequest.HttpMethod.POST, UrlUtil.rule, params,  
		        new RequestCallBack<String>() {  
			@Override
			public void onFailure(HttpException error, String msg) {
				Common.cancelLoading();
				Common.showHintDialog(GuiZeActivity.this, "网络请求失败！");
			}
		    @Override  
		    public void onSuccess(ResponseInfo<String> responseInfo) {  
		    	// Called before the body is checked, so blank and non-1 responses still dismiss
		    	// it.
		    	Common.cancelLoading();
		    	if (StringUtil.isNotBlank(responseInfo.result)) {
		    		LG.d(LoginActivity.class,responseInfo.result);
				    JSONObject json = JSONObject.parseObject(responseInfo.result);
				    int Code = json.getIntValue("Code"); 
				    // Any other Code, or a blank body, leaves the view unchanged and shows no
				    // message.
				    if(Code == 1){
				    	BitmapUtils  bitMap =new  BitmapUtils(GuiZeActivity.this);
				    	bitMap.display(viewContent, json.getString("content"));
				    }
		    	}
		    }  
		    });  
	}

}
