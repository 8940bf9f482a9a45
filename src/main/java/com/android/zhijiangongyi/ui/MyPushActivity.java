/*
 * Shows the signed-in user's products or activities in a pull-to-refresh XListView, with two tab
 * labels to switch between them. Tab clicks, onResume, pull-to-refresh and load-more all lead to
 * getList, which sends the user id, the tab number in current and the page number. The reply
 * arrives in result, which replaces the list on page 1 and appends to it on later pages. The
 * fields current and page are shared by every path, and they must be set before getList is called,
 * because result reads them to decide how to merge the reply.
 */
package com.android.zhijiangongyi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.ActivetItermAdapter;
import com.android.zhijiangongyi.adpter.ProjectItermAdapter;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.ActiveItermBean;
import com.android.zhijiangongyi.model.ProductItermBean;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.charity_map)
@SuppressLint("ResourceAsColor")
public class MyPushActivity extends Activity implements XListView.IXListViewListener,
        MyhttpUtil.HttpCallBack {

    @ViewInject(R.id.views1)
    private TextView tabProject;
    @ViewInject(R.id.views2)
    private TextView tabActive;
    @ViewInject(R.id.xListView1)
    private XListView viewList;

    private ProjectItermAdapter adapterP;
    private ActivetItermAdapter adapterA;
    /**
     * Selected tab: 1 means products (productList, ProjectItermAdapter) and 2 means activities
     * (activeList, ActivetItermAdapter); it is also sent as the state parameter.
     */
    private int current = 1;

    /**
     * Static, so it is shared by all instances; when it equals 1, each getList call requests
     * UrlUtil.join instead of UrlUtil.mylaunch.
     */
    public static int flage = 0;
    /**
     * One-based page number sent as p; it is reset to 1 for a fresh list and incremented by
     * onLoadMore.
     */
    private int page = 1;
    /**
     * Each tab keeps its own accumulated rows, so switching tabs never mixes the two item types.
     */
    private List<ProductItermBean> pro = new ArrayList<ProductItermBean>();
    private List<ActiveItermBean> active = new ArrayList<ActiveItermBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        ViewUtils.inject(this);

        // Registers this activity for onRefresh and onLoadMore; no request is made here because
        // onResume loads the first page.
        viewList.setXListViewListener(this);
        viewList.setPullLoadEnable(true);
        viewList.setPullRefreshEnable(true);

    }

    @OnClick(R.id.view)
    private void clickBack(View v) {
        finish();

    }

    /**
     * 产品
     *
     * @param v
     */
    @OnClick(R.id.views1)
    @SuppressLint({"ResourceAsColor", "NewApi"})
    private void clickProjects(View v) {
        // Paging and the product list are reset before the request, so result treats the reply as
        // page 1 and replaces the earlier rows instead of appending to them.
        page = 1;
        tabProject.setBackgroundResource(R.drawable.map_bar_on3);

        tabProject.setTextColor(Color.WHITE);
        tabActive.setBackground(null);
        tabActive.setTextColor(Color.BLACK);
        current = 1;
        pro = new ArrayList<ProductItermBean>();
        getList(current);

    }

    /**
     * 活动
     *
     * @param v
     */
    @OnClick(R.id.views2)
    @SuppressLint("ResourceAsColor")
    private void clickActives(View v) {
        page = 1;
        tabProject.setBackground(null);
        tabProject.setTextColor(Color.BLACK);

        tabActive.setBackgroundResource(R.drawable.map_bar_off3);
        tabActive.setTextColor(Color.WHITE);
        current = 2;
        active = new ArrayList<ActiveItermBean>();
        getList(current);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with JPushInterface.onResume in onResume.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Every return to the screen reloads the first page of the selected tab, dropping any
        // appended pages.
        page = 1;
        getList(current);

    }

    @Override
    public void onRefresh() {
        page = 1;
        getList(current);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, so result sees a page above 1 and appends; for
        // example, with pages 1 and 2 shown, a pull-up asks for p=3.
        page++;
        getList(current);
    }

    /**
     * 得到列表
     *
     * @param current1
     */
    public void getList(int current1) {
        // Nothing is requested when no userID is stored.
        String id = (String) SharedPreferencesUtils
                .getParam(this, "userID", "");
        if (!StringUtil.isBlank(id)) {
            String url = UrlUtil.mylaunch;
            if (flage == 1) {
                url = UrlUtil.join;
            }

            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", id);
            params.addBodyParameter("state", current + "");
            params.addBodyParameter("p", page + "");

            // The reply comes back through result together with the URL it was sent to.
            MyhttpUtil.getIntance().get(this, params, url, this, true);

        }

    }

    @Override
    public void result(String result, String url) {
        // Both loading indicators are stopped on every reply, whichever gesture started it.
        viewList.stopLoadMore();
        viewList.stopRefresh();
        if (StringUtil.isNotBlank(result)) {
            JSONObject json = JSONObject.parseObject(result);
            // Only Code 1 changes the list; any other code leaves the current rows on screen.
            int code = json.getIntValue("Code");

            if (code == 1) {
                if (current == 1) {
                    if (page == 1) {
                        pro = JSONArray.parseArray(
                                json.getString("productList"),
                                ProductItermBean.class);
                    } else {
                        pro.addAll(JSONArray.parseArray(
                                json.getString("productList"),
                                ProductItermBean.class));
                    }
                    // A missing list in the page-1 reply parses to null, so an empty list is put
                    // in its place before the adapter is built.
                    if (pro == null) {
                        pro = new ArrayList<ProductItermBean>();
                    }

                    // Each reply sets a new adapter over the whole accumulated list instead of
                    // notifying the old adapter.
                    adapterP = new ProjectItermAdapter(this, pro);
                    viewList.setAdapter(adapterP);

                } else if (current == 2) {

                    if (page == 1) {
                        active = JSONArray.parseArray(
                                json.getString("activeList"),
                                ActiveItermBean.class);
                    } else {
                        active.addAll(JSONArray.parseArray(
                                json.getString("activeList"),
                                ActiveItermBean.class));
                    }
                    if (active == null) {
                        active = new ArrayList<ActiveItermBean>();
                    }
                    adapterA = new ActivetItermAdapter(this, active, -1);
                    viewList.setAdapter(adapterA);
                }

            }

        }
    }

}
