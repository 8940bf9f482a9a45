/*
 * Clips normal ImageView drawing to a circular path that is rebuilt on every draw from the current
 * size.
 */
package com.android.zhijiangongyi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: the image is drawn clipped to the largest circle that fits the view.
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused path, reset on each draw so onDraw allocates nothing.
	 */
	private Path path = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		path.reset();
		// The circle is centred with a radius of half the shorter side. For example, 200x120 gives
		// radius 60 at (100,60), so the left and right ends are cut off.
		path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save/restore confine the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
