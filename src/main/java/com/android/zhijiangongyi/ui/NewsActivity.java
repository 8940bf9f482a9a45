/*
 * Lists the user's messages in a pull-to-refresh XListView and lets the user delete them through
 * the adapter's MessgeDel callback. Loading (getMessage) and deleting (delMessage) both post to
 * the server and answer in result, which tells the two apart by URL. A placeholder row with type
 * and id -1 is placed at the head of the first page until the user dismisses it, and the dismissal
 * is remembered in the isdel preference.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.MessageListingAdapter;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.MessageBean;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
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

@ContentView(R.layout.news_index)
public class NewsActivity extends Activity implements MessageListingAdapter.MessgeDel, MyhttpUtil.HttpCallBack,
        XListView.IXListViewListener {

    @ViewInject(R.id.listviews)
    private XListView listviews;
    @ViewInject(R.id.content)
    private TextView content;
    private MessageListingAdapter adapter;
    /**
     * Rows for all loaded pages; replaced by a new list whenever loading restarts at page 1.
     */
    private List<MessageBean> mMessageItems = new ArrayList<MessageBean>();
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        ViewUtils.inject(this);
        listviews.setPullLoadEnable(true);
        listviews.setPullRefreshEnable(true);
        listviews.setXListViewListener(this);
        // The adapter is created once, with this activity as its delete callback, and gets the
        // current list on each load.
        adapter = new MessageListingAdapter(this, this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Each resume restarts from page 1 with an empty list.
        onRefresh();
    }

    @OnClick(R.id.view)
    public void clickBack(View v) {
        finish();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    /**
     * Posts only the message id; the success case is handled in result under UrlUtil.delMessage.
     */
    public void delet(String id) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        MyhttpUtil.getIntance()
                .post(this, params, UrlUtil.delMessage, this, true);
    }

    public void getList() {
        String id = (String) SharedPreferencesUtils
                .getParam(this, "userID", "");

        if (!StringUtil.isBlank(id)) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", id);
            params.addBodyParameter("p", page + "");
            MyhttpUtil.getIntance().post(this, params, UrlUtil.getMessage,
                    this, true);
        }
    }

    @Override
    public void del(String id) {
        // Id -1 is the placeholder row from setList: dismissing it stores isdel=1, so setList
        // stops adding it, and the list reloads from page 1 with no server delete.
        if ("-1".equals(id)) {
            SharedPreferencesUtils.setParam(this, "isdel", 1);
            page = 1;
            mMessageItems = new ArrayList<MessageBean>();
            getList();

        } else {
            delet(id);
        }
    }

    @Override
    public void result(String result, String url) {
        LG.d(LoginActivity.class, result);
        JSONObject json = JSONObject.parseObject(result);

        int code = json.getIntValue("Code");

        // Both requests share this callback, so the reply is identified by the URL it was sent to.
        if (url.equals(UrlUtil.delMessage)) {
            if (code == 1) {
                adapter.notifyDataSetChanged();
                Common.showToast(this, "删除成功！", false);
                // reload from the first page so remaining messages are not appended twice
                page = 1;
                mMessageItems = new ArrayList<MessageBean>();
                getList();
            }
        } else if (url.equals(UrlUtil.getMessage)) {
            listviews.stopLoadMore();
            listviews.stopRefresh();

            // The placeholder is added before the page's messages, so on page 1 it comes first.
            setList();

            if (code == 1) {

                // Later pages append to the rows already loaded.
                mMessageItems.addAll(JSONArray.parseArray(
                        json.getString("message"), MessageBean.class));

            }

            if (mMessageItems != null) {
                adapter.setmMessageItems(mMessageItems);
                listviews.setAdapter(adapter);
            }

        }
    }

    public void setList() {
        // isdel reads as -1 when it was never set; only then, and only on page 1, is the
        // placeholder added.
        int isDel = (Integer) SharedPreferencesUtils.getParam(this, "isdel", -1);

        if (isDel == -1 && page == 1) {
            MessageBean m = new MessageBean();
            m.setType(-1);
            m.setId(-1);
            mMessageItems.add(m);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        mMessageItems = new ArrayList<MessageBean>();
        getList();
    }

    @Override
    public void onLoadMore() {
        page++;
        getList();
    }
}
