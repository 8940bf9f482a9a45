/*
 * Lets the signed-in user bind an email address: clickSend reads the field and rejects a blank or
 * malformed address with a toast, otherwise send posts the user id and address. The reply comes
 * back through result, which finishes the screen only when its Code is 1.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

// 绑定邮箱
@ContentView(R.layout.send_mail)
public class SendMailActivity extends Activity implements MyhttpUtil.HttpCallBack {
	@ViewInject(R.id.mail)
	private EditText viewEmail;

	/**
	 * Set by clickSend just before send, which reads it.
	 */
	private String mail;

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

	@OnClick(R.id.back)
	public void clickBack(View view) {
		finish();
	}

	@OnClick(R.id.ok)
	public void clickSend(View view) {
		mail = viewEmail.getText().toString();
		// Blank is checked first, then the format through Common.isEmail.
		if (StringUtil.isBlank(mail)) {
			Common.showToast(this, "请填写邮箱地址", false);
		} else if (!Common.isEmail(mail)) {
			Common.showToast(this, "请填写正确的电子邮箱", false);
		} else {
			send();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	public void send() {
		String userId = (String) SharedPreferencesUtils.getParam(this,
				"userID", "");
		// With no stored user id no request is made and no message is shown.
		if (StringUtil.isNotBlank(userId)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", userId);
			params.addBodyParameter("email", mail);
			// The reply arrives in result(String, String).
			MyhttpUtil.getIntance().post(this, params, UrlUtil.boundmail, this,
					true);
		}
	}

	@Override
	public void result(String result, String url) {
		LG.d(LoginActivity.class, result);
		JSONObject json = JSONObject.parseObject(result);
		// fastjson's getIntValue yields 0 when Code is absent, so such a reply counts as failure
		// and leaves the screen open without a message.
		int code = json.getIntValue("Code");
		if (code == 1) { // 发送成功
			Common.showToast(this, "邮件发送成功，请前往邮箱验证！", false);
			finish();
		}
	}

}
