/*
 * Takes a new password typed twice, checks it, and posts it with the phone number from the
 * launching Intent to the reset URL. check() must run first because it fills newPwd and
 * newPwdAgain, and reset() sends the second of these. phoneStr is read in onResume, before any
 * click can happen. When the reply's errorCode is 1, the returned userid is saved under "userID",
 * the login screen is started and this one closes.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

@ContentView(R.layout.reset)
public class ResetPwdActivity extends Activity {
	@ViewInject(R.id.pwd)
	private EditText viewPwd;
	@ViewInject(R.id.pwd2)
	private EditText viewPwdAgain;
	
	private String phoneStr;
	private String newPwdAgain,newPwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
		Common.checkEditorText(viewPwd);
		Common.checkEditorText(viewPwdAgain);
	}
	/**
	 * Stops at the first rule that fails, showing one dialog: first field empty, then second field
	 * empty, then a mismatch. It returns true only when both are non-empty and equal. As a side
	 * effect it stores both texts in the fields that reset() reads.
	 */
	public boolean check() {
		boolean flag=false;
	    newPwd=viewPwd.getText().toString();
	    newPwdAgain=viewPwdAgain.getText().toString();
		if (Common.isNull(newPwd)){
			Common.showHintDialog(this, "密码不能为空！");
		}else if(Common.isNull(newPwdAgain)){
			Common.showHintDialog(this, "请再次输入密码！");
		}else if(!newPwd.equals(newPwdAgain)){
			Common.showHintDialog(this, "两次输入的密码不一致！");
		}else{
			flag=true;
		}
		return flag;
	}

	@OnClick(R.id.button1)
	public void onclickSubmit(View v){
		// Nothing is sent unless check() passes, so newPwdAgain always holds a confirmed password
		// when reset() runs.
		if (check()) {
			reset();
		}
	}
	@OnClick(R.id.left_ly)
	public void onclickBack(View v){
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume; reset() posts this value as "phone", and it is null if the
		// Intent has no such extra.
		phoneStr=getIntent().getStringExtra("phone");
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	public void reset() {
		RequestParams params=new RequestParams();
		params.addBodyParameter("phone", phoneStr);
		// After check() this equals newPwd, so sending either field gives the same value.
		params.addBodyParameter("pwd", newPwdAgain);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,UrlUtil.reset,params,new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The loading indicator shown here is cancelled first thing in both onSuccess and
				// onFailure.
				Common.showLoading(ResetPwdActivity.this);
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}    
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Common.cancelLoading();
				// A blank body only dismisses the loading indicator; no dialog is shown.
				if (StringUtil.isNotBlank(responseInfo.result)) {
					LG.d(LoginActivity.class, responseInfo.result);
					try{
						JSONObject json=JSONObject.parseObject(responseInfo.result);
						if (json != null) {
							int code=json.getIntValue("errorCode");
							// The server's errorMsg is shown whatever the code is, so it appears
							// for failures as well as success.
							Common.showHintDialog(getApplicationContext(),json.getString("errorMsg"));
							// Only code 1 counts as success; any other code leaves the user on
							// this screen to try again.
							if (code==1) {
								String uid=json.getString("userid");
								SharedPreferencesUtils.setParam(ResetPwdActivity.this, "userID", uid);
								startActivity(new Intent(ResetPwdActivity.this,LoginActivity.class));
								finish();
							}
						}
					} catch(Exception ex) {}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Common.cancelLoading();
				Common.showHintDialog(getApplicationContext(),msg);
			}

		});
	}

}
