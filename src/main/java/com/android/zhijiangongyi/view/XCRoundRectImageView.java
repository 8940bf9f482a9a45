/*
 * Adds a 6dp rounded-rectangle clip on top of square measuring; subclasses such as
 * SquareImageViewConer1 inherit both.
 */
package com.android.zhijiangongyi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.zhijiangongyi.util.DisplayUtil;

/**
 * Square thumbnail with rounded corners (project rows).
 */
public class XCRoundRectImageView extends SquareImageView {

	private Path path = new Path();
	private RectF rect = new RectF();

	public XCRoundRectImageView(Context context) {
		super(context);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = DisplayUtil.dip2px(6, getContext());
		// The bounds come from the final size, which SquareImageView makes square, so the rounded
		// corners sit on a square.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, r, r, Path.Direction.CW);
		// save/restore keep the clip from outliving this view's own drawing.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
