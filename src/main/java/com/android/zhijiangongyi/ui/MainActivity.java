/*
 * Hosts the four main screens (index, map, shop, me) as TabHost tabs, each running its own
 * activity. The bottom buttons switch tabs and swap their icons. All four share one timestamp, so
 * any switch within two seconds of the last accepted one is ignored. onResume opens LoginActivity
 * when no user id is stored and otherwise reselects the remembered tab. A back key press asks for
 * confirmation before calling ExitManager's exit and ending the process.
 */
package com.android.zhijiangongyi.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.util.ExitManager;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.view.SendPopWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Date;

@ContentView(R.layout.main_layout)
public class MainActivity extends TabActivity {

	private TabHost tabHost;
	@ViewInject(R.id.content)
	private FrameLayout contentFrame;
	@ViewInject(R.id.buttom)
	private FrameLayout bottomBar;
	@ViewInject(R.id.btn1)
	private ImageView indexIcon;
	@ViewInject(R.id.btn2)
	private ImageView shopIcon;
	@ViewInject(R.id.btn3)
	private ImageView meIcon;
	@ViewInject(R.id.btn4)
	private ImageView mapIcon;
	@ViewInject(R.id.view1)
	private ImageView publishIcon;
	/** 当前选中的标签 */
	private String currentTag = "index";
	/**
	 * Created once in onCreate and reused by every publish click.
	 */
	private SendPopWindow popSend;
	/**
	 * Time in ms of the last accepted tab switch, shared by all four tab buttons. It starts at 0,
	 * so the first click always passes the two-second check.
	 */
	private long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
		popSend = new SendPopWindow(this);
		ViewUtils.inject(this);
		tabHost = getTabHost();
		tabHost.setup();
		// These tag strings must match the values assigned to currentTag, because
		// setCurrentTabByTag looks tabs up by tag.
		tabHost.addTab(tabHost.newTabSpec("index").setIndicator("index").setContent(new Intent(this, MainIndexActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("map").setIndicator("map").setContent(new Intent(this, MainMapActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("shop").setIndicator("shop").setContent(new Intent(this, ShopActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("me").setIndicator("me").setContent(new Intent(this, MainMeActivity.class)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		String user = (String) SharedPreferencesUtils.getParam(getApplicationContext(), "user", "");
		String id = (String) SharedPreferencesUtils.getParam(getApplicationContext(), "userID", "");
		// A blank id or "0" counts as logged out. In that case the login screen is started and the
		// tab is not reselected.
		if ("".equals(id) || "0".equals(id)) {
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		} else {
			tabHost.setCurrentTabByTag(currentTag);
		}
	}

	@OnClick(R.id.rel1)
	public void clickIndex(View v) {
		long now = new Date().getTime();
		// Clicks within 2000 ms of the last accepted switch are ignored, even when they target
		// another tab. After a switch at t, a click at t+1500 does nothing and one at t+2001
		// switches.
		if (now - time > 2000) {
			currentTag = "index";
			setBtn(indexIcon, R.color.red, R.drawable.index_on);
			setBtn(mapIcon, R.color.gray, R.drawable.second);
			setBtn(shopIcon, R.color.gray, R.drawable.third);
			setBtn(meIcon, R.color.gray, R.drawable.me);
			tabHost.setCurrentTabByTag(currentTag);
			time = now;
		}
	}

	@OnClick(R.id.rel2)
	public void clickMap(View v) {
		long now = new Date().getTime();
		if (now - time > 2000) {
			currentTag = "map";
			setBtn(indexIcon, R.color.gray, R.drawable.index);
			setBtn(mapIcon, R.color.red, R.drawable.second_on);
			setBtn(shopIcon, R.color.gray, R.drawable.third);
			setBtn(meIcon, R.color.gray, R.drawable.me);
			tabHost.setCurrentTabByTag(currentTag);
			time = now;
		}
	}

	@OnClick(R.id.rel5)
	public void clickMe(View v) {
		long now = new Date().getTime();
		if (now - time > 2000) {
			currentTag = "me";
			setBtn(indexIcon, R.color.gray, R.drawable.index);
			setBtn(mapIcon, R.color.gray, R.drawable.second);
			setBtn(shopIcon, R.color.gray, R.drawable.third);
			setBtn(meIcon, R.color.red, R.drawable.me_on);
			tabHost.setCurrentTabByTag(currentTag);
			time = now;
		}
	}

	@OnClick(R.id.rel4)
	public void clickShop(View v) {
		long now = new Date().getTime();
		if (now - time > 2000) {
			currentTag = "shop";
			setBtn(indexIcon, R.color.gray, R.drawable.index);
			setBtn(mapIcon, R.color.gray, R.drawable.second);
			setBtn(shopIcon, R.color.red, R.drawable.third_on);
			setBtn(meIcon, R.color.gray, R.drawable.me);
			tabHost.setCurrentTabByTag(currentTag);
			time = now;
		}
	}

	@OnClick(R.id.rel6)
	public void clickPublish(View v) {
		// Unlike the tab buttons, opening the publish popup is not throttled.
		popSend.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * Only the icon is applied; colorRes is not read, so the red and gray arguments have no
	 * effect.
	 */
	public void setBtn(ImageView v, int colorRes, int iconRes) {
		v.setImageResource(iconRes);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Requiring a repeat count of 0 stops a held back key from opening one dialog per repeat.
		// The event is still handed to super.dispatchKeyEvent after the dialog is shown.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("友情提示");
			alertDialog.setMessage("您确定退出吗？");
			alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ExitManager's exit runs first, then this activity finishes, and
					// System.exit(0) ends the whole process.
					ExitManager.getInstance().exit();
					finish();
					System.exit(0);
				}
			});
			alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
		}
		return super.dispatchKeyEvent(event);
	}
}
