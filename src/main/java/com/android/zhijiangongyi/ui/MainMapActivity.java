/*
 * Shows the do-good screen: a slide show three fifths of the screen width high above a
 * LinearLayout of activity rows, with two tabs, pull-to-refresh and load-more. Each tab click,
 * refresh, load-more and resume ends in getIndex, which posts activeClass (flag) and p (page) to
 * the active URL. result then rebuilds the rows and the slide show from the answer. flag and page
 * are shared state: tab clicks and refresh reset page to 1, load-more adds 1, and result uses page
 * to decide whether to replace or append.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.LinearLayoutActivetItermAdapter;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.ActiveItermBean;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.GoodMapSlideShowView;
import com.android.zhijiangongyi.view.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
* 做善事界面
 */
@ContentView(R.layout.good_map)
public class MainMapActivity extends Activity implements MyhttpUtil.HttpCallBack,PullToRefreshLayout.OnRefreshListener{

  
    private int page = 1;
    @ViewInject(R.id.xListView1)
    private LinearLayout listView;
    private LinearLayoutActivetItermAdapter adapterA ;
	@ViewInject(R.id.slideShowView1)
	private GoodMapSlideShowView slide;
	@ViewInject(R.id.reflash)
	private PullToRefreshLayout reflash;
	@ViewInject(R.id.love_message)
	private TextView viewMessage;
	@ViewInject(R.id.public_active)
	private TextView viewActive;
	
	/**
	 * Selected tab as sent in activeClass: 2 for the public-activity tab, which is the starting
	 * one, and 1 for the love-message tab.
	 */
	private int flag = 2;
	
	private List<ActiveItermBean> active = new ArrayList<ActiveItermBean>();  
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int w = metric.widthPixels;
		// Integer math: a 720-pixel width gives 144 * 3 = 432 pixels high.
		int h = ((w / 5) * 3);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
		slide.setLayoutParams(layoutParams);
		reflash.setOnRefreshListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		getIndex();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		slide.destoryBitmaps();
	}

	@OnClick(R.id.iocn_search_view)
    public void clickSearch(View v){
    	Intent intent=new Intent(this, SearchActivity.class);
    	intent.putExtra("type", 1);
    	startActivity(intent);
    }
    
	@OnClick(R.id.love_message)
	public void clickMessage(View v) {
		// The love-message tab gets the highlighted background and red text while the other tab is
		// cleared; clickActive does the reverse.
		viewActive.setBackground(null);
		viewActive.setTextColor(Color.WHITE);
		viewMessage.setBackgroundResource(R.drawable.map_bar_off);
		viewMessage.setTextColor(Color.RED);
		flag = 1;
		page = 1;
		// page and list are reset so the new tab's answer replaces the other tab's rows instead of
		// being appended to them.
		active = new ArrayList<ActiveItermBean>();
		getIndex();
	}

    @OnClick(R.id.public_active)
    public void clickActive(View v){
    	viewActive.setBackgroundResource(R.drawable.map_bar_on);
		viewActive.setTextColor(Color.RED);
		viewMessage.setBackground(null);
		viewMessage.setTextColor(Color.WHITE);
		flag = 2;
		page = 1;
		active = new ArrayList<ActiveItermBean>();
		getIndex();
    }
	public void getIndex() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("activeClass", flag + "");
        params.addBodyParameter("p", page + "");
        MyhttpUtil.getIntance().get(this, params, UrlUtil.active, this, true);
    }
	@Override
	public void result(String result, String url) {
		// Both spinners are stopped first, for every answer, including a blank one or one whose
		// code is not 1.
		reflash.refreshFinish(PullToRefreshLayout.SUCCEED);
	    reflash.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	    
		if(StringUtil.isNotBlank(result)){
			LG.d(LoginActivity.class, result);
			JSONObject json = JSONObject.parseObject(result);
			int code = json.getIntValue("Code");
			if(code == 1){
				//列表
				if (page == 1) {
                    active = JSONArray.parseArray(json.getString("activeList"), ActiveItermBean.class);
                } else {
                    active.addAll(JSONArray.parseArray(json.getString("activeList"), ActiveItermBean.class));
                }
                // The adapter is rebuilt over the whole list for every answer rather than
                // notified, and the slide show then receives the whole answer object, not only its
                // flashList.
                adapterA =new LinearLayoutActivetItermAdapter(this, active,flag,listView);
                 adapterA.setView();
                //轮播图
				slide.setListBean(json);
			}else{
				// When the code is not 1, a page-1 request clears the rows, but for a later page
				// the rows already shown stay and page keeps its raised value.
				if (page == 1) {
                    active = new ArrayList<ActiveItermBean>();
                    
                }
				adapterA =new LinearLayoutActivetItermAdapter(this, active,flag,listView);
				adapterA.setView();
				// type and an empty flashList are written into the answer so the slide show gets
				// the same kind of object as on success, with the current tab type.
				json.put("type", flag+"");
				json.put("flashList", new JSONArray());
				slide.setListBean(json);
			}
		}
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		active = new ArrayList<ActiveItermBean>();
		getIndex();
		
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// page is raised before the request and not lowered if the answer's code is not 1, so the
		// next load-more asks for the page after it.
		page = page + 1;
		getIndex();
		
	}
}
