/*
 * Renders comment entries from a fastjson array. Each row shows the avatar, nickname, time and
 * content, with the content turned into expression text by FaceConversionUtil. Replies from the
 * entry's "eva" array are built as plain views at bind time under the comment. Tapping a row sends
 * a Message with what 0 to the supplied Handler. The message carries the row's "evaid" under key
 * "uid" and its "usernick" under "name". Rows are recycled through a ViewHodler kept in the view
 * tag and filled by xUtils injection.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.face.view.FaceConversionUtil;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MessageAdapter extends BaseAdapter {
	private Context ctx;
	/**
	 * Receives the tap messages. It is only read inside onClick, so a null handler fails on the
	 * first tap, not at construction.
	 */
	private Handler handler;
	private JSONArray json = new JSONArray();
	private LayoutInflater lay;

	public MessageAdapter(Context ctx, JSONArray json, Handler h) {
		this.ctx = ctx;
		this.json = json;
		this.handler = h;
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

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHodler h;
		if (view == null) {
			h = new ViewHodler();
			view = lay.inflate(R.layout.message_adpter, null);
			ViewUtils.inject(h, view);
			view.setTag(h);
		} else {
			h = (ViewHodler) view.getTag();
		}
		JSONObject j = json.getJSONObject(position);
		Common.displayImage(h.avater, ctx, j.getString("headpic"));
		h.name.setText(j.getString("usernick"));
		h.time.setText(j.getString("creatTime"));
		h.info.setText(FaceConversionUtil.getInstace().getExpressionString(ctx,
				j.getString("content")));
		JSONArray list = j.getJSONArray("eva");
		// A missing or empty "eva" array hides the reply block. Visibility is set in both branches
		// because a recycled view may still have the block open from an earlier row.
		if (list == null || list.size() == 0) {
			h.listLayout.setVisibility(View.GONE);
		} else {
			h.listLayout.setVisibility(View.VISIBLE);
			// Removes the reply views left by the previous row bound to this recycled view;
			// without this, replies would pile up on each rebind.
			h.listview.removeAllViews();
			int lsize = list.size();
			for (int i = 0; i < lsize; i++) {
				JSONObject e = list.getJSONObject(i);
				// Each reply is one horizontal row: "nick:" in larger, darker text, then the
				// content in smaller, lighter text. setTextSize(float) treats these sizes as sp.
				LinearLayout lin = new LinearLayout(ctx);
				lin.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				lin.setOrientation(LinearLayout.HORIZONTAL);
				TextView vname = new TextView(ctx);
				String name = e.getString("usernick");
				vname.setText(name + ":");
				vname.setTextColor(Color.parseColor("#545454"));
				vname.setTextSize(18);
				lin.addView(vname);
				TextView vcontent = new TextView(ctx);
				vcontent.setText(FaceConversionUtil.getInstace().getExpressionString(ctx,
						e.getString("content")));
				vcontent.setTextColor(Color.parseColor("#858585"));
				vcontent.setTextSize(14);
				lin.addView(vcontent);
				h.listview.addView(lin);
			}
		}

		// A new listener is made on every bind, so it holds this position's id and nickname rather
		// than those of the row the view was first created for.
		view.setOnClickListener(new Myclick(j.getString("evaid"), j
				.getString("usernick")));
		return view;
	}

	class ViewHodler {
		@ViewInject(R.id.avater)
		private CircleImageView avater;
		@ViewInject(R.id.name)
		private TextView name;
		@ViewInject(R.id.time)
		private TextView time;
		@ViewInject(R.id.info)
		private TextView info;
		@ViewInject(R.id.replay)
		private ImageView replay;
		@ViewInject(R.id.listview)
		private LinearLayout listview;
		@ViewInject(R.id.list_layout)
		private LinearLayout listLayout;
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
			Message m = new Message();
			Bundle b = new Bundle();
			// The "uid" key carries the evaluation id taken from "evaid".
			b.putString("uid", evaId);
			b.putString("name", name);
			m.what = 0;
			m.setData(b);
			handler.sendMessage(m);
		}

	}
}
