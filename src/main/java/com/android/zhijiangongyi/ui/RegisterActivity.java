/*
 * First registration step: checks the phone number, asks UrlUtil.verify to send a code, and opens
 * RegisterCompleteActivity with the phone once the typed code matches. The server's code is kept
 * in checkNum and the phone it was sent to in verifyPhone. checkNum compares the input against
 * both, so changing the phone after sending needs a new code.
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
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.rigister)
public class RegisterActivity extends Activity implements MyhttpUtil.HttpCallBack {

	@ViewInject(R.id.phone)
	private EditText viewPhone;
	@ViewInject(R.id.check)
	private EditText viewCheck;
	@ViewInject(R.id.check_btn)
	private Button checkBtn;

	/**
	 * checkNum is the code from the last successful verify reply, null before one arrives;
	 * verifyPhone is the phone the latest request went to.
	 */
	private String checkStr, phoneStr, checkNum, verifyPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
	}

	public boolean checkNum() {
		boolean valid = false;
		checkStr = viewCheck.getText().toString();
		if (Common.isNull(checkStr)) {
			Common.showHintDialog(this, "请获取手机验证码！");
		} else if (!checkStr.equals(checkNum)) {
			Common.showHintDialog(this, "验证码输入不正确");
		} else if (!viewPhone.getText().toString().equals(verifyPhone)) {
			Common.showHintDialog(this, "手机号已修改，请重新获取验证码！");
		} else {
			valid = true;
		}
		return valid;

	}

	public boolean checkPhone() {
		boolean valid = false;
		phoneStr = viewPhone.getText().toString();
		if (Common.isNull(phoneStr)) {
			Common.showHintDialog(this, "请输入手机号！");
		} else if (!Common.isMobileNO(phoneStr)) {
			Common.showHintDialog(this, "请输入正确手机号码！");
		} else {
			valid = true;
		}
		return valid;
	}

	@OnClick(R.id.login)
	public void onclickLogin(View view) {
		// The code check runs first, so its hint comes before any phone hint. checkPhone also
		// reloads phoneStr, which is the value passed on as "phone".
		if (checkNum() && checkPhone()) {
			Intent intent = new Intent(this, RegisterCompleteActivity.class);
			intent.putExtra("phone", phoneStr);
			startActivity(intent);
		}

	}

	@OnClick(R.id.xieyi)
	public void onclickXieyi(View view) {
		Intent intent = new Intent(this, XieYiActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.check_btn)
	public void onclickSend(View view) {
		if (checkPhone()) {
			// Clearing the old code before sending means a code from an earlier request cannot
			// pass for the new phone while the reply is pending.
			checkNum = null;
			verifyPhone = phoneStr;
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phoneStr);
			MyhttpUtil.getIntance().post(this, params, UrlUtil.verify, this,
					true);
		}
	}

	@OnClick(R.id.back)
	public void onclickBack(View view) {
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
	}

	@Override
	public void result(String result, String url) {

		if (UrlUtil.verify.equals(url)) {
			JSONObject json = JSONObject.parseObject(result);
			// Only Code 1 stores the code; the server's msg is toasted whatever the outcome.
			if (json.getIntValue("Code") == 1) {
				checkNum = json.getString("verify");
			}
			Common.showToast(this, json.getString("msg"), false);
		}
	}

}
