/*
 * Shows ProductItermBean projects as rows with a title, a description and a square picture, using
 * the project_iterm_index layout. Pictures load through Common.displayImage, which tags the
 * ImageView with its URI, so a recycled row keeps only the picture of the project it now shows.
 * Each bind attaches a Myclick that carries that row's product id. A tap writes the id to shared
 * preferences under "projectID" and then starts ProjectInfoActivity, so the id is passed through
 * preferences rather than through the intent.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.model.ProductItermBean;
import com.android.zhijiangongyi.ui.ProjectInfoActivity;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Project rows (search results, more projects). The caller's list is kept, so rows appended to
 * it show after notifyDataSetChanged. A tap stores projectID and opens ProjectInfoActivity.
 */
public class ProjectItermIndexAdapter extends BaseAdapter {

	/**
	 * Used for image loading, for writing preferences and for starting the detail screen.
	 */
	private Context ctx;
	/**
	 * Starts out empty so that a null list from the caller still gives zero rows.
	 */
	private List<ProductItermBean> list = new ArrayList<ProductItermBean>();
	private LayoutInflater lay;

	public ProjectItermIndexAdapter(Context ctx, List<ProductItermBean> list) {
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
		// Positions serve as row ids; the product id is held only by the click listener.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			h = new ViewHolder();
			convertView = lay.inflate(R.layout.project_iterm_index, parent, false);
			h.title = (TextView) convertView.findViewById(R.id.title);
			h.desc = (TextView) convertView.findViewById(R.id.desc);
			h.image = (SquareImageView) convertView.findViewById(R.id.image);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		ProductItermBean p = list.get(position);
		h.title.setText(p.getProductTitle());
		h.desc.setText(p.getProductdesc());
		Common.displayImage(h.image, ctx, p.getProductImg());
		// A new listener on every bind stops a recycled row from opening the project it showed
		// earlier.
		convertView.setOnClickListener(new Myclick(p.getProductid()));
		return convertView;
	}

	/**
	 * Holds one product id. onClick saves it before calling startActivity, so the id is already
	 * stored when the new screen starts.
	 */
	public class Myclick implements View.OnClickListener {

		private String id;

		public Myclick(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			SharedPreferencesUtils.setParam(ctx, "projectID", id);
			ctx.startActivity(new Intent(ctx, ProjectInfoActivity.class));
		}
	}

	class ViewHolder {
		private TextView title;
		private TextView desc;
		private SquareImageView image;
	}
}
