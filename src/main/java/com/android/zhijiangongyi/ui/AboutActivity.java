/*
 * Shows the about page. After registering with ExitManager and injecting its views through xUtils,
 * it requests UrlUtil.about on every resume, passing itself to MyhttpUtil as the callback. result
 * then fills the text view and the image from the reply's content object when Code is 1. JPush is
 * told of each pause and resume.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.about_us)
public class AboutActivity extends Activity  implements MyhttpUtil.HttpCallBack{

    @ViewInject(R.id.imageView1)
    private ImageView image;
    @ViewInject(R.id.textView2)
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.back})
    public void clickBack(View v) {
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
        get();

    }

    public void get() {

        RequestParams params = new RequestParams();


        MyhttpUtil.getIntance().get(this, params, UrlUtil.about, this, true);
    }

    @Override
    public void result(String result, String url) {
        LG.d(LoginActivity.class, result);
        JSONObject json = JSONObject.parseObject(result);
        int code = json.getIntValue("Code");
        // Any other Code leaves the views as they were, and no message is shown.
        if(code==1){
        	content.setText(json.getJSONObject("content").getString("content"));
        	Common.displayImage(image, this, json.getJSONObject("content").getString("webImg"));
        }

    }
}
