/*
 * Renders a comment thread into a LinearLayout passed to setView, rebuilding it from the JSON
 * array on each call. Each top-level comment becomes a row with an avatar, a nickname, a time and
 * content passed through Common.getFaceString. Its "eva" array becomes nested reply lines. Tapping
 * a row hands that comment's evaid and nickname to the MessageCallBack, so the caller can start a
 * reply. A divider follows every row.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.view.CircleImageView;

public class LinearLayoutMessageAdapter {

	private JSONArray json = new JSONArray();
	private Context ctx;
	private LayoutInflater lay;
	private MessageCallBack handler;

	/**
	 * The default empty array is replaced unconditionally, so json must be non-null before
	 * setView, which calls size() on it.
	 */
	public LinearLayoutMessageAdapter(Context ctx, JSONArray json,
			MessageCallBack handler) {
		this.ctx = ctx;
		this.json = json;
		this.handler = handler;
		lay = LayoutInflater.from(ctx);
	}

	public void setView(LinearLayout layout) {
		layout.removeAllViews();
		int jsize = json.size();
		// Rows are freshly inflated each time, so hiding list_layout below never has to be undone
		// for a later item.
		for (int position = 0; position < jsize; position++) {
			View view = lay.inflate(R.layout.message_adpter, null);
			CircleImageView avater = (CircleImageView) view
					.findViewById(R.id.avater);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView info = (TextView) view.findViewById(R.id.info);
			LinearLayout listview = (LinearLayout) view
					.findViewById(R.id.listview);
			LinearLayout listLayout = (LinearLayout) view
					.findViewById(R.id.list_layout);
			JSONObject j = json.getJSONObject(position);
			Common.displayImage(avater, ctx, j.getString("headpic"));
			name.setText(j.getString("usernick"));
			time.setText(j.getString("creatTime"));
			info.setText(Common.getFaceString(j.getString("content"), ctx));
			JSONArray list = j.getJSONArray("eva");
			if (list != null && list.size() != 0) {
				int lsize = list.size();
				for (int i = 0; i < lsize; i++) {
					JSONObject e = list.getJSONObject(i);
					// Each reply gets its own horizontal line: the nickname plus a colon, then the
					// content in a smaller, lighter text.
					LinearLayout lin = new LinearLayout(ctx);
					lin.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					lin.setOrientation(LinearLayout.HORIZONTAL);
					TextView vname = new TextView(ctx);
					String n = e.getString("usernick");
					vname.setText(n + ":");
					vname.setTextColor(Color.parseColor("#545454"));
					// setTextSize with a single argument uses sp units, so 15 and 13 scale with
					// the user's font setting.
					vname.setTextSize(15);
					lin.addView(vname);
					TextView vcontent = new TextView(ctx);
					vcontent.setText(Common.getFaceString(e.getString("content"), ctx));
					vcontent.setTextColor(Color.parseColor("#858585"));
					vcontent.setTextSize(13);
					lin.addView(vcontent);
					listview.addView(lin);
				}
			} else {
				// A missing or empty "eva" array hides the whole reply area instead of leaving an
				// empty box.
				listLayout.setVisibility(View.GONE);
			}
			// handler must be non-null before a row is tapped. The callback receives evaid as its
			// evaId argument.
			view.setOnClickListener(new Myclick(j.getString("evaid"), j
					.getString("usernick")));
			layout.addView(view);
			ImageView divider = new ImageView(ctx);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(0, 10, 0, 10);
			divider.setLayoutParams(params);
			divider.setBackgroundResource(R.drawable.line);
			layout.addView(divider);
		}
	}

	/**
	 * Implemented by the screen that owns the layout to react to a tapped comment.
	 */
	public static interface MessageCallBack {
		public void callback(String evaId, String name);
	}

	private class Myclick implements View.OnClickListener {

		private String evaId;
		private String name;

		public Myclick(String evaId, String name) {
			this.evaId = evaId;
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			// Called on the UI thread at tap time with values captured when the row was built, not
			// read again from json.
			handler.callback(evaId, name);
		}

	}

}
