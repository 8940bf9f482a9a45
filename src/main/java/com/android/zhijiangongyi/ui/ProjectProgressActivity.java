/*
 * Shows one project's details and progress updates, and lets the user donate to it or share it.
 * The project id is read from shared preferences ("projectID"). get requests UrlUtil.dynamic, and
 * result fills the views and keeps productDetail, which click and clickShare later read. clickPay
 * opens a PayPopWindow with this activity as its listener; click then records `money` and `state`
 * and starts Alipay or WeChat payment. giveMoney reports the donation to UrlUtil.giftmoney, either
 * from paySuccess or from onResume when the stored payCode is 0. Its reply sets payCode to -1 and
 * awards any score.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.ProjectProgressItermAdapter;
import com.android.zhijiangongyi.apliy.ApiyPay;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.model.UserControler;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.GoldPopWindow;
import com.android.zhijiangongyi.view.PayPopWindow;
import com.android.zhijiangongyi.view.SquareImageViewConer2;
import com.android.zhijiangongyi.wxpay.WxPay;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.project_progress)
public class ProjectProgressActivity extends Activity implements MyhttpUtil.HttpCallBack,
		ApiyPay.PayCallBack, PayPopWindow.MyLister {

	@ViewInject(R.id.title)
	private TextView viewTitle;
	@ViewInject(R.id.money)
	private TextView viewMoney;
	@ViewInject(R.id.desc)
	private TextView viewDesc;
	@ViewInject(R.id.progressBar1)
	private ProgressBar viewBar;
	@ViewInject(R.id.lable)
	private TextView viewLable;
	@ViewInject(R.id.image)
	private SquareImageViewConer2 viewImage;
	@ViewInject(R.id.listView1)
	private ListView viewList;
	@ViewInject(R.id.views)
	private RelativeLayout views;

	private ProjectProgressItermAdapter adaper;
	private PayPopWindow popPay;
	private int state; // 支付宝1 微信2
	/**
	 * Amount picked in the pay popup, kept so giveMoney can send it after the payment flow returns
	 * to this activity.
	 */
	private String money;
	/**
	 * The "product" object from the dynamic reply, null until it arrives. click reads productTitle
	 * from it, so the details must have loaded before paying.
	 */
	private JSONObject productDetail;
	private GoldPopWindow popGold;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
		get();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public void click(String money, int type) {

		this.money = money;
		// Type 0 chooses Alipay and stores state 1; any other type chooses WeChat and stores state
		// 2. giveMoney later sends this state. The title is passed to ApiyPay twice.
		if (type == 0) {
			state = 1;
			ApiyPay apiPAy = new ApiyPay(this, this);
			apiPAy.pay(productDetail.getString("productTitle"),
					productDetail.getString("productTitle"), money);
		} else {
			state = 2;
			WxPay wxPay = new WxPay(this);
			wxPay.getPay(productDetail.getString("productTitle"), money);
		}
	}

	@OnClick(R.id.share)
	public void clickShare(View view) {
		// The share link is base + "/Share/productinfo/productid/" + id; e.g. id "12" gives base +
		// "/Share/productinfo/productid/12", which is used as the title URL, URL and site URL.
		String id = (String) SharedPreferencesUtils.getParam(
				ProjectProgressActivity.this, "projectID", "");
		OnekeyShare oks = new OnekeyShare();
		oks.setTitleUrl(UrlUtil.base + "/Share/productinfo/productid/" + id);
		oks.setText(viewTitle.getText().toString());
		oks.setUrl(UrlUtil.base + "/Share/productinfo/productid/" + id);
		oks.setSite(getString(R.string.app_name));
		oks.setTitle(getString(R.string.app_name));
		oks.setSiteUrl(UrlUtil.base + "/Share/productinfo/productid/" + id);
		// The project image is used only when the details have loaded and the image is not blank;
		// otherwise a fixed image under the base URL is shared.
		if (productDetail != null && StringUtil.isNotBlank(productDetail.getString("productImg"))) {
			oks.setImageUrl(productDetail.getString("productImg"));
		} else {
			oks.setImageUrl(UrlUtil.base + "/statics/admin/images/180.png");
		}
		// 启动分享GUI
		oks.show(this);
	}

	@OnClick(R.id.pay)
	public void clickPay(View view) {
		popPay = new PayPopWindow(this, this, "0", true, 3);
		popPay.showAtLocation(views, Gravity.BOTTOM, 0, 0);
	}

	@OnClick(R.id.back)
	public void clickBack(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);

		// payCode defaults to 1000 when unset, and only 0 triggers the report. The cast sits
		// inside the try, so a stored value of another type is ignored and nothing is sent.
		try {
			int code = (Integer) SharedPreferencesUtils.getParam(this,
					"payCode", 1000);
			if (code == 0) {
				giveMoney();
			}
		} catch (Exception e) {

		}

	}

	public void get() {
		String id = (String) SharedPreferencesUtils.getParam(this, "projectID",
				"");
		// With a blank project id no request is made, and the views keep their layout defaults.
		if (!StringUtil.isBlank(id)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("productid", id);
			MyhttpUtil.getIntance().get(this, params, UrlUtil.dynamic, this,
					true);

		}
	}

	@Override
	public void result(String result, String url) {
		LG.d(LoginActivity.class, result);
		JSONObject json = JSONObject.parseObject(result);
		int code = json.getIntValue("Code");
		if (code == 1) {
			// 项目详情
			if (UrlUtil.dynamic.equals(url)) {
				productDetail = json.getJSONObject("product");
				viewTitle.setText(json.getJSONObject("product").getString(
						"productTitle"));
				Common.displayImage(viewImage, this, json
						.getJSONObject("product").getString("productImg"));
				viewMoney.setText(json.getJSONObject("product").getString(
						"productMoney")
						+ "元");
				viewDesc.setText(json.getJSONObject("product").getString(
						"productdesc"));
				// The bar uses integer values of the target (productMoney) and the raised amount
				// (money), e.g. 250 of 1000 fills a quarter; the label instead passes both as
				// doubles to Common.getProgrss.
				viewBar.setMax(json.getJSONObject("product").getIntValue(
						"productMoney"));
				viewBar.setProgress(json.getJSONObject("product").getIntValue(
						"money"));
				viewLable.setText(Common.getProgrss(json
						.getJSONObject("product").getDoubleValue("money"), json
						.getJSONObject("product").getDoubleValue("productMoney"))
						+ "%");
				JSONArray list = json.getJSONObject("product").getJSONArray(
						"dynamic");
				// An adapter is set only when there are updates; a null or empty "dynamic" array
				// leaves the list without one.
				if (list != null && list.size() > 0) {
					adaper = new ProjectProgressItermAdapter(this, list);
					viewList.setAdapter(adaper);
				}
			}
			// 捐款
			else if (url.equals(UrlUtil.giftmoney)) {
				int score = json.getIntValue("score");
				// Writing -1 replaces the 0 that onResume checks for, so the same donation is not
				// reported again on the next resume.
				SharedPreferencesUtils.setParam(this, "payCode", -1);
				if (score > 0) {
					// A positive score is added to the in-memory user and shown in a centered
					// popup; a zero or missing score shows nothing.
					UserControler.u.AddIntegral(score);
					popGold = new GoldPopWindow(this, score + "");
					popGold.showAtLocation(views, Gravity.CENTER, 0, 0);
				}
			}
		}
	}

	public void giveMoney() {
		String id = (String) SharedPreferencesUtils.getParam(this, "projectID",
				"");
		String uid = (String) SharedPreferencesUtils.getParam(this, "userID",
				"");
		// Nothing is sent if projectID is blank; userID falls back to an empty string and is sent
		// as it is.
		if (!StringUtil.isBlank(id)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("productid", id);
			params.addBodyParameter("userid", uid);
			params.addBodyParameter("money", money);
			params.addBodyParameter("state", state + "");
			MyhttpUtil.getIntance().get(this, params, UrlUtil.giftmoney, this,
					false);
		}
	}

	@Override
	public void paySuccess() {
		giveMoney();
	}
}
