/*
 * Shows a JSONArray of points records in the score_iterm layout, one row per object with
 * "content", "creatTime", "state" and "score" keys. The amount gets a sign prefix and a color
 * chosen by state. Rows are recycled through a ViewHolder.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;

/**
 * 公益币 history rows: what the points were for, when, and "+N" (state 0, income) or "-N"
 * (state 1, spending).
 */
public class ScoreItermAdpter extends BaseAdapter {

	/**
	 * Stays empty when the caller passes null, so the list shows no rows.
	 */
	private JSONArray list = new JSONArray();
	private LayoutInflater lay;

	public ScoreItermAdpter(Context ctx, JSONArray list) {
		if (list != null)
			this.list = list;
		this.lay = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			h = new ViewHolder();
			convertView = lay.inflate(R.layout.score_iterm, parent, false);
			h.content = (TextView) convertView.findViewById(R.id.score_content);
			h.time = (TextView) convertView.findViewById(R.id.score_time);
			h.num = (TextView) convertView.findViewById(R.id.score_num);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		JSONObject j = list.getJSONObject(position);
		h.content.setText(j.getString("content"));
		h.time.setText(j.getString("creatTime"));
		// getIntValue returns 0 for a missing or null key, so only a state of exactly 1 takes the
		// minus branch. Any other value, including a missing one, shows as a gain. For example,
		// state 1 with score 20 shows "-20", and state 0 with score 20 shows "+20".
		if (j.getIntValue("state") == 1) {
			h.num.setText("-" + j.getIntValue("score"));
			// Both branches set the color because a recycled row would otherwise keep the color of
			// the row it showed before.
			h.num.setTextColor(Color.parseColor("#E83C3C"));
		} else {
			h.num.setText("+" + j.getIntValue("score"));
			h.num.setTextColor(Color.parseColor("#2DB84C"));
		}
		return convertView;
	}

	class ViewHolder {
		private TextView content, time, num;
	}
}
