/*
 * Shows one charity activity and its paged comment thread, taking the activity id from shared
 * preferences under "activeID" rather than from the intent. onCreate sends the detail request
 * (getIndex) and the first comment page (getMore). Responses are handled in result, which
 * dispatches on the request URL to fill the header via initView or to rebuild the comment list.
 * Comments accumulate in messageList across pages, and a touch released at the very bottom of the
 * ScrollView asks for the next page. A post from CommentPopWindow reaches send, then comment, and
 * its response reloads the thread from page 1.
 */
package com.android.zhijiangongyi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.adpter.LinearLayoutMessageAdapter;
import com.android.zhijiangongyi.http.MyhttpUtil;
import com.android.zhijiangongyi.http.UrlUtil;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.LG;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.util.StringUtil;
import com.android.zhijiangongyi.view.CommentPopWindow;
import com.android.zhijiangongyi.view.SquareImageViewConer2;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.love_message_info)
public class LoveInfoActivity extends Activity implements MyhttpUtil.HttpCallBack, CommentPopWindow.SendLister,
		LinearLayoutMessageAdapter.MessageCallBack {
	/**
	 * Rebuilt on every comment-list response, so it always draws the whole accumulated messageList
	 * into viewList.
	 */
	private LinearLayoutMessageAdapter adp;
	@ViewInject(R.id.xListView1)
	private LinearLayout viewList;
	@ViewInject(R.id.view)
	private RelativeLayout views;
	@ViewInject(R.id.image)
	private SquareImageViewConer2 viewImg;
	@ViewInject(R.id.imge1)
	private SquareImageViewConer2 viewImg1;
	@ViewInject(R.id.imge2)
	private SquareImageViewConer2 viewImg2;
	@ViewInject(R.id.imge3)
	private SquareImageViewConer2 viewImg3;
	@ViewInject(R.id.imge4)
	private SquareImageViewConer2 viewImg4;
	@ViewInject(R.id.imge5)
	private SquareImageViewConer2 viewImg5;
	@ViewInject(R.id.title)
	private TextView viewTitle;
	@ViewInject(R.id.info1)
	private TextView viewInfo;
	@ViewInject(R.id.username)
	private TextView viewName;
	@ViewInject(R.id.time)
	private TextView viewTime;
	@ViewInject(R.id.city)
	private TextView viewCity;
	@ViewInject(R.id.sv)
	private ScrollView sv;
	@ViewInject(R.id.bottom)
	private RelativeLayout buttom;
	@ViewInject(R.id.message_num)
	private TextView viewMessageNum;
	@ViewInject(R.id.loading)
	private ImageView loading;
	@ViewInject(R.id.loading_lay)
	private RelativeLayout load_lay;
	private RotateAnimation refreshingAnimation;

	/**
	 * Comments from all pages loaded so far. It is replaced with an empty array in getMore when
	 * page is 1 and on every onResume, and result appends to it.
	 */
	private JSONArray messageList = new JSONArray();
	/**
	 * Next comment page to request. It starts at 1, is incremented by the bottom-of-scroll check,
	 * and is reset to 1 after a comment is posted.
	 */
	private int page = 1;

	/**
	 * Sent as parentid with a new comment: "0" for a top-level comment from the editor button, or
	 * the id passed to callback when replying.
	 */
	private String parentid = "0";
	private CommentPopWindow comment;

	/**
	 * Read from the "state" extra. Any value other than the default -1 hides the bottom bar.
	 */
	private int type = -1;

	private String money;

	private String activeID;

	private int stop;

	/**
	 * Starts empty so clickShare never reads from a null object before the detail response
	 * arrives; initView replaces it with the server's activeinfo object.
	 */
	private JSONObject activeInfo = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		ViewUtils.inject(this);
		type = this.getIntent().getIntExtra("state", -1);
		if (type != -1) {
			buttom.setVisibility(View.GONE);
		}
		viewList.setFocusable(false);
		// ScrollView中设置一个Item获取焦点
		sv.smoothScrollTo(0, 20);
		sv.setOnTouchListener(new TouchListenerImpl());
		// Both requests read the same "activeID" preference. If it is blank, neither request is
		// sent and the screen stays empty.
		getIndex();
		getMore();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		System.gc();
	}

	@OnClick(R.id.back)
	public void clickBack(View v) {
		finish();
		System.gc();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Drops any comments already held each time the activity comes back to the foreground.
		// page is left as it was, and the next comment-list response appends into this new array.
		messageList = new JSONArray();
	}

	/**
	 * 评论
	 * 
	 * @param v
	 */
	@OnClick(R.id.bt_editor)
	private void clickEditor(View v) {
		// Resetting to "0" makes the next post a top-level comment even if a reply target was
		// chosen earlier.
		parentid = "0";
		showPopComment("@楼主");
	}

	/**
	 * The title argument is not passed on, so the popup always gets the same fixed hint. This
	 * activity is passed as the SendLister whose send receives the typed text.
	 */
	public void showPopComment(String title) {
		comment = new CommentPopWindow(LoveInfoActivity.this, this, "请输入评论");
		comment.showAtLocation(views, Gravity.CENTER, 0, 0);
	}

	@OnClick(R.id.bt_shart)
	public void clickShare(View v) {
		OnekeyShare oks = new OnekeyShare();
		// The title link uses the activeinfo share page, while the URL and site URL below use the
		// productinfo page. All three carry the current activeID.
		oks.setTitleUrl(UrlUtil.base + "/Share/activeinfo/activeid/" + activeID);
		// text是分享文本
		oks.setText(viewTitle.getText().toString());
		oks.setUrl(UrlUtil.base + "/Share/productinfo/activeid/" + activeID);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(UrlUtil.base + "/Share/productinfo/activeid/" + activeID);

		// 没有活动图片时使用默认图片
		if (StringUtil.isNotBlank(activeInfo.getString("activeImg"))) {
			oks.setImageUrl(activeInfo.getString("activeImg"));
		} else {
			oks.setImageUrl(UrlUtil.base + "/statics/admin/images/180.png");
		}
		oks.show(LoveInfoActivity.this);
	}

	/**
	 * 获取活动详情
	 */
	public void getIndex() {
		// Because the id comes from preferences, the screen shows whichever activity was last
		// stored under "activeID". The true last argument is the flag MainIndexActivity passes as
		// isLoading.
		String id = (String) SharedPreferencesUtils.getParam(this, "activeID", "");
		if (!StringUtil.isBlank(id)) {
			activeID = id;
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("activeid", id);
			MyhttpUtil.getIntance().get(this, rp, UrlUtil.activeinfo, this, true);
		}

	}

	/**
	 * 获取更多评论
	 */
	public void getMore() {
		// Page 1 means a fresh load, so earlier pages are dropped. For later pages, result appends
		// to the existing array.
		if (page == 1) {
			messageList = new JSONArray();
		}
		String id = (String) SharedPreferencesUtils.getParam(this, "activeID", "");
		if (!StringUtil.isBlank(id)) {
			activeID = id;
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("activeid", id);
			rp.addBodyParameter("p", page + "");
			MyhttpUtil.getIntance().get(this, rp, UrlUtil.evaluationlist, this, false);
		}
	}

	/**
	 * 评论
	 * 
	 * @param content
	 */
	public void comment(String content) {
		// uid is sent even when blank; only a blank activity id stops the request.
		String id = (String) SharedPreferencesUtils.getParam(this, "activeID", "");
		String uid = (String) SharedPreferencesUtils.getParam(this, "userID", "");
		if (!StringUtil.isBlank(id)) {
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("activeid", id);
			rp.addBodyParameter("userid", uid);
			rp.addBodyParameter("parentid", parentid);
			rp.addBodyParameter("content", content);
			MyhttpUtil.getIntance().get(this, rp, UrlUtil.evaluation, this, false);
		}

	}

	/**
	 * Fills the header and keeps the object in activeInfo for sharing. Each of the five extra
	 * image slots is hidden when its URL is blank or exactly equals UrlUtil.base. This class never
	 * makes a hidden slot visible again.
	 */
	public void initView(JSONObject json) {
		activeInfo = json;
		Common.displayImage(viewImg, this, json.getString("activeImg"));
		viewTitle.setText(activeInfo.getString("activeName"));
		viewTime.setText(activeInfo.getString("creatTime"));
		viewName.setText(activeInfo.getString("usernick"));
		viewCity.setText(activeInfo.getString("address"));
		viewInfo.setText(activeInfo.getString("activeContent"));
		if (!UrlUtil.base.equals(json.getString("img1")) && StringUtil.isNotBlank(json.getString("img1"))) {
			Common.displayImage(viewImg1, this, json.getString("img1"));

		} else {
			viewImg1.setVisibility(View.GONE);
		}
		if (!UrlUtil.base.equals(json.getString("img2")) && StringUtil.isNotBlank(json.getString("img2"))) {
			Common.displayImage(viewImg2, this, json.getString("img2"));

		} else {
			viewImg2.setVisibility(View.GONE);
		}
		if (!UrlUtil.base.equals(json.getString("img3")) && StringUtil.isNotBlank(json.getString("img3"))) {
			Common.displayImage(viewImg3, this, json.getString("img3"));

		} else {
			viewImg3.setVisibility(View.GONE);
		}
		if (!UrlUtil.base.equals(json.getString("img4")) && StringUtil.isNotBlank(json.getString("img4"))) {
			Common.displayImage(viewImg4, this, json.getString("img4"));

		} else {
			viewImg4.setVisibility(View.GONE);
		}
		if (!UrlUtil.base.equals(json.getString("img5")) && StringUtil.isNotBlank(json.getString("img5"))) {
			Common.displayImage(viewImg5, this, json.getString("img5"));

		} else {
			viewImg5.setVisibility(View.GONE);
		}
		stop = activeInfo.getIntValue("stop");
		money = activeInfo.getString("activemoney");
	}

	@Override
	public void result(String result, String url) {
		// Responses are told apart only by the URL they were requested with. A Code other than 1
		// on the detail request shows the server's msg as a toast and leaves the header unfilled.
		if (url.equals(UrlUtil.activeinfo)) {
			LG.d(LoginActivity.class, result);
			JSONObject json = JSONObject.parseObject(result);
			int code = json.getIntValue("Code");
			if (code == 1) {
				JSONObject activeinfo = json.getJSONObject("activeinfo");
				initView(activeinfo);
			} else {
				Common.showToast(this, json.getString("msg"), false);
			}
		}
		if (url.equals(UrlUtil.evaluationlist)) {
			LG.d(LoginActivity.class, result);
			JSONObject json = JSONObject.parseObject(result);
			int code = json.getIntValue("Code");
			if (code == 1) {
				// Appends this page to the earlier ones, so the label shows the running total: ten
				// comments on page 1 and ten on page 2 give "20条". A Code other than 1 changes
				// nothing.
				messageList.addAll(json.getJSONArray("Evaluation"));
				if (messageList != null) {
					viewMessageNum.setText(messageList.size() + "条");
					adp = new LinearLayoutMessageAdapter(this, messageList, this);
					adp.setView(viewList);
				} else {
					viewMessageNum.setText(0 + "条");
				}
			}
		} else if (url.equals(UrlUtil.evaluation)) {// 评论
			JSONObject json = JSONObject.parseObject(result);
			Common.showHintDialog(this, json.getIntValue("Code") == 1 ? "评论成功！" : json.getString("msg"));
			// Whatever the Code, the thread is reloaded from page 1, and getMore clears
			// messageList before that request.
			page = 1;
			getMore();
		}
	}

	@Override
	public void send(String text) {
		comment(text);
	}

	/**
	 * ScrollView 滑动到底部时加载下一页评论
	 */
	private class TouchListenerImpl implements View.OnTouchListener {
		/**
		 * Returns false so the ScrollView still handles the touch and scrolls normally; only the
		 * release is checked.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
				// Example: with a child measured at 1500 px and an 800 px viewport, the next page
				// is requested only for a release at scrollY 700.
				int scrollY = v.getScrollY();
				int height = v.getHeight();
				int scrollViewMeasuredHeight = sv.getChildAt(0).getMeasuredHeight();
				// Equality holds only when scrolled fully to the end. A drag that ends there
				// advances page once and sends one request.
				if ((scrollY + height) == scrollViewMeasuredHeight) {
					page += 1;
					getMore();
				}
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			}
			return false;
		}
	}

	@Override
	public void callback(String id, String nick) {
		// Called by LinearLayoutMessageAdapter with a comment id. nick is not used, and the popup
		// opens with the same fixed hint as a top-level comment.
		parentid = id;
		showPopComment("");
	}
}
