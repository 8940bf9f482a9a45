/*
 * Changes the signed-in user's password after local checks on three fields: the old password, the
 * new one, and the new one again. clickOk runs check(), which copies the inputs into pwd, new1 and
 * new2, and only if it passes does upload() post them with the saved userID to UrlUtil.editpwd.
 * result() shows the server message and opens LoginActivity when Code is 1.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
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

/**
 * @category  用来更改用户密码
 *
 */
@ContentView(R.layout.update_pwd)
public class UpdatePwdActivity extends Activity implements MyhttpUtil.HttpCallBack{
	//旧密码
	@ViewInject(R.id.older)
	private EditText viewOld;
	//新密码
	@ViewInject(R.id.pwd1)
	private EditText viewNew1;
	//重复新密码
	@ViewInject(R.id.pwd2)
	private EditText viewNew2;
	/**
	 * Filled by check() and read by upload(); they hold current input only after check() has run.
	 */
	private String pwd;
	private String new1;
	private String new2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		// Injection sets the layout and fills the EditText fields before any click can read them.
		ViewUtils.inject(this);
	}
	//返回
	@OnClick(R.id.back)
	public void clickBack(View v){
		finish();
	}
	//确认
	@OnClick(R.id.next)
	public void clickOk(View v){
		if(check()){
			upload();
		}
	}
	public boolean check(){
		// Checks run in order and only the first failure is reported; the match test comes before
		// the same-as-old test, so old "a1" with new "a1" twice passes the match and is then
		// rejected as unchanged.
		boolean ok=false;
		pwd=viewOld.getText().toString();
		new1=viewNew1.getText().toString();
		new2=viewNew2.getText().toString();
		if(StringUtil.isBlank(pwd)){
			Common.showToast(this, "请输入旧密码",false);
		}else if(StringUtil.isBlank(new1)){
			Common.showToast(this, "请输入新密码！",false);
		}else if(StringUtil.isBlank(new2)){
			Common.showToast(this, "请再次输入新密码！",false);
		}else if(!new2.equals(new1)){
			Common.showToast(this, "两次输入密码不一致",false);
		}else if(pwd.equals(new1)){
			Common.showToast(this, "新旧密码相同，请重新设定新密码！",false);
		}else{
			ok=true;
		}
		return ok;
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
	//设置新密码
	public void upload(){
		// Without a saved userID no request is made and no message is shown.
		String id= (String) SharedPreferencesUtils.getParam
				(this, "userID", "");
		if(!StringUtil.isBlank(id)==true){
			RequestParams params=new RequestParams();
			params.addBodyParameter("userid", id);
			//旧密码
			params.addBodyParameter("loginCode", pwd);
			//新密码
			params.addBodyParameter("newCode",new1+"");
			MyhttpUtil.getIntance().post(this, params, UrlUtil.editpwd, this, true);
		}
	}
	@Override
	public void result(String response, String url) {
		// A blank response is ignored; otherwise the server's msg is shown whatever the code.
		if(StringUtil.isNotBlank(response)){
			LG.d(LoginActivity.class,response);
			JSONObject json=JSONObject.parseObject(response);
			int code=json.getIntValue("Code");
			Common.showToast(this, json.getString("msg"),false);
			if(code==1){
				// On success the login screen opens, and this activity is not finished.
				startActivity(new Intent(this,LoginActivity.class));
			}
		}
		
	}
}
