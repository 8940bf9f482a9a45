/*
 * Loads the user saved as JSON under the "user" preference into the static u, parsing it with
 * fastjson; with no saved user it starts LoginActivity and returns u unchanged.
 */
package com.android.zhijiangongyi.model;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.ui.LoginActivity;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;

public class UserControler {
	
	
	/**
	 * Other classes read this field directly, so it holds the last parsed user, or a fresh User if
	 * none was parsed.
	 */
	public static User u=new User();
	
	
	public  static User getUser(Context ctx){
		
		String ustr=(String) SharedPreferencesUtils.getParam(ctx, "user", "");
		if(StringUtil.isNotBlank(ustr)){
			u=JSONObject.parseObject(ustr, User.class);
		}else{
			Intent i=new Intent(ctx,LoginActivity.class);
			ctx.startActivity(i);
		}
		return u;
		
	}

}
