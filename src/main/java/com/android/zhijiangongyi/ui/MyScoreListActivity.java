/*
 * Shows the user's 公益币 balance and a paged history of score records, filtered by three tabs: all,
 * income and spending. onResume, tab clicks, pull-to-refresh and load-more each set page (and, for
 * tabs, state) and then call get, which sends userid, state and p to the score list endpoint.
 * result shows the integral balance, then either replaces the JSONArray of records on page 1 or
 * appends to it on later pages, and binds a new adapter.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.ScoreItermAdpter;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.score_list)
public class MyScoreListActivity extends Activity implements MyhttpUtil.HttpCallBack,
        XListView.IXListViewListener {

    @ViewInject(R.id.xListView1)
    private XListView viewList;

    @ViewInject(R.id.score)
    private TextView score;

    @ViewInject(R.id.all)
    private TextView viewAll;
    @ViewInject(R.id.income)
    private TextView viewIn;
    @ViewInject(R.id.pay)
    private TextView viewPay;

    private ScoreItermAdpter scoreAdapter;
    /**
     * Filter sent as state: empty for all records, "0" for income and "1" for spending; it is set
     * by cliclSelect.
     */
    private String state = "";
    private int page = 1;

    /**
     * Raw JSON rows accumulated across pages and passed straight to the adapter.
     */
    private JSONArray scoreList = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        ViewUtils.inject(this);
        viewList.setPullLoadEnable(true);
        viewList.setPullRefreshEnable(true);
        viewList.setXListViewListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // Returning to the screen reloads from the first page, keeping the last selected filter.
        page = 1;
        get();
    }

    @OnClick(R.id.view)
    public void cliclBack(View v) {
        finish();
    }

    @OnClick(R.id.ruler)
    public void clickRule(View v) {
        startActivity(new Intent(this, GuiZeActivity.class));
    }

    @OnClick({R.id.all, R.id.income, R.id.pay})
    public void cliclSelect(View v) {
        // Paging and the accumulated rows are reset before the filter changes, so the reply for
        // the new filter is treated as a fresh page 1.
        page = 1;

        scoreList = new JSONArray();
        switch (v.getId()) {
            case R.id.all:
                state = "";
                // The chosen tab gets the gray background, size 13 and black text, and the other
                // two get no background, size 12 and #AAAAAA text; each case repeats this pattern
                // for its own tab.
                viewAll.setBackgroundResource(R.drawable.gray_bg);
                viewAll.setTextSize(13);
                viewAll.setTextColor(getResources().getColor(R.color.black));
                viewPay.setTextColor(Color.parseColor("#AAAAAA"));
                viewIn.setTextColor(Color.parseColor("#AAAAAA"));
                viewIn.setBackground(null);
                viewIn.setTextSize(12);
                viewPay.setBackground(null);
                viewPay.setTextSize(12);
                break;
            case R.id.income:
                state = "0";
                viewIn.setBackgroundResource(R.drawable.gray_bg);
                viewIn.setTextSize(13);
                viewIn.setTextColor(getResources().getColor(R.color.black));
                viewAll.setBackground(null);
                viewAll.setTextSize(12);
                viewPay.setBackground(null);
                viewPay.setTextSize(12);
                viewPay.setTextColor(Color.parseColor("#AAAAAA"));
                viewAll.setTextColor(Color.parseColor("#AAAAAA"));
                break;

            case R.id.pay:
                state = "1";
                viewPay.setBackgroundResource(R.drawable.gray_bg);
                viewPay.setTextColor(getResources().getColor(R.color.black));
                viewPay.setTextSize(13);
                viewIn.setBackground(null);
                viewIn.setTextSize(12);
                viewAll.setBackground(null);
                viewAll.setTextSize(12);
                viewIn.setTextColor(Color.parseColor("#AAAAAA"));
                viewAll.setTextColor(Color.parseColor("#AAAAAA"));
                break;
        }
        get();
    }

    public void get() {
        String id = (String) SharedPreferencesUtils
                .getParam(this, "userID", "");
        // A blank stored userID sends nothing.
        if (!StringUtil.isBlank(id)) {

            RequestParams params = new RequestParams();
            params.addBodyParameter("userid", id);
            params.addBodyParameter("state", state);
            params.addBodyParameter("p", page + "");

            MyhttpUtil.getIntance().get(this, params, UrlUtil.scoreList, this,
                    true);
        }
    }

    @Override
    public void result(String result, String url) {
        // The reply is parsed before anything is checked, and the loading indicators are stopped
        // on every reply.
        JSONObject json = JSONObject.parseObject(result);
        viewList.stopLoadMore();
        viewList.stopRefresh();
        int code = json.getIntValue("Code");
        if (code == 1) {
            // The balance is refreshed on every successful page; for example, integral 120 is
            // shown as "120公益币".
            int s = json.getIntValue("integral");
            score.setText(s + "公益币");

            // Page 1 replaces the rows and later pages append; a null array on page 1 is swapped
            // for an empty one just below.
            if (page == 1) {
                scoreList = json.getJSONArray("scoreList");
            } else {
                scoreList.addAll(json.getJSONArray("scoreList"));
            }
            if (scoreList == null) {
                scoreList = new JSONArray();
            }
            scoreAdapter = new ScoreItermAdpter(this, scoreList);
            viewList.setAdapter(scoreAdapter);

        } else {

            // On a non-success code, page 1 clears the list so a failed refresh shows nothing,
            // while a failed later page keeps the rows already loaded.
            if (page == 1) {
                scoreList = new JSONArray();
            }
            scoreAdapter = new ScoreItermAdpter(this, scoreList);
            viewList.setAdapter(scoreAdapter);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        get();
    }

    @Override
    public void onLoadMore() {
        // A pull-up asks for the next page; after p=1 it requests p=2, and result appends those
        // rows.
        page++;
        get();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with JPushInterface.onResume in onResume.
        JPushInterface.onPause(this);
    }
}
