/*
 * First step of password recovery: it checks that the user controls a phone number before opening
 * ResetPwdActivity with that number. onclickSend requests a code from UrlUtil.getVerify via GET
 * and remembers the phone in verifyPhone, and result stores the returned code in checkNum.
 * onclickLogin proceeds only when the phone is valid, the typed code equals checkNum and the phone
 * field still equals verifyPhone. Unlike the other screens here it makes no JPush calls on pause
 * or resume.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.forget)
public class ForgetActivity extends Activity implements MyhttpUtil.HttpCallBack {
	
	@ViewInject(R.id.check)
	private EditText viewCheck;
	@ViewInject(R.id.phone)
	private EditText viewPhone;
	/**
	 * All start null; checkNum is set only by a Code 1 getVerify response.
	 */
	private String checkStr,phoneStr,checkNum,verifyPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
	}
	
	/**
	 * Example: code "5307" arrives for phone A; typing "5307" and then changing the field to phone
	 * B fails on the third branch with the re-request dialog.
	 */
	public boolean checkNum(){
		boolean bool = false;
		checkStr = viewCheck.getText().toString();
		if (Common.isNull(checkStr)) {
			Common.showHintDialog(this, "请获取手机验证码！");
		} else if (!checkStr.equals(checkNum)) {
			Common.showHintDialog(this, "验证码输入不正确");
		} else if (!viewPhone.getText().toString().equals(verifyPhone)) {
			Common.showHintDialog(this, "手机号已修改，请重新获取验证码！");
		} else 
			bool = true;
			return bool;
	
	}
	

	public boolean checkPhone() {
		boolean bool = false;
		phoneStr = viewPhone.getText().toString();
		if (Common.isNull(phoneStr)) {
			Common.showHintDialog(this, "请输入手机号！");
		} else if (!Common.isMobileNO(phoneStr)) {
			Common.showHintDialog(this, "请输入正确手机号码！");
		} else
			bool = true;
		return bool;
	}
	@OnClick({R.id.login})
	public void onclickLogin(View v){
		// checkPhone runs first, so phoneStr holds the current field text when it is put into the
		// intent extra.
		if(checkPhone() && checkNum()){
			Intent intent = new Intent(ForgetActivity.this, ResetPwdActivity.class);
			intent.putExtra("phone", phoneStr);
			startActivity(intent);
		}
	}
	@OnClick({R.id.check_btn})
	public void onclickSend(View v){
		if(checkPhone()&& StringUtil.isNotBlank(phoneStr)){
			// Resetting checkNum means a code from an earlier request is rejected after a resend,
			// even before the new response arrives.
			checkNum = null;
			verifyPhone = phoneStr;
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phoneStr);
			MyhttpUtil.getIntance().get(this, params, UrlUtil.getVerify, this, true);
		}
	}
	@OnClick({R.id.back})
	public void onclickBack(View v){
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void result(String response,String url) {
		
		// Only getVerify responses are handled; responses for any other URL are ignored.
		if (UrlUtil.getVerify.equals(url)) {
			JSONObject json = JSONObject.parseObject(response);
			if (json.getIntValue("Code") == 1) {
				Common.showToast(this, "发送成功！", false);
				checkNum = json.getString("verify");
			}else if(json.getIntValue("Code") == 2) {
				Common.showToast(this, "该手机号未注册！", false);
			}
			else
				Common.showToast(this, json.getString("msg") , false);
		}
	}

	
}
