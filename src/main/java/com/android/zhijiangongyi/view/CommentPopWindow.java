/*
 * A popup text box that reports trimmed text. A tap on send either hands non-blank text to the
 * listener and dismisses, or shows a toast and stays open when the text is blank.
 */
package com.android.zhijiangongyi.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.StringUtil;

/**
 * Comment input: an EditText (hint = the given hint or title, e.g. "@楼主") and a send button.
 */
public class CommentPopWindow extends PopupWindow {

	public interface SendLister {
		void send(String text);
	}

	private Activity ctx;
	private SendLister lister;
	private EditText text;

	public CommentPopWindow(Activity context, SendLister lister, String hint) {
		this.ctx = context;
		this.lister = lister;
		View v = LayoutInflater.from(context).inflate(R.layout.pop_comment, null);
		setContentView(v);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the EditText can take input; together with the background set below,
		// outside touches dismiss the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Lets the soft keyboard open for the EditText while the popup resizes around it.
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		text = (EditText) v.findViewById(R.id.pop_comment_text);
		// A null or blank hint keeps the hint defined in the layout.
		if (StringUtil.isNotBlank(hint)) {
			text.setHint(hint);
		}
		v.findViewById(R.id.pop_comment_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				send();
			}
		});
	}

	private void send() {
		String s = text.getText().toString().trim();
		// Whitespace-only input, e.g. "   ", trims to empty and is refused.
		if (StringUtil.isBlank(s)) {
			Common.showToast(ctx, ctx.getString(R.string.view_comment_empty), false);
			return;
		}
		// The listener gets the trimmed text, and the popup closes only after the listener
		// returns.
		lister.send(s);
		dismiss();
	}
}
