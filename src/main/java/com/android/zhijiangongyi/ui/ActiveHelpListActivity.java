/*
 * Lists the users who joined one active. On each resume it reads activeid and uid from the
 * launching intent and, when activeid is not blank, requests UrlUtil.activejoin with that id.
 * result then sets an ActiveJoinItemAdpter over the reply's joinuser array on the list view. The
 * adapter's boolean is true only when the reply's userid equals the id of the user cached in
 * UserControler.u, so the active's owner gets a different list from other viewers.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.ActiveJoinItemAdpter;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activie_enter_index)
public class ActiveHelpListActivity extends Activity implements MyhttpUtil.HttpCallBack {

    @ViewInject(R.id.listView1)
    private ListView listview;

    private String id;
    private String uid;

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

        // Read in onResume rather than onCreate, so every return to the screen reloads the list
        // using the intent's current extras.
        id = getIntent().getStringExtra("activeid");
        uid = getIntent().getStringExtra("uid");
        getJoinList();
    }


    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }


    @OnClick({R.id.back})
    public void clickBack(View v) {
        finish();
    }




    public void getJoinList() {
        // A blank or missing activeid sends no request, and the list stays empty.
        if (!StringUtil.isBlank(id)) {

            RequestParams params = new RequestParams();

            params.addBodyParameter("activeid", id);
            MyhttpUtil.getIntance().get(this, params, UrlUtil.activejoin, this, true);
        }
    }

    @Override
    public void result(String result, String url) {
        LG.d(ActiveHelpListActivity.class, result);
        JSONObject j = JSONObject.parseObject(result);
        int code = j.getIntValue("Code");
        // For any other Code the adapter that is already set stays in place.
        if (code == 1) {
            JSONObject json = j.getJSONObject("activejoin");
            // ownerId is the active's owner from the reply, userId is the cached user's id.
            // ownerId.equals throws if the reply has no userid.
            String ownerId = json.getString("userid");
            // Appending "" turns whatever getUserid returns into a String, so it can be compared
            // with equals against the reply's userid.
            String userId = UserControler.u.getUserid() + "";
            if (ownerId.equals(userId)) {
                ActiveJoinItemAdpter dapter = new ActiveJoinItemAdpter(this, json.getJSONArray("joinuser"), true);
                listview.setAdapter(dapter);
            } else {
                ActiveJoinItemAdpter dapter = new ActiveJoinItemAdpter(this, json.getJSONArray("joinuser"), false);
                listview.setAdapter(dapter);
            }
        }

    }

}
