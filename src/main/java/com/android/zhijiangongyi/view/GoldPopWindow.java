/*
 * A full-window focusable popup that shows the given score after a plus sign, e.g. "10" shows
 * "+10". Its button only dismisses it.
 */
package com.android.zhijiangongyi.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.zhijiangongyi.R;

/**
 * Shows the 公益币 just earned ("+score") with a "知道了" button.
 */
public class GoldPopWindow extends PopupWindow {

	public GoldPopWindow(Activity context, String score) {
		View v = LayoutInflater.from(context).inflate(R.layout.gold, null);
		setContentView(v);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Fills the whole window, so only the popup's content receives touches while it is shown.
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// With a background set and focus on, the back key dismisses the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) v.findViewById(R.id.tv_money)).setText("+" + score);
		v.findViewById(R.id.btn_ikow).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
}
