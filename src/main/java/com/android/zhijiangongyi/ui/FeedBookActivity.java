/*
 * Feedback form: the user types text, and a non-blank entry is POSTed together with the stored
 * userID to UrlUtil.advice through a new xUtils HttpUtils client. On Code 1 the field is cleared
 * and the server's msg is toasted, and a network failure shows a hint dialog. clickNext must set
 * info before it calls upload, because upload reads that field and takes no parameter.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.feed_bcak)
public class FeedBookActivity extends Activity {

	@ViewInject(R.id.content)
	private EditText content;
	/**
	 * Text being submitted; written by clickNext and read by upload.
	 */
	private String info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
		// Called after injection, since content is null until ViewUtils.inject has run.
		Common.checkEditorText(content);

	}
	@OnClick(R.id.back)
	public void clickBack(View v) {
		finish();
	}
	@OnClick(R.id.login)
	public void clickNext(View v) {
		
		info = content.getText().toString();
		// Input that is empty or only whitespace gets the toast instead of a request.
		if(StringUtil.isNotBlank(info))
			upload();
		else{
			Common.showToast(this, "反馈内容不能为空", false);
		}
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
	public void upload(){
		String id = (String) SharedPreferencesUtils.getParam(FeedBookActivity.this, "userID", "");
		// Without a stored ID the method returns without showing any message.
		if(StringUtil.isBlank(id))
			return ;
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", id);
		params.addBodyParameter("content", info);
		
		HttpUtils http = new HttpUtils();  
		// Callbacks run later on response and use FeedBookActivity.this for dialogs and toasts.
		http.send(HttpRequest.HttpMethod.POST, UrlUtil.advice, params,  
		        new RequestCallBack<String>() {  
			@Override
			public void onFailure(HttpException error, String msg) {
				Common.cancelLoading();
				Common.showHintDialog(FeedBookActivity.this, "网络请求失败！");
			}
		    @Override  
		    public void onSuccess(ResponseInfo<String> responseInfo) {  
		    	Common.cancelLoading();
		    	if (StringUtil.isNotBlank(responseInfo.result)) {
		    		LG.d(LoginActivity.class,responseInfo.result);
				    JSONObject json = JSONObject.parseObject(responseInfo.result);
				    int Code = json.getIntValue("Code"); 
				    // Only Code 1 clears the text and shows msg; any other code leaves the input
				    // as typed and shows nothing.
				    if(Code == 1){
				    	content.setText("");
				    	Common.showToast(FeedBookActivity.this, json.getString("msg"), false);
				    }
		    	}
		    }  
		    });  
	
	}

}
