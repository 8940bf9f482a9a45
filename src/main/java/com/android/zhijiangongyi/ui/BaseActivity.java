/*
 * Base activity that applies xUtils injection, registers with ExitManager and reports pause and
 * resume to the JPush SDK. Its HttpCallBack result hook is empty, so a subclass that routes
 * requests through MyhttpUtil must override it to see responses. upload reads the stored "userID"
 * and returns early when it is blank. Otherwise it POSTs an empty parameter set to UrlUtil.editpwd
 * with a new HttpUtils client, then logs and parses any non-blank body.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.forget)
public class BaseActivity extends Activity implements MyhttpUtil.HttpCallBack {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		// ViewUtils.inject reads the @ContentView layout, sets it and fills annotated fields, so
		// it must run after super.onCreate.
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
	}

	
	/**
	 * Empty on purpose for this base class; responses delivered here are dropped.
	 */
	@Override
	public void result(String response, String url) {
		
	}
	public void upload(){
		// getParam defaults to "", so a missing ID and an empty one both end at the blank check
		// below.
		String id = (String) SharedPreferencesUtils.getParam(BaseActivity.this, "userID", "");
		if(StringUtil.isBlank(id))
			return ;
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();  
		// The request is asynchronous; both callbacks call Common.cancelLoading, so whatever it
		// dismisses is closed on success and on failure.
		http.send(HttpRequest.HttpMethod.POST, UrlUtil.editpwd, params,  
		        new RequestCallBack<String>() {  
			@Override
			public void onFailure(HttpException error, String msg) {
				Common.cancelLoading();
			}
		    @Override  
		    public void onSuccess(ResponseInfo<String> responseInfo) {  
		    	Common.cancelLoading();
		    	// Blank bodies are skipped so parseObject is only given non-blank text.
		    	if (StringUtil.isNotBlank(responseInfo.result)) {
		    		LG.d(LoginActivity.class,responseInfo.result);
				    JSONObject json = JSONObject.parseObject(responseInfo.result);
				    json.getIntValue("Code"); 
		    	}
		    }  
		    });  
	
	}

}
