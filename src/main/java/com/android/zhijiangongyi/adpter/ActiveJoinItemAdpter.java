/*
 * Backs a ListView of people who joined an activity, one JSON object per row. The constructor
 * keeps an empty array when given null, so getCount returns 0 instead of failing. getView reuses
 * recycled rows through a Holder whose views xUtils injects from the @ViewInject ids. It then
 * fills the time, the avatar (via Common.displayImage) and the name from the object at that
 * position. isMe chooses how the phone field is filled.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ActiveJoinItemAdpter extends BaseAdapter {
	private JSONArray json = new JSONArray();
	private Context ctx;
	private LayoutInflater lay;
	private boolean isMe;

	public ActiveJoinItemAdpter(Context ctx, JSONArray json, boolean isMe) {
		this.ctx = ctx;
		if (json != null)
			this.json = json;
		lay = LayoutInflater.from(ctx);
		this.isMe = isMe;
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

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		// The Holder rides on the row's tag. A recycled view is assumed to have come from this
		// same layout.
		Holder h;
		if (v == null) {
			h = new Holder();
			v = lay.inflate(R.layout.active_enter_item, null);
			ViewUtils.inject(h, v);
			v.setTag(h);
		} else {
			h = (Holder) v.getTag();
		}

		JSONObject j = json.getJSONObject(position);
		h.time.setText(j.getString("creatTime"));
		Common.displayImage(h.avater, ctx, j.getString("headpic"));
		if (isMe) {
			// The name is set the same way in both branches. Only the phone lookup differs.
			h.name.setText(j.getString("name"));
			h.phone.setText(j.getString("phone"));
		} else {
			h.name.setText(j.getString("name"));
			h.phone.setText(j.getString(""));
		}
		return v;
	}

	class Holder {
		@ViewInject(R.id.avater)
		private CircleImageView avater;
		@ViewInject(R.id.time)
		private TextView time;
		@ViewInject(R.id.name)
		private TextView name;
		@ViewInject(R.id.phone)
		private TextView phone;

	}

}
