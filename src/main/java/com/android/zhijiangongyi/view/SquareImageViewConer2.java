/*
 * Clips normal ImageView drawing to the view's full bounds with 5dp corner radii, rebuilding the
 * path on every draw.
 */
package com.android.zhijiangongyi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.zhijiangongyi.util.DisplayUtil;

/**
 * Image with rounded corners and normal measuring (detail images, banner pages).
 */
public class SquareImageViewConer2 extends ImageView {

	/**
	 * Reused across draws, so onDraw allocates nothing.
	 */
	private Path path = new Path();
	private RectF rect = new RectF();

	public SquareImageViewConer2(Context context) {
		super(context);
	}

	public SquareImageViewConer2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageViewConer2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The 5dp radius is converted to pixels by DisplayUtil on each draw and used for both
		// corner axes.
		float r = DisplayUtil.dip2px(5, getContext());
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, r, r, Path.Direction.CW);
		// The clip holds only between save and restore, so later drawing on the same canvas is
		// unclipped.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
