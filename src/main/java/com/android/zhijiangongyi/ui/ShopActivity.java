/*
 * Shows the user's points balance and a paged list of goods that can be exchanged for points. A
 * goods tap comes in through handlerMessage. If the user has an address, the item has stock and
 * there are enough points, a buy is posted with money "0". If points fall short, TipsPopWindow
 * shows the shortfall and then PayPopWindow offers Alipay or WeChat payment. Alipay success
 * reaches paySuccess, and a stored payCode of 0 found on resume also triggers the buy. result
 * handles both the goods list and the buy reply by URL, sharing page, list, goodsInfo, money and
 * isRequest.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.LinearLayoutProductItermAdpter;
import com.android.zhijiangongyi.apliy.ApiyPay;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.User;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.CircleImageView;
import com.android.zhijiangongyi.view.PayPopWindow;
import com.android.zhijiangongyi.view.PullToRefreshLayout;
import com.android.zhijiangongyi.view.TipsPopWindow;
import com.android.zhijiangongyi.wxpay.WxPay;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;

@ContentView(R.layout.shop)
public class ShopActivity extends Activity implements PullToRefreshLayout.OnRefreshListener,LinearLayoutProductItermAdpter.HandlerLister,TipsPopWindow.TipsLister,PayPopWindow.MyLister,MyhttpUtil.HttpCallBack,ApiyPay.PayCallBack{
	@ViewInject(R.id.xListView1)
	private LinearLayout listview;
	@ViewInject(R.id.integral)
	private TextView viewIntegral;//用户积分
	@ViewInject(R.id.avater)
	private CircleImageView viewAvater;//头像
	@ViewInject(R.id.name)
	private TextView viewName;//名字
	@ViewInject(R.id.reflash)
	private PullToRefreshLayout reflash;//刷新
	@ViewInject(R.id.num)
	private TextView viewNum;//库存数
	@ViewInject(R.id.isTrue)
	private ImageView istrue;
	private LinearLayoutProductItermAdpter adapter;
	private TipsPopWindow tips;
	private PayPopWindow pay;
	/**
	 * One-based page number sent as p. It resets to 1 on resume, on refresh and after a successful
	 * buy, and goes up by one on load-more.
	 */
	private int page=1;
	/**
	 * Goods from all loaded pages; page 1 replaces it and later pages append.
	 */
	private JSONArray list=new JSONArray();
	/**
	 * Item JSON from the last accepted tap; upload and both payment paths read goodsid, goodsName
	 * and goodsContent from it.
	 */
	private JSONObject goodsInfo;
	/**
	 * Minimum gap in milliseconds between two accepted exchange taps.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 2000;
	/**
	 * Amount sent with the buy: "0" for a points-only exchange, or the paid amount set in
	 * click(String, int).
	 */
	private String money="0";
	@ViewInject(R.id.rule)
	private TextView viewRule;
	@ViewInject(R.id.view)
	private LinearLayout views;
	/**
	 * Set when a points-only buy is sent and cleared when the buy reply arrives; while set, goods
	 * taps are ignored.
	 */
	private boolean isRequest=false;
	private long lastClickTime=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}
	@Override
	public void onResume(){
		super.onResume();
		if(reflash!=null){
			reflash.setOnRefreshListener(this);
		}
		// Absent means 1000. A value of 0 sends the buy for the current goodsInfo and money.
		int code= (Integer) SharedPreferencesUtils.getParam(this, "payCode", 1000);
	   	if(code==0){
	   		upload();
	   	}
	   	User u=UserControler.getUser(ShopActivity.this);
		if (u!=null) {
			viewName.setText(u.getUsernick());
		    viewIntegral.setText(u.getIntegral() + "公益币");
		    if(StringUtil.isNotBlank(u.getHeadpic())){
		    	Common.displayImage(viewAvater, this, u.getHeadpic());
		    }
		    if(u.getState()==2){
				istrue.setVisibility(View.VISIBLE);
			}
		    
		}
		// Every resume reloads the first page of goods.
		page=1;
	   	getIndex();
	}
	
	@OnClick(R.id.rule)
	public void clickRule(View v){
		startActivity(new Intent(ShopActivity.this,GuiZeActivity.class));
	}
	
	@OnClick(R.id.search)
	public void clickSearch(View v){
		Intent intent = new Intent(ShopActivity.this, SearchActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent);
	}
	
	/**
	 * Fills the header from UserControler.u and shows the icon_17 drawable beside the name only
	 * for state 2, clearing it otherwise.
	 */
	public void initView() {
		User u = UserControler.u;
		Common.displayImage(viewAvater, this, u.getHeadpic());
		viewName.setText(u.getName());
		viewIntegral.setText(u.getIntegral() + "公益币");
		if (u.getState() == 2) {
			Common.setDrawable(viewName, R.drawable.icon_17, this, 2);
		} else {
			Common.setDrawable(viewName, 0, this, 2);
		}
	}

	
	@Override
	public void handlerMessage(String message) {
		// 利用Calendar类和毫秒数之差从而获取系统时间
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// lastClickTime starts at 0, so the first tap passes. Example: taps at 5000 and 6500 ms
		// give a gap of 1500, which is not above 2000, so the second tap is dropped. An accepted
		// tap updates the time even when isRequest then blocks it.
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
				if(!isRequest){
					goodsInfo=JSONObject.parseObject(message);
					int core=goodsInfo.getIntValue("score");
					int count=goodsInfo.getIntValue("count");
					// Address present and stock above 0 leads to the points check; otherwise stock
					// 0 or less gets the stock toast, and a missing address gets the address
					// toast.
					if(StringUtil.isNotBlank(UserControler.u.getAddress())&&count>0){
					  if(UserControler.u.getIntegral()-core>=0){
						  isRequest=true;
						  money="0";
						  upload();
					   }else{
						 // Shortfall in points. Example: score 500 with 320 points gives c = 180,
						 // passed to the tips popup as text.
						 int c=core- UserControler.u.getIntegral()  ;
						 tips=new TipsPopWindow(ShopActivity.this, this,c+"",2);
						 tips.showAtLocation(views, Gravity.CENTER, 0, 0);
					   }
					}else if(count<=0){
						Common.showToast(ShopActivity.this, "商品库存为0，暂时不能兑换", false);
					}else{
						Common.showToast(ShopActivity.this, "请先前往个人中心填写地址", false);
					}
				}
		}

	}

	@Override
	public void click(String money) {
			pay=new PayPopWindow(ShopActivity.this, this,money,false,2);
			pay.showAtLocation(views, Gravity.CENTER, 0, 0);
	}

	@Override
	public void click(String money, int pay) {
		this.money=money;
		if(pay==0){
			ApiyPay apiPay=new ApiyPay(ShopActivity.this, this);
			apiPay.pay(goodsInfo.getString("goodsName"),goodsInfo.getString("goodsContent"), money);
		}else{
			WxPay wxPay=new WxPay(ShopActivity.this);
			wxPay.getPay(goodsInfo.getString("goodsName"), money);
		}
	}
	
	
	public void getIndex(){
		RequestParams params=new RequestParams();
		params.addBodyParameter("p", page+"");
		MyhttpUtil.getIntance().get(this, params, UrlUtil.goods, this, true);
	}
	public void upload(){
		String uid=(String)SharedPreferencesUtils.getParam(ShopActivity.this, "userID", "");
		if(!StringUtil.isBlank(uid)){
			RequestParams params=new RequestParams();
			params.addBodyParameter("goodsid",goodsInfo.getString("goodsid"));
			params.addBodyParameter("userid",uid);
			params.addBodyParameter("money",money);
			// The reply comes back to result with UrlUtil.buy as url.
			MyhttpUtil.getIntance().post(this, params, UrlUtil.buy, this, true);
		}
	}
	
	
	
	

	@Override
	public void result(String result, String url) {
		LG.d(LoginActivity.class,result);
		// The reply is parsed before dispatching on the URL it belongs to.
		JSONObject json=JSONObject.parseObject(result);
		if(url.equals(UrlUtil.buy)){
			int code=json.getIntValue("Code");
			// Cleared whatever the code, so another exchange can be tried after a failure.
			isRequest=false;
			Common.showToast(ShopActivity.this,json.getString("msg"), false);
			if(code==1){
				// The server's new balance becomes the local one. payCode is set to -1, so a later
				// resume does not buy again.
				int score=json.getIntValue("integral");
				UserControler.u.setIntegral(score);
				SharedPreferencesUtils.setParam(ShopActivity.this, "payCode",-1);
				Common.showHintDialog(ShopActivity.this, "兑换成功！");
				viewIntegral.setText(score+"公益币");
				page=1;
				getIndex();
			}
		}else if(url.equals(UrlUtil.goods)){
			// Both finish calls are made, so whichever gesture started the load is closed.
			reflash.refreshFinish(PullToRefreshLayout.SUCCEED);
			reflash.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			int code=json.getIntValue("Code");
			if(code==1){
				if(page==1){
					list=json.getJSONObject("goods").getJSONArray("goodsList");
				}else{
					list.addAll(json.getJSONObject("goods").getJSONArray("goodsList"));
				}
				if(list!=null){
					// The adapter is rebuilt over the whole accumulated list on every page.
					adapter=new LinearLayoutProductItermAdpter(ShopActivity.this, list, this, listview);
					adapter.SetView();
					viewNum.setText(json.getJSONObject("goods").getString("count")+"个");
				}
			}
		}
		
	}
	@Override
	public void paySuccess() {
		upload();
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page=1;
		// A fresh array drops the goods already loaded before page 1 is fetched again.
		list=new JSONArray();
		getIndex();
		
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		page++;
		getIndex();
	}
	
}
