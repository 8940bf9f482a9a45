/*
 * Login screen that signs a user in either with phone and password or through a third-party
 * account on one of three ShareSDK platforms. In both cases the credentials are posted to the
 * login endpoint. A platform click sets loginTag, drops any cached authorization and asks for the
 * user's profile. The SDK callbacks store that identity and post to loginHandler, which calls
 * login(). The server reply either saves the user to UserControler and preferences and opens the
 * main screen, or opens the phone-binding screen for a third-party account with no phone bound.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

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

import java.util.HashMap;
import java.util.Set;

@ContentView(R.layout.login_layout)
public class LoginActivity extends Activity implements PlatformActionListener,MyhttpUtil.HttpCallBack{
	@ViewInject(R.id.phone)
	private EditText viewPhone;
	@ViewInject(R.id.pwd)
	private EditText viewPwd;
	@ViewInject(R.id.login)
	private Button btnlogin;
	@ViewInject(R.id.rigister)
	private TextView viewRegister;
	@ViewInject(R.id.forget)
	private TextView viewForget;
	
	@ViewInject(R.id.view_qq)
	private ImageView viewQq;
	@ViewInject(R.id.view_chat)
	private ImageView viewChat;
	@ViewInject(R.id.view_sina)
	private ImageView viewSina;
	
	/**
	 * Captured by check() and sent by login() when loginTag is 0; the clear buttons reset them
	 * along with their text fields.
	 */
	private String phoneStr;
	private String pwdStr;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with ExitManager so that the back-key confirmation's exit() can close this
		// screen together with the others.
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
	}
	/**
	 * Validates in a fixed order and shows a dialog only for the first failure: empty phone, then
	 * empty password, then phone format. Returns true only when all three pass. It also snapshots
	 * both fields into phoneStr and pwdStr, which login() reads, so it must run before a phone
	 * login.
	 */
	public boolean check(){
		boolean b=false;
		phoneStr=viewPhone.getText().toString();
		pwdStr=viewPwd.getText().toString();
		if(Common.isNull(phoneStr)){
			Common.showHintDialog(this, "手机号不能为空！");
		}else if(Common.isNull(pwdStr)){
			Common.showHintDialog(this, "密码不能为空！");
		}else if(!Common.isMobileNO(phoneStr)){
			Common.showHintDialog(this, "请输入正确手机号码！");
		}else{
			b=true;
		}
		return b;
	}
	@OnClick(R.id.login)
	public void onclickLogin(View v){
		// Resetting to 0 matters because an earlier third-party attempt may have left loginTag at
		// 1 to 3, which would make login() send the social identity instead of the typed
		// credentials.
		loginTag=0;
		if(check()){
			login();
		}
	}
	
	@OnClick(R.id.rigister)
	public void clickRegister(View v){
		startActivity(new Intent(this, RegisterActivity.class));
	}
	@OnClick(R.id.forget)
	public void clickForget(View v){
		startActivity(new Intent(this, ForgetActivity.class));
	}
	@OnClick(R.id.del_phone)
	public void DelPhone(View v){
		viewPhone.setText("");
		phoneStr="";
	}
	@OnClick(R.id.del_pwd)
	public void DelPwd(View v){
		viewPwd.setText("");
		pwdStr="";
	}
	@OnClick(R.id.view_sina)
	public void onclickSina(View v){
		// loginTag values follow the buttons: 0 phone, 1 WeChat, 2 QQ, 3 Weibo. login() sends it
		// as the way parameter, and the bind screen receives it too.
		loginTag=3;
		Platform sina=ShareSDK.getPlatform(this, SinaWeibo.NAME);
		// Dropping a still-valid authorization makes the user authorize again instead of reusing
		// the previously stored account.
		if(sina.isValid()){
			sina.removeAccount(true);
		}
		sina.setPlatformActionListener(this);
		sina.SSOSetting(false);
		// Requests the profile; the outcome arrives in onComplete with ACTION_USER_INFOR, or in
		// onError or onCancel.
		sina.showUser(null);
	}
	@OnClick(R.id.view_qq)
	public void onclickQQ(View v){
		// Same flow as onclickSina, with tag 2.
		loginTag=2;
		Platform qq=ShareSDK.getPlatform(this, QQ.NAME);
		if(qq.isValid()){
			qq.removeAccount(true);
		}
		qq.setPlatformActionListener(this);
		qq.SSOSetting(false);
		qq.showUser(null);
	}
	@OnClick(R.id.view_chat)
	public void onclickChat(View v){
		// Same flow as onclickSina, with tag 1.
		loginTag=1;
		Platform wx=ShareSDK.getPlatform(this, Wechat.NAME);
		if(wx.isValid()){
			wx.removeAccount(true);
		}
		wx.setPlatformActionListener(this);
		wx.SSOSetting(false);
		wx.showUser(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		// Discards queued loginHandler messages, so an authorization result posted before the
		// pause is not acted on after it.
		loginHandler.removeCallbacksAndMessages(null);
	}
	/**
	 * Chosen login method (values listed at onclickSina); it defaults to phone login.
	 */
	private int loginTag=0;
	@Override
	public void onCancel(Platform platform, int action) {
		loginHandler.sendEmptyMessage(-2);
	}
	/**
	 * Third-party user id, nickname and avatar copied from the platform's stored account in
	 * onComplete; avater is only forwarded to the bind screen.
	 */
	private String wayCode;
	private String name;
	private String avater;
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// Only ACTION_USER_INFOR is handled; the identity is stored before the message is posted because
		// login() and the bind extras read these fields.
		if(action==Platform.ACTION_USER_INFOR){
			wayCode=plat.getDb().getUserId();
			name=plat.getDb().getUserName();
			avater=plat.getDb().getUserIcon();
			loginHandler.sendEmptyMessage(0);
		}

	}
	/**
	 * Created while the activity is constructed on the main thread, so the SDK callbacks post here
	 * to run login() and show dialogs on that thread. Message 0 means authorized, -1 error and -2
	 * cancelled; both failures show the same hint.
	 */
	private Handler loginHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				login();
				break;
			case -1:
				Common.showHintDialog(LoginActivity.this, "授权失败");
				break;
			case -2:
				Common.showHintDialog(LoginActivity.this, "授权失败");
				break;
			}
		};

	};
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		loginHandler.sendEmptyMessage(-1);
		throwable.printStackTrace();
	}
	
	/**
	 * Builds the form body from loginTag: for 0 it sends phone and pwd, otherwise waycode and
	 * usernick. For example, a QQ login posts way=2 with the QQ user id and nickname. The reply
	 * comes back through result().
	 */
	public void login(){
		RequestParams params=new RequestParams();
		if(loginTag==0){
			params.addBodyParameter("way", loginTag+"");
			params.addBodyParameter("phone", phoneStr);
			params.addBodyParameter("pwd", pwdStr);
		}else{
			params.addBodyParameter("way", loginTag+"");
			params.addBodyParameter("waycode", wayCode);
			params.addBodyParameter("usernick", name);
		}
		
		MyhttpUtil.getIntance().post(this, params, UrlUtil.login, this, true);
	}
	@Override
	public void result(String result, String url) {
		try{
		JSONObject json=JSONObject.parseObject(result);
		if(json!=null){
			// Code 1 means signed in, and Code 2 means the third-party account has no phone bound
			// yet. Any other code only shows the server message, which is displayed in every case.
			int code=json.getIntValue("Code");
			Common.showHintDialog(getApplicationContext(), json.getString("msg"));
			if(code==1){
				User u=JSONObject.parseObject(json.getString("userInfo"), User.class);
				UserControler.u=u;
				// The saved userID is what the alias callback rereads when it retries.
				SharedPreferencesUtils.setParam(this, "userID", u.getUserid()+"");
				SharedPreferencesUtils.setParam(this, "user", json.getString("userInfo"));
				SharedPreferencesUtils.setParam(this, "phone", u.getPhone());
				startActivity(new Intent(this, MainActivity.class));
				// Registers the user id as the push alias, and the outcome is reported to
				// mAliasCallback.
				JPushInterface.setAliasAndTags(this, u.getUserid()+"", null, mAliasCallback);
                finish();
			}else if(code==2){
				Intent i=new Intent(this, BindPhoneActivity.class);
				// The extras carry the third-party identity and chosen way so the binding screen
				// can complete the account.
				i.putExtra("way", loginTag+"");
				i.putExtra("waycode", this.wayCode+"");
				i.putExtra("usernick", name+"");
				i.putExtra("headpic", avater+"");
				startActivity(i);
			}
		}}catch(Exception e){}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Requiring repeat count 0 shows the dialog once per press rather than once for each
		// auto-repeat while the key is held.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("友情提示");
			alertDialog.setMessage("您确定退出吗？");
			alertDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Confirm closes every activity registered with ExitManager, then this
							// one, then ends the process.
							ExitManager.getInstance().exit();
							LoginActivity.this.finish();
							System.exit(0);
						}
					});
			alertDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			alertDialog.show();
		}
		return super.dispatchKeyEvent(event);
	}

    /**
     * Handles the push alias result: 0 is logged as success. 6002 resends the alias from the
     * stored userID, and the retry is skipped when no id is stored. Other codes are only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    LG.d(LoginActivity.class, "Set tag and alias success");
                    break;
                case 6002:
                    LG.d(LoginActivity.class, "Failed to set alias and tags due to timeout. Try again after 60s.");

                    String id= (String) SharedPreferencesUtils.getParam(LoginActivity.this, "userID", "");
                    if(StringUtil.isNotBlank(id)){
                        JPushInterface.setAliasAndTags(LoginActivity.this, id+"", null, mAliasCallback);
                    }
                    break;
                default:
                    LG.d(LoginActivity.class, "Failed with errorCode = " + code);
            }
        }

    };

    }
