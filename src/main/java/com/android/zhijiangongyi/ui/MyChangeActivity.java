/*
 * Lists the user's exchange orders in an XListView with pull-to-refresh and load-more. getList
 * posts the stored userID and the page to the order URL through its own xUtils HttpUtils call, not
 * through MyhttpUtil, and both callbacks stop the pull spinners before anything else. page is the
 * shared state: resume and refresh set it to 1, load-more adds 1, and the success callback uses it
 * to replace or append.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.OdertItermAdpter;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.OrderBean;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.XListView;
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

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.convert_list)
public class MyChangeActivity extends Activity implements XListView.IXListViewListener {

    @ViewInject(R.id.xListView1)
    private XListView listview;

    private int page = 1;

    private List<OrderBean> list = new ArrayList<OrderBean>();

    private OdertItermAdpter orderAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        ViewUtils.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // The listener and pull modes are set, and the list reloaded from page 1, on every resume.
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        page = 1;
        getList();
    }
    
    @OnClick(R.id.back)
    public void clickBack(View v){
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    // 重新加载
    @Override
    public void onRefresh() {
        page = 1;
        getList();
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        // page is raised before the request and stays raised if the answer's code is not 1, so the
        // next load-more asks for the page after it.
        page = page + 1;
        getList();
    }

    // 获取订单兑换列表
    public void getList() {
        String id = (String) SharedPreferencesUtils.getParam(this, "userID", "");
        // With no stored id no request is sent, and the list stays as it is.
        if (StringUtil.isBlank(id)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", id);
        // The page number goes out under the key page, while the other list screens here send it
        // as p.
        params.addBodyParameter("page", page + "");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, UrlUtil.order, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request leaves the list unchanged, and page is not rolled back.
                Common.cancelLoading();
                listview.stopLoadMore();
                listview.stopRefresh();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // On either outcome the loading indicator and both spinners are stopped, so the
                // list does not stay in its pulling state.
                Common.cancelLoading();
                listview.stopLoadMore();
                listview.stopRefresh();
                if (StringUtil.isNotBlank(responseInfo.result)) {
                    LG.d(DonationListActivity.class, responseInfo.result);
                    JSONObject json = JSONObject.parseObject(responseInfo.result);
                    int code = json.getIntValue("Code");
                    if (code == 1) {
                        // Page 1 (or the first list shown) replaces the whole list and adapter; later
                        // pages are appended.
                        List<OrderBean> pageOrders = JSONArray.parseArray(json.getString("order"), OrderBean.class);
                        if (page == 1 || orderAdapter == null) {
                            list = pageOrders;
                            orderAdapter = new OdertItermAdpter(MyChangeActivity.this, list);
                            listview.setAdapter(orderAdapter);
                        } else {
                            list.addAll(pageOrders);
                            orderAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // When the code is not 1, a toast says there are no exchange records on
                        // any page, including a load-more past the last one, and the rows already
                        // shown stay.
                        Common.showToast(MyChangeActivity.this, "您还没有兑换善品的记录，快去善品商城兑换吧！", false);
                    }
                }
            }
        });
    }
}
