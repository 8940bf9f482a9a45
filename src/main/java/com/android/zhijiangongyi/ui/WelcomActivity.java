/*
 * Splash screen that waits three seconds after each resume and then decides where to go. Without a
 * network it opens Wi-Fi settings. On first launch, when the "isshow" flag is unset, it opens
 * ViewPageActivity and sets the flag. Otherwise check() reads the cached "user" and "userID"
 * preferences to choose LoginActivity or MainActivity. With a cached user it also fills
 * UserControler.u and posts a user-info request, whose result() callback refreshes that shared
 * user and the stored preferences. onPause cancels a pending run, so routing only fires while this
 * screen stays in front.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.MyhttpUtil.HttpCallBack;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.User;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.DvAppUtil;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.welcome)
public class WelcomActivity extends Activity   implements HttpCallBack{


	
		/**
		 * Only used to delay and cancel the routing Runnable; it handles no messages of its own.
		 */
		private Handler handler=new Handler(){
		};
		private Runnable run=new Runnable() {
			
			@Override
			public void run() {
				// Defaults to false, so a fresh install takes the ViewPageActivity branch once;
				// after that, launches reach check().
				boolean isShow=(Boolean) SharedPreferencesUtils.getParam(getApplicationContext(), "isshow", false);
				// Without network this opens Wi-Fi settings and the activity is not finished; the
				// Runnable is posted again when the user comes back (onResume).
				if(!DvAppUtil.isNetworkAvailable(getApplicationContext())) {
					Common.showTan(getApplicationContext());
					Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				}else {
					if(!isShow) {
						startActivity(new Intent(getApplicationContext(),ViewPageActivity.class));
						SharedPreferencesUtils.setParam(getApplicationContext(), "isshow", true);
						finish();
					} else {
						check();
					}
					
				}
			}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
		
	}
	public void check() {
		String u = (String) SharedPreferencesUtils.getParam(getApplicationContext(), "user", "");
		String id = (String) SharedPreferencesUtils.getParam(getApplicationContext(), "userID", "");
		// Login is needed when the cached user JSON is blank or the id is empty or "0"; for
		// example, id "0" goes to LoginActivity even if user JSON exists.
		if(StringUtil.isBlank(u)||"".equals(id)||"0".equals(id)) {
			startActivity(new Intent(getApplicationContext(),LoginActivity.class));
		} else {
			// The shared user is set from the cache before MainActivity starts, and is replaced
			// later if the getInfo response has Code 1.
			UserControler.u=JSONObject.parseObject(u, User.class);
			startActivity(new Intent(getApplicationContext(),MainActivity.class));
			getInfo();
		}
		// Both branches finish, so the splash screen is not left on the back stack.
		finish();
	}
	public void getInfo() {
		// check() only calls this after confirming "userID" is neither empty nor "0".
		String uid = (String) SharedPreferencesUtils.getParam(this, "userID", "");
		RequestParams params=new RequestParams();
		params.addBodyParameter("userid", uid);
		// This activity is passed as the HttpCallBack, so the response arrives in result(String,
		// String).
		MyhttpUtil.getIntance().post(this, params, UrlUtil.userinfo, this, false);
	}
	
	@Override
	public void result(String result, String url) {
		JSONObject j = JSONObject.parseObject(result);
		// Only Code 1 changes state; any other code keeps the cached user.
		if(j.getIntValue("Code")==1) {
			User u=JSONObject.parseObject(j.getString("userInfo"), User.class);
			UserControler.u=u;
			// The id is stored as a String because check() reads "userID" back with a String cast.
			SharedPreferencesUtils.setParam(WelcomActivity.this, "userID", u.getUserid()+"");
			SharedPreferencesUtils.setParam(WelcomActivity.this, "user", j.getString("userInfo"));
			SharedPreferencesUtils.setParam(WelcomActivity.this, "phone", u.getPhone());
		}
	}
	@Override
	protected void onResume() {

		super.onResume();
		// A run is scheduled 3000 ms after every resume, which is also how the network check
		// retries after the user returns from Wi-Fi settings.
		handler.postDelayed(run, 3000);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Removing the run here stops routing while the screen is paused, and it avoids leaving an
		// extra run pending before the next resume posts another.
		handler.removeCallbacks(run);
	}
}
