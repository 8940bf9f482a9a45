/*
 * Binds a phone number to an account that signed in through another login way, then stores the
 * returned user and opens MainActivity. The intent extras way, waycode, usernick and headpic are
 * read on each resume and sent along with the phone. Two requests share one result callback.
 * onclickSend asks UrlUtil.verify for a code and records which phone it was for, and result stores
 * the returned code in checkNum. onclickLogin posts to UrlUtil.bound only once the typed code
 * matches checkNum and the phone field still equals verifyPhone.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.User;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.bind_phone)
public class BindPhoneActivity extends Activity implements MyhttpUtil.HttpCallBack{
	
	@ViewInject(R.id.check)
	private EditText viewCheck;
	@ViewInject(R.id.phone)
	private EditText viewPhone;
	/**
	 * checkNum holds the code returned by the server and verifyPhone the number it was requested
	 * for; both stay null until a verify request has been sent.
	 */
	private String checkStr,phoneStr,checkNum,verifyPhone;
	@ViewInject(R.id.check_btn)
	private Button checkBtn;
	
	private String loginTag,wayCode,name ,avater;
	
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
		// Read in onResume, so the values are re-read from the launching intent each time the
		// screen returns to the foreground.
		loginTag = getIntent().getStringExtra("way");
		name = getIntent().getStringExtra("usernick");
		wayCode = getIntent().getStringExtra("waycode");
		avater = getIntent().getStringExtra("headpic");
	}
	
	/**
	 * Checks run in the order empty, mismatch, phone changed. Example: a code requested for phone
	 * A comes back as "4821"; the user types "4821" but edits the number to phone B, so the third
	 * branch shows its dialog and returns false.
	 */
	public boolean check(){
		boolean bool = false;
		checkStr = viewCheck.getText().toString();
		if (Common.isNull(checkStr)) {
			Common.showHintDialog(this, "验证码不能为空！");
		} else if (!checkStr.equals(checkNum)) {
			Common.showHintDialog(this, "验证码错误！");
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
			Common.showHintDialog(this, "手机号不能为空！");
		} else if (!Common.isMobileNO(phoneStr)) {
			Common.showHintDialog(this, "手机号格式错误！");
		} else
			bool = true;
		return bool;
	}
	@OnClick({R.id.login})
	public void onclickLogin(View v){
		// check() runs first and && short-circuits, so checkPhone and its assignment of phoneStr
		// only happen when the code passes.
		if(check() && checkPhone()){
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phoneStr);
			
			// Concatenating with "" turns a missing "way" extra into the text "null".
			params.addBodyParameter("way", loginTag+"");
			params.addBodyParameter("waycode", wayCode);
			params.addBodyParameter("usernick", name);
			params.addBodyParameter("headpic", avater);
			
			MyhttpUtil.getIntance().post(this, params, UrlUtil.bound, this, true);
		}
	}
	@OnClick({R.id.check_btn})
	public void onclickSend(View v){
		phoneStr = viewPhone.getText().toString();
		if(checkPhone() ){
			// Clearing the previous code means a code from an earlier request cannot pass check()
			// after a resend.
			checkNum = null;
			verifyPhone = phoneStr;
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phoneStr);
			MyhttpUtil.getIntance().post(this,params, UrlUtil.verify, this, true);
		}
	}
	@OnClick({R.id.back})
	public void onclickBack(View v){
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	public void result(String response, String url) {
		JSONObject json = JSONObject.parseObject(response);
		// Only Code 1 enters the branches, and the url tells which of the two requests answered.
		if (json.getIntValue("Code") == 1) {
			if(UrlUtil.verify.equals(url)){
				checkNum = json.getString("verify");
			}else if(UrlUtil.bound.equals(url)){
				User user =	JSONObject.parseObject(json.getString("userInfo"), User.class);
				// The user is kept in the UserControler static and in preferences: userID, the raw
				// userInfo JSON, the phone and an isdel flag of 0.
				UserControler.u = user;
				SharedPreferencesUtils.setParam(BindPhoneActivity.this, "userID", user.getUserid() + "");
				SharedPreferencesUtils.setParam(BindPhoneActivity.this, "user", json.getString("userInfo"));
				SharedPreferencesUtils.setParam(BindPhoneActivity.this, "phone", user.getPhone());
				SharedPreferencesUtils.setParam(BindPhoneActivity.this, "isdel", 0);
				startActivity(new Intent(BindPhoneActivity.this, MainActivity.class));
				finish();
			}
		}
		// Runs for every response, success included, so the server's msg is always toasted.
		Common.showToast(this, json.getString("msg") , false);
	}

}
