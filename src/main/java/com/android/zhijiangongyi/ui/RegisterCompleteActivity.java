/*
 * Second registration step: takes the phone passed in the intent, checks the nickname and
 * password, and posts them to UrlUtil.register. On success it stores the returned user in
 * UserControler and shared preferences, sets the JPush alias to the user id, opens MainActivity
 * and finishes. mAliasCallback logs the alias result and, on timeout, tries again with the userID
 * stored during registration.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.User;
import com.android.zhijiangongyi.model.UserControler;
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

import java.util.Set;

@ContentView(R.layout.rigister2)
public class RegisterCompleteActivity extends Activity implements MyhttpUtil.HttpCallBack {

	@ViewInject(R.id.nick)
	private EditText viewNick;
	@ViewInject(R.id.pwd)
	private EditText viewPwd;

	private String nick, pwdStr, phoneStr;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
		Common.checkEditorText(viewNick);
		Common.checkEditorText(viewPwd);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Read on each resume, so phoneStr is set before any button click can reach register.
		phoneStr = getIntent().getStringExtra("phone");
	}

	public boolean check() {

		boolean valid = false;
		nick = viewNick.getText().toString();
		pwdStr = viewPwd.getText().toString();
		if (Common.isNull(nick)) {
			Common.showHintDialog(this, "请输入注册昵称！");
		} else if (nick.length() < 2) {
			Common.showHintDialog(this, "昵称长度最少2个字");
		} else if (Common.isNull(pwdStr)) {
			Common.showHintDialog(this, "请输入注册密码！");
		} else if (pwdStr.length() < 6) {
			Common.showHintDialog(this, "密码长度最少6位数字或字母");
		} else {
			valid = true;
		}
		return valid;
	}

	@OnClick(R.id.login)
	public void onclickLogin(View view) {
		if (check()) {
			register();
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

	public void register() {

		RequestParams params = new RequestParams();
		// The "code" parameter is always sent empty; the SMS code was checked on the previous
		// screen.
		params.addBodyParameter("code", "");
		params.addBodyParameter("phone", phoneStr);
		params.addBodyParameter("pwd", pwdStr);
		params.addBodyParameter("usernick", nick);
		MyhttpUtil.getIntance().post(this, params, UrlUtil.register, this, true);
	}

	@Override
	public void result(String result, String url) {
		// Any exception while parsing or storing the reply is caught and dropped, leaving the user
		// on this screen with no message.
		boolean isRegister = url.equals(UrlUtil.register);
		try {
			if (isRegister) {
				JSONObject json = JSONObject.parseObject(result);
				if (json != null) {
					if (json.getIntValue("Code") == 1) {
						Common.showHintDialog(this, json.getString("msg"));
						User u = JSONObject.parseObject(
								json.getString("userInfo"), User.class);
						// The user is kept in memory and in preferences as userID, the raw
						// userInfo JSON, phone, and isdel set to 0.
						UserControler.u = u;
						SharedPreferencesUtils.setParam(this, "userID",
								u.getUserid() + "");
						SharedPreferencesUtils.setParam(this, "user",
								json.getString("userInfo"));
						SharedPreferencesUtils.setParam(this, "phone",
								u.getPhone());
						SharedPreferencesUtils.setParam(this, "isdel", 0);
						// The user id becomes the push alias with null tags; the outcome arrives
						// in mAliasCallback.
						JPushInterface.setAliasAndTags(this, u.getUserid()
								+ "", null, mAliasCallback);
						startActivity(new Intent(this, MainActivity.class));
						finish();
					} else {
						Common.showHintDialog(this, "手机号或者昵称已被占用，请修改后重试！");
					}
				}
			}
		} catch (Exception e) {
		}
	}

	// 极光推送
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// 0 is logged as success. 6002 (timeout) calls setAliasAndTags again with the stored
			// userID and this same callback, so each further 6002 starts another attempt; a blank
			// userID stops it. Other codes are only logged, all under the LoginActivity tag.
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				LG.d(LoginActivity.class, logs);

				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				LG.d(LoginActivity.class, logs);
				String id = (String) SharedPreferencesUtils.getParam(
						RegisterCompleteActivity.this, "userID", "");
				if (StringUtil.isNotBlank(id)) {
					JPushInterface
							.setAliasAndTags(
									RegisterCompleteActivity.this,
									id + "",
									null,
									RegisterCompleteActivity.this.mAliasCallback);
				}

				break;

			default:
				logs = "Failed with errorCode = " + code;
				LG.d(LoginActivity.class, logs);
			}
		}

	};
}
