/*
 * Builds the home screen: a list whose header holds a slide show, a grid of urgent projects, a
 * grid of love-count digits and a project counter, with a fixed footer below. Each resume starts
 * the index and product requests through MyhttpUtil and also starts a handler loop that fetches
 * the love count once a minute until onPause stops it. All three answers come back to result,
 * which tells them apart by the URL passed back and acts only on Code 1.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.NumItermAdpter;
import com.android.zhijiangongyi.adpter.ProjectIndexAdapter;
import com.android.zhijiangongyi.adpter.ProjectItermIndexAdapter;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.ProductItermBean;
import com.android.zhijiangongyi.model.SwitchImageBean;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.SlideShowView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

// 首页界面
@ContentView(R.layout.main_index_test)
public class MainIndexTestActivity extends Activity implements MyhttpUtil.HttpCallBack {

	private ProjectItermIndexAdapter itemAdapter;
	@ViewInject(R.id.listview)
    private ListView lin;
    private NumItermAdpter adapterNum;
    private ProjectIndexAdapter adapter;
    /**
     * The three lists start empty so they are never null, and each matching answer replaces one of
     * them wholesale.
     */
    private List<SwitchImageBean> imageBan = new ArrayList<SwitchImageBean>();
    private List<ProductItermBean> urgentList = new ArrayList<ProductItermBean>();
    private List<ProductItermBean> productList = new ArrayList<ProductItermBean>();
    
    /**
     * Sent as the p parameter of the product request; nothing in this class changes it, so each
     * product request asks for page 1.
     */
    private int page = 1;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitManager.getInstance().addActivity(this);
        ViewUtils.inject(this);
        DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric); 
        // The header views are injected into this holder, not the activity, because they live in
        // the inflated header layout rather than the content view.
        viewHolder=new Viewholder();
        //头部
        View headerView = LayoutInflater.from(this).inflate(R.layout.index_test, null);
        ViewUtils.inject(viewHolder, headerView);
        int w=metric.widthPixels;
		// Height is three fifths of the width with integer division: a 1080-pixel width gives 216
		// * 3 = 648 pixels, and 1081 also gives 648.
		int h = ((w / 5) * 3);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
		viewHolder.slid.setLayoutParams(layoutParams);
		// Header and footer are added here, before result ever calls setAdapter on this list.
		lin.addHeaderView(headerView);
		View buttom = LayoutInflater.from(this).inflate(R.layout.buttom_layout, null);
		// The false flag makes the footer row not selectable; null attaches no data object to it.
		lin.addFooterView(buttom,null,false);
    }
	@Override
	public void onResume() {
		super.onResume();
		// Posting run right away fetches the love count now; run then reposts itself, so the count
		// refreshes while the screen is in front.
		handler.post(run);
		 getIndex(true);
		 getList();
		
	}
	 private Handler handler=new Handler();
	
	private Runnable run=new Runnable() {
		
		@Override
		public void run() {
			getLoveCout();
			// 60000 ms means one love-count request per minute.
			handler.postDelayed(run, 60000);
		}
	};
	
	Viewholder viewHolder;
    class Viewholder{
    	@ViewInject(R.id.slideShowView1)
        private SlideShowView slid;
        @ViewInject(R.id.gridView1)
        private GridView countGrid;
        @ViewInject(R.id.count)
        private GridView urgentGrid;
        @ViewInject(R.id.listview)
        private ListView listView;
        @ViewInject(R.id.project_num)
        private TextView proNum;
    	
    	
    }
    
    @OnClick(R.id.iocn_search_view)
    public void clickSearch(View v){
    	Intent intent=new Intent(this, SearchActivity.class);
    	intent.putExtra("type", 0);
    	startActivity(intent);
    }
    
    @OnClick(R.id.more_project)
    public void cliclMore(View v){
    	startActivity(new Intent(this, ProjectMoreActivity.class));
    }
    
 
	@Override
	public void onPause() {
		super.onPause();
		// removeCallbacksAndMessages(null) also drops any other pending post on this handler, so
		// no love-count request starts while paused.
		handler.removeCallbacks(run);
		handler.removeCallbacksAndMessages(null);
		// Bitmaps are released here; the next onResume requests the index again, and its answer
		// gives the slide show a fresh list.
		viewHolder.slid.destoryBitmaps();
	}

    
    //首页
    public void getIndex(boolean isLoading) {
		RequestParams params = new RequestParams();
		// isLoading is passed on to MyhttpUtil; onResume passes true for this request, while the
		// product and love-count requests pass false.
		MyhttpUtil.getIntance().get(this, params, UrlUtil.index, this,isLoading);
	}
	
    //公益项目
	public void getList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class", "0");
		params.addBodyParameter("p", page + "");
		MyhttpUtil.getIntance().get(this, params, UrlUtil.product, this, false);
	}
    
	//爱心指数
	public void getLoveCout() {
		RequestParams params = new RequestParams();
		MyhttpUtil.getIntance().get(this, params, UrlUtil.lovecount, this, false);
	}

	@Override
	public void result(String result, String url) {
		if (StringUtil.isNotBlank(result)) {
			try {
				//轮播图、爱心指数、急需什么功能表
				JSONObject json = JSONObject.parseObject(result);
				if (null != json) {
					int code = json.getIntValue("Code");
					if (code == 1) {
						// url is compared with the constant it was requested with, so each answer
						// goes to the branch for its own request.
						if (UrlUtil.index.equals(url)) {
							// flashList and urgentpro both sit under the data object; each index
							// answer replaces both lists and builds a new urgent-grid adapter.
							imageBan = JSONArray.parseArray(json.getJSONObject("data").getString("flashList"),
									SwitchImageBean.class);
							urgentList = JSONArray.parseArray(json.getJSONObject("data").getString("urgentpro"),
									ProductItermBean.class);
							viewHolder.slid.setListBean(imageBan);
							adapter = new ProjectIndexAdapter(this, urgentList);
							viewHolder.urgentGrid.setAdapter(adapter);
						} else if (UrlUtil.product.equals(url)) {
							//公益项目列表
							productList = new ArrayList<ProductItermBean>();
							// productList sits at the top level of the answer, unlike the index
							// data; a new adapter replaces the old one on each answer.
							productList = JSONArray.parseArray(json.getString("productList"), ProductItermBean.class);
							itemAdapter = new ProjectItermIndexAdapter(this, productList);
							// The counter then shows how many items this answer held, e.g. 8 items
							// gives 8个.
							lin.setAdapter(itemAdapter);
							//更新公益项目个数
							viewHolder.proNum.setText(productList.size() + "个");
						} else if (UrlUtil.lovecount.equals(url)) {
							//爱心指数
							String count = json.getString("count");
							// Left-pads with zeros to 11 characters: 12345 becomes 00000012345,
							// and a count of 11 or more characters is left as it is.
							while (count.length() < 11) {
								count = "0" + count;
							}
							// Each character of the padded string, zeros included, is handed to
							// the digit grid's adapter.
							adapterNum = new NumItermAdpter(this, count.toCharArray());
							viewHolder.countGrid.setAdapter(adapterNum);
						}
					}
				}

			} catch (Exception e) {
				// A parse error or a missing field in any branch ends here and leaves the views as
				// they were.
				e.printStackTrace();
			}
		}
	}
}
