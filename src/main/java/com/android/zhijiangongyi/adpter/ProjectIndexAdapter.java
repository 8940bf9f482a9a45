/*
 * Shows fundraising projects from ProductItermBean items. Each row has an image and title, a
 * progress bar of money raised against the goal, and a percentage label from Common.getProgrss. It
 * also shows the raised amount as "已筹 … 元", rounded by Common.round. Tapping a row stores the
 * product id under "projectID" in shared preferences and opens ProjectInfoActivity. Row views are
 * injected by xUtils into a ViewHolder kept in the view tag.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.model.ProductItermBean;
import com.android.zhijiangongyi.ui.ProjectInfoActivity;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.view.SquareImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProjectIndexAdapter extends BaseAdapter {
	private Context ctx;
	private List<ProductItermBean> list = new ArrayList<ProductItermBean>();
	private LayoutInflater lay;

	public ProjectIndexAdapter(Context ctx, List<ProductItermBean> list) {
		this.ctx = ctx;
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
			convertView = lay.inflate(R.layout.index_project, null);
			ViewUtils.inject(h, convertView);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		ProductItermBean b = list.get(position);
		Common.displayImage(h.viewImage, ctx, b.getProductImg());
		// ProgressBar only takes ints, so amounts are scaled to hundredths and rounded half-up: a
		// goal of 50.5 gives a max of 5050. new BigDecimal(double) keeps the exact binary value,
		// so rounding acts on that value; for example, raised 0.125 gives 12.5, which rounds to
		// 13.
		BigDecimal maxCents = new BigDecimal(b.getProductMoney() * 100).setScale(0,
				BigDecimal.ROUND_HALF_UP);
		// Max and progress use the same ×100 scale, so the filled share of the bar matches money
		// divided by productMoney.
		h.viewBar.setMax(maxCents.intValue());
		BigDecimal progressCents = new BigDecimal(b.getMoney() * 100).setScale(0,
				BigDecimal.ROUND_HALF_UP);
		h.viewBar.setProgress(progressCents.intValue());
		h.viewLable.setText(Common.getProgrss(b.getMoney(),
				b.getProductMoney()) + "%");
		// Appending "" turns the rounded number into text so it can be passed into the string
		// format.
		String num = Common.round(b.getMoney()) + "";
		String raisedText = ctx.getResources().getString(R.string.common_red1, "已筹 ", num,
				" 元");
		h.viewMoney.setText(Html.fromHtml(raisedText));
		h.viewTitle.setText(b.getProductTitle());
		// A listener is made per bind so a recycled row opens the project it currently shows.
		convertView.setOnClickListener(new Myclick(b.getProductid()));
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.image)
		private SquareImageView viewImage;
		@ViewInject(R.id.title)
		private TextView viewTitle;
		@ViewInject(R.id.progressBar1)
		private ProgressBar viewBar;
		@ViewInject(R.id.money)
		private TextView viewMoney;
		@ViewInject(R.id.lable)
		private TextView viewLable;

	}

	private class Myclick implements View.OnClickListener {
		String id;

		public Myclick(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			SharedPreferencesUtils.setParam(ctx, "projectID", id);
			ctx.startActivity(new Intent(ctx, ProjectInfoActivity.class));

		}

	}
}
