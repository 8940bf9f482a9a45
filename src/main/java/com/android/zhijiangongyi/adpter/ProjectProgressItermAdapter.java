/*
 * Shows a JSONArray of progress entries in the project_progress_item layout. Each entry is an
 * object with "content", "creatTime" and "img" keys. The text is set straight from the JSON. The
 * picture is hidden when "img" is blank; otherwise it loads through Common.displayImage, which
 * accepts both http(s) URLs and local file paths. Rows are recycled through a ViewHolder stored in
 * the view tag.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.StringUtil;

/**
 * Progress reports of a project (product.dynamic): time, text and an optional picture.
 */
public class ProjectProgressItermAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * If the caller passes null, this empty array stays in place and the list shows zero rows.
	 */
	private JSONArray list = new JSONArray();
	private LayoutInflater lay;

	public ProjectProgressItermAdapter(Context ctx, JSONArray list) {
		this.ctx = ctx;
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
			convertView = lay.inflate(R.layout.project_progress_item, parent, false);
			h.content = (TextView) convertView.findViewById(R.id.progress_content);
			h.time = (TextView) convertView.findViewById(R.id.progress_time);
			h.img = (ImageView) convertView.findViewById(R.id.progress_img);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		// Each element must be a JSON object. fastjson's getString returns null for a missing key,
		// and that leaves the TextView empty.
		JSONObject j = list.getJSONObject(position);
		h.content.setText(j.getString("content"));
		h.time.setText(j.getString("creatTime"));
		String img = j.getString("img");
		if (StringUtil.isBlank(img)) {
			// Clearing the drawable matters on recycled rows: displayImage does nothing for a
			// blank URI, so the previous picture would otherwise remain.
			h.img.setImageDrawable(null);
			h.img.setVisibility(View.GONE);
		} else {
			// Made visible again because a recycled row may have been hidden for an entry that had
			// no picture.
			h.img.setVisibility(View.VISIBLE);
			Common.displayImage(h.img, ctx, img);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView content, time;
		private ImageView img;
	}
}
