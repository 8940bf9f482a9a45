/*
 * Binds a fastjson array of tracking entries to list rows. Each row shows an entry's "context"
 * text and its "ftime" time. getView inflates the row layout only when no recycled view is passed
 * in, fills the Holder fields through xUtils injection, and keeps the holder in the view tag for
 * later reuse. Position 0 is styled apart from the others, with its own icon at wrap-content size
 * and red text. Every later row gets a second icon at a fixed size and grey text.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class LogisticsItemAdpter extends BaseAdapter {
	private Context ctx;
	/**
	 * The constructor always replaces this initial empty array, so a null argument makes getCount
	 * throw on first use.
	 */
	private JSONArray json = new JSONArray();
	private LayoutInflater lay;

	public LogisticsItemAdpter(Context ctx, JSONArray json) {
		this.ctx = ctx;
		this.json = json;
		this.lay = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return json.size();
	}

	@Override
	public Object getItem(int position) {
		return json.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		@ViewInject(R.id.icon)
		private ImageView icon;
		@ViewInject(R.id.time)
		private TextView time;
		@ViewInject(R.id.info)
		private TextView info;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Holder h;
		if (v == null) {
			h = new Holder();
			v = lay.inflate(R.layout.logistics_iterm, null);
			ViewUtils.inject(h, v);
			v.setTag(h);
		} else {
			h = (Holder) v.getTag();
		}
		JSONObject j = json.getJSONObject(position);
		h.info.setText(j.getString("context"));
		h.time.setText(j.getString("ftime"));
		// Both branches set the icon, its size and the text color because a recycled view keeps
		// the styling of the row it last showed. Dropping either reset would carry that styling
		// over to the wrong position.
		if (position == 0) {
			h.icon.setImageResource(R.drawable.icon_21);
			h.icon.getLayoutParams().width = h.icon.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			h.icon.requestLayout();
			h.info.setTextColor(Color.RED);
		} else {
			h.icon.setImageResource(R.drawable.icon_22);
			RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) h.icon.getLayoutParams();

			// LayoutParams sizes are in raw pixels, so this icon is 18 px on every screen density.
			l.width = 18;
			l.height = 18;
			h.icon.setLayoutParams(l);
			h.info.setTextColor(Color.parseColor("#999999"));
		}
		return v;
	}

}
