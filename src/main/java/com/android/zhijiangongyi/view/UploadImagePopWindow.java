/*
 * Shows a full-screen, partly see-through popup sheet with a title and three buttons, and reports
 * which button was tapped. The constructor inflates the layout, sizes the window to the display,
 * sets its background and animation, then calls init. init binds each button to a Myclick that
 * carries a fixed code: 0 for camera, 1 for choose, 2 for cancel. Codes 0 and 1 call the
 * XclickLister and then dismiss the window, so the listener must be non-null; code 2 only
 * dismisses.
 */
package com.android.zhijiangongyi.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.util.StringUtil;

public class UploadImagePopWindow extends PopupWindow {
	private View conentView;
	private Button carme;// 相机
	private Button choice;// 选取
	private Button cancle;// 取消
	private TextView title;
	private XclickLister lister;
	private String titles;
	/**
	 * 回调接口 0 1 2
	 */
	public interface XclickLister {
		void click(int type);
	}

	public UploadImagePopWindow(Activity context, XclickLister lister,
								String titles) {
		System.gc();
		this.lister = lister;
		this.titles = titles;
		// 加载弹出窗体的View
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.layout_login_choose_photo, null);
		// Width and height are taken from the whole display, so the translucent content covers the
		// screen rather than just its buttons.
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(h);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// An alpha of 200 out of 255 dims the layout's own background; the layout root must have a
		// background, or getBackground returns null and this throws.
		conentView.getBackground().setAlpha(200);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		this.update();
		this.init();
	}

	public void init() {
		title = (TextView) conentView.findViewById(R.id.title);
		// A null or blank title keeps whatever text the layout defines.
		if (StringUtil.isNotBlank(titles)) {
			title.setText(titles);
		}
		carme = (Button) conentView.findViewById(R.id.button_take_photo);
		choice = (Button) conentView.findViewById(R.id.button_choice_photo);
		cancle = (Button) conentView.findViewById(R.id.button_choice_cancer);
		carme.setOnClickListener(new Myclick(0));
		choice.setOnClickListener(new Myclick(1));
		cancle.setOnClickListener(new Myclick(2));

	}

	public void close() {
		this.dismiss();
	}

	public class Myclick implements View.OnClickListener {
		int type;

		public Myclick(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Cancel closes without calling the listener, so callers get no notice of it.
			if (type == 2) {
				close();
			} else {
				// The listener runs before dismiss, so it sees the window still showing.
				lister.click(type);
				close();
			}

		}
	}

}
