package com.android.zhijiangongyi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView that centres its left compound drawable and its text together.
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
		init();
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// the text starts at the left; onDraw shifts drawable and text as one block
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float body = getPaint().measureText(getText().toString());
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			body += left.getIntrinsicWidth() + getCompoundDrawablePadding();
		}
		float free = getWidth() - getPaddingLeft() - getPaddingRight() - body;
		canvas.save();
		if (free > 0) {
			canvas.translate(free / 2, 0);
		}
		super.onDraw(canvas);
		canvas.restore();
	}
}
