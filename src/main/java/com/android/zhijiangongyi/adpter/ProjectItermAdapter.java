/*
 * Lists projects from ProductItermBean items, showing the image, title, description and a status
 * badge taken from getState. Views are looked up once per new row and kept in a ViewHolder in the
 * view tag. Tapping a row stores the product id under "projectID" in shared preferences. It then
 * opens ProjectInfoActivity with an int "state" extra, which becomes -1 whenever
 * MyPushActivity.flage equals 1 at tap time.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.model.ProductItermBean;
import com.android.zhijiangongyi.ui.MyPushActivity;
import com.android.zhijiangongyi.ui.ProjectInfoActivity;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.view.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class ProjectItermAdapter extends BaseAdapter {
	private Context ctx;
	private List<ProductItermBean> list = new ArrayList<ProductItermBean>();
	private LayoutInflater lay;

	public ProjectItermAdapter(Context ctx, List<ProductItermBean> list) {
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
			convertView = lay.inflate(R.layout.project_iterm, null);
			h.desc = (TextView) convertView.findViewById(R.id.desc);
			h.title = (TextView) convertView.findViewById(R.id.title);
			h.juanzhu = (TextView) convertView.findViewById(R.id.juanzhu);
			h.state = (TextView) convertView.findViewById(R.id.state);
			h.state1 = (TextView) convertView.findViewById(R.id.state1);
			h.lay = (LinearLayout) convertView.findViewById(R.id.lay);
			h.love=(LinearLayout) convertView.findViewById(R.id.noLove);
			h.image = (XCRoundRectImageView) convertView
					.findViewById(R.id.image);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}

		ProductItermBean p = list.get(position);
		h.desc.setText(p.getProductdesc());
		h.title.setText(p.getProductTitle());
		// The noLove block is hidden on every bind and is not shown anywhere in this adapter.
		h.love.setVisibility(View.GONE);
		int state = p.getState();
		// state1 is reset to hidden before the switch so a recycled row that last showed case 2
		// does not keep its second badge.
		h.state1.setVisibility(View.GONE);
		// State codes: 1 审核中, 2 审核通过 with a second badge 筹款中 in state1, 3 审核失败, 4 执行中, 5 已结束. Only
		// case 2 shows state1. Any other value changes no badge view.
		switch (state) {
		case 1:
			h.state.setText("审核中");
			h.state.setTextColor(Color.WHITE);
			h.state.setBackgroundResource(R.drawable.state_check);
			// h.lay is only ever set visible here, never hidden, so once a row view shows it, it
			// stays shown.
			h.lay.setVisibility(View.VISIBLE);
			h.state.setVisibility(View.VISIBLE);
			break;
		case 2:
			h.state.setText("审核通过");
			h.state.setTextColor(Color.WHITE);
			h.state.setBackgroundResource(R.drawable.state_suss);
			h.state.setVisibility(View.VISIBLE);
			h.state1.setText("筹款中");
			h.state1.setTextColor(Color.WHITE);
			h.state1.setBackgroundResource(R.drawable.state_money);
			h.state1.setVisibility(View.VISIBLE);
			h.lay.setVisibility(View.VISIBLE);
			break;
		case 3:
			h.state.setText("审核失败");
			h.state.setTextColor(Color.BLACK);
			h.state.setBackgroundResource(R.drawable.state_fail);
			h.state.setVisibility(View.VISIBLE);
			h.lay.setVisibility(View.VISIBLE);
			break;
		case 4:
			h.state.setText("执行中");
			h.state.setTextColor(Color.WHITE);
			h.state.setBackgroundResource(R.drawable.state_execute);
			h.state.setVisibility(View.VISIBLE);
			h.lay.setVisibility(View.VISIBLE);
			break;
		case 5:
			h.state.setText("已结束");
			h.state.setTextColor(Color.WHITE);
			h.state.setBackgroundResource(R.drawable.state_stop);
			h.state.setVisibility(View.VISIBLE);
			h.lay.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		Common.displayImage(h.image, ctx, p.getProductImg());
		// The state is captured at bind time, so a tap reports the value the row was drawn with.
		convertView.setOnClickListener(new Myclick(p.getProductid(), state));
		return convertView;
	}

	class ViewHolder {
		private XCRoundRectImageView image;
		private TextView juanzhu, state, state1, title, desc;
		private LinearLayout lay,love;
	}

	/**
	 * A non-static inner class, so each listener is tied to this adapter and uses its ctx for
	 * preferences and navigation.
	 */
	public class Myclick implements View.OnClickListener {
		private String id;
		private int state;

		public Myclick(String id, int state) {
			this.id = id;
			this.state = state;
		}

		@Override
		public void onClick(View v) {
			SharedPreferencesUtils.setParam(ctx, "projectID", id);
			// MyPushActivity.flage is read when the row is tapped, not when it is bound.
			int state = this.state;
			if (MyPushActivity.flage == 1) {
				state = -1;
			}
			Intent i = new Intent(ctx, ProjectInfoActivity.class);
			// The extra is 1 to 5 for the known states, -1 when flage is 1, or any other int the
			// bean returned.
			i.putExtra("state", state);
			ctx.startActivity(i);
		}
	}

}
