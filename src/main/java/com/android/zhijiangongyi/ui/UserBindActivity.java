/*
 * Shows whether the account is bound to WeChat and to email, and starts binding for either one.
 * Each onResume calls isbind(), which fetches the state from UrlUtil.isbound; result() sets
 * wxstate and email and swaps the button backgrounds. The email button opens SendMailActivity. The
 * WeChat button authorizes through ShareSDK, whose callbacks post to handler: message 0 runs
 * bind(), which sends the WeChat id, name and icon with the saved phone to UrlUtil.bound, and a
 * successful bind triggers isbind() again.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * @category 第三方账号绑定
 *
 */
@ContentView(R.layout.user_band)
public class UserBindActivity extends Activity implements PlatformActionListener,MyhttpUtil.HttpCallBack{
	/**
	 * Set from the WeChat platform database in onComplete before message 0 is posted, and read by
	 * bind().
	 */
	private String wayCode;
	private String name;
	private String avater;
	//微信
	@ViewInject(R.id.chat)
	private TextView viewChat;
	//邮箱
	@ViewInject(R.id.mail)
	private TextView viewMail ;
	//手机号
	@ViewInject(R.id.phone)
	private TextView viewPhone;
	//微信号绑定状态  0表示未绑定   1，表示绑定
	private boolean wxstate;
	//邮箱绑定状态
	private boolean email;
	
	/**
	 * Injection here sets the layout and fills the views, so the initial bind state comes from
	 * onResume.
	 */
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
		// Querying on every resume refreshes the icons after returning from SendMailActivity or
		// from WeChat authorization.
		isbind();
	}
	//返回
	@OnClick(R.id.back)
	public void clickBack(View v){
		// Drops any queued authorization message so that bind() or a dialog doesn't run after the
		// screen closes.
		handler.removeCallbacksAndMessages(null);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
		JPushInterface.onPause(this);
	}
	//微信
	@OnClick(R.id.chat)
	public void clickChat(View v){
		// When WeChat is already bound only a toast is shown; otherwise authorize() runs first and
		// showUser(null) asks for the user info that onComplete reads.
		if(wxstate){
			Common.showToast(this, "该账号已经绑定微信！",false);
		}else{
			Platform wechat = ShareSDK.getPlatform(this,Wechat.NAME);
			wechat.setPlatformActionListener(this);
			wechat.authorize();// 获取用户信息之前，必须先经过认证
			wechat.showUser(null);
		}
	}
	//邮箱
	@OnClick(R.id.mail)
	public void clickMail(View v){
		if(email){
			Common.showToast(this, "该账号已经绑定邮箱！",false);
		}else{
			//自定义的邮箱
			startActivity(new Intent(this,SendMailActivity.class));
		}
	}
	@Override
	public void onCancel(Platform platform, int action) {
		// Cancelling is handled the same way as an error, with the authorization-failed dialog.
		handler.sendEmptyMessage(-1);
	}
	//处理微信返回的信息
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only the user-info action is acted on; completions of other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			wayCode = platform.getDb().getUserId();
			name = platform.getDb().getUserName();
			avater = platform.getDb().getUserIcon();
			handler.sendEmptyMessage(0);
		}
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		handler.sendEmptyMessage(-1);
	}
	
/**
 * Moves the ShareSDK callbacks onto the thread that created this handler, the one that built the
 * activity; -1 and -2 show the same dialog, and 0 starts the bind request.
 */
private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Common.showHintDialog(UserBindActivity.this, "授权失败");
				break;
			case -2:
				Common.showHintDialog(UserBindActivity.this, "授权失败");
				break;
			case 0:
				bind();
				break;
			}
		};
	};
	
	public void bind(){
		// Binding is keyed by the saved phone; when none is saved no request is sent.
		String phone=(String) SharedPreferencesUtils.getParam
				(this, "phone", "");
		if(!StringUtil.isBlank(phone)){
			RequestParams params=new RequestParams();
			//绑定
			params.addBodyParameter("way","1");
			//微信号原有的code
			params.addBodyParameter("waycode",wayCode);
			params.addBodyParameter("usernick",name);
			params.addBodyParameter("headpic", avater);
			params.addBodyParameter("phone",phone);
			MyhttpUtil.getIntance().get(this, params, UrlUtil.bound, this, true);
		}
	}
	/**
	 * 获取绑定状态
	 */
	public void isbind(){
		String id=(String) SharedPreferencesUtils.getParam
				(this, "userID", "");
		if(!StringUtil.isBlank(id)){
			RequestParams params=new RequestParams();
			params.addBodyParameter("userid", id);
			MyhttpUtil.getIntance().get(this, params, UrlUtil.isbound, this, true);
		}
	}
	
	
	@Override
	public void result(String response, String url) {
		// A parse or field error is swallowed, and a Code other than 1 is ignored with no message
		// to the user.
		JSONObject json;
		try {
			json = JSONObject.parseObject(response);
			if(json!=null){
				int code=json.getIntValue("Code");
				if(code==1){
					// 返回绑定状态
					if(UrlUtil.isbound.equals(url)){
						JSONObject j=json.getJSONObject("isbound");
						// A state of 0 means not bound and shows icon_bind; any other value means
						// bound and shows icon_bind_no.
						if(j.getIntValue("wxstate")==0){
							wxstate=false;
							viewChat.setBackgroundResource(R.drawable.icon_bind);
						}else{
							wxstate=true;
							viewChat.setBackgroundResource(R.drawable.icon_bind_no);
						}
						if(j.getIntValue("email")==0){
							email=false;
							viewMail.setBackgroundResource(R.drawable.icon_bind);
						}else{
							email=true;
							viewMail.setBackgroundResource(R.drawable.icon_bind_no);
						}
					}else{
						//绑定成功
						//获取绑定状态
						isbind();
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
