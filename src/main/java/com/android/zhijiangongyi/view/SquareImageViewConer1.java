/*
 * Adds only constructors to XCRoundRectImageView, so it inherits that class's square measuring and
 * its 6dp rounded-corner clip.
 */
package com.android.zhijiangongyi.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Square image with rounded corners (the small upload slots).
 */
public class SquareImageViewConer1 extends XCRoundRectImageView {

	public SquareImageViewConer1(Context context) {
		super(context);
	}

	public SquareImageViewConer1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageViewConer1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
