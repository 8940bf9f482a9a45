/*
 * Shows the registration agreement. onCreate injects the layout and views and sets the title. Each
 * onResume reports to JPush and requests the agreement text with an empty POST to UrlUtil.agree. A
 * response with Code 1 puts its "content" into the text view, and a network failure shows a hint
 * dialog. Both callbacks dismiss the shared loading indicator first.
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

@ContentView(R.layout.xieyi)
public class XieYiActivity extends Activity {

	@ViewInject(R.id.title)
	private TextView title;
	/**
	 * Shows the agreement content as plain text.
	 */
	@ViewInject(R.id.webView1)
	private TextView viewContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		// inject must run before title.setText, because it fills the @ViewInject fields that would
		// otherwise still be null.
		ViewUtils.inject(this);
		title.setText("注册协议");
	}

	@OnClick(R.id.back) 
	public void clickBack(View v) {
		finish();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Paired with JPushInterface.onResume below so JPush sees each visible period of this
		// screen.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Because the request is made here, the text is fetched again every time the screen comes
		// back to the foreground.
		getAgreement();
	}

	public void getAgreement() {
		// The request carries no parameters.
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, UrlUtil.agree, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String message) {
						Common.cancelLoading();
						Common.showHintDialog(XieYiActivity.this, "网络请求失败！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Common.cancelLoading();
						// A blank body leaves the text unchanged and shows no message.
						if (StringUtil.isNotBlank(responseInfo.result)) {
							LG.d(LoginActivity.class, responseInfo.result);
							JSONObject json = JSONObject
									.parseObject(responseInfo.result);
							int code = json.getIntValue("Code");
							// Codes other than 1 are ignored and produce no message for the user.
							if (code == 1) {
								viewContent.setText(json.getString("content"));
							} 
						}

					}
				});
	}

}
