/*
 * Renders donation project cards into a given LinearLayout, rebuilding all children on each
 * setView call. Each ProductItermBean becomes a card with a description, a title, an image and a
 * donor-count line, followed by a one-pixel divider. Tapping a card saves its project id in shared
 * preferences under "projectID", then starts ProjectInfoActivity, which is expected to read that
 * key.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.model.ProductItermBean;
import com.android.zhijiangongyi.ui.ProjectInfoActivity;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.view.SquareImageView;
import com.android.zhijiangongyi.view.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class LinearLayoutItermAdpter {

	private List<ProductItermBean> list = new ArrayList<ProductItermBean>();
	private Context ctx;
	private LinearLayout lin;

	public LinearLayoutItermAdpter(Context ctx, List<ProductItermBean> list,
			LinearLayout lin) {
		this.ctx = ctx;
		// With a null list the default empty list is kept, so setView only clears the container.
		if (list != null)
			this.list = list;
		this.lin = lin;
	}

	public void setView() {
		lin.removeAllViews();
		for (ProductItermBean p : list) {
			View v = LayoutInflater.from(ctx).inflate(R.layout.project_iterm,
					null);
			TextView desc = (TextView) v.findViewById(R.id.desc);
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView juanzhu = (TextView) v.findViewById(R.id.juanzhu);
			SquareImageView image = (SquareImageView) v.findViewById(R.id.image);
			desc.setText(p.getProductdesc());
			title.setText(p.getProductTitle());
			// The three values are formatted into the common_red string resource. Html.fromHtml
			// then interprets the result, so any markup in that resource takes effect.
			String juanzhuText = ctx.getResources().getString(
					R.string.common_red, "已有 ", p.getCount(), " 人捐助");
			juanzhu.setText(Html.fromHtml(juanzhuText));
			Common.displayImage(image, ctx, p.getProductImg());
			v.setOnClickListener(new Myclick(p.getProductid()));
			lin.addView(v);
			// A divider follows each card, the last one included, with 10-pixel margins above and
			// below.
			ImageView divider = new ImageView(ctx);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(0, 10, 0, 10);
			divider.setLayoutParams(params);
			divider.setBackgroundResource(R.drawable.line);
			lin.addView(divider);
		}

	}

	public class Myclick implements View.OnClickListener {

		private String id;

		public Myclick(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// The id is written before the activity starts, so the new screen finds it already
			// stored.
			SharedPreferencesUtils.setParam(ctx, "projectID", id);
			ctx.startActivity(new Intent(ctx, ProjectInfoActivity.class));
		}

	}

	class ViewHolder {
		private TextView title;
		private TextView desc;
		private XCRoundRectImageView image;
		private TextView juanzhu;
	}

}
