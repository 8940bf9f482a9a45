/*
 * Backs a ListView of activity cards built from ActiveItermBean objects. getView recycles rows
 * through a ViewHolder, fills the text and image, and shows a state badge when the static
 * MyPushActivity.flage is 0. Each row gets a Myclick listener that writes the activity id to
 * shared preferences, then starts one of two detail screens. The state goes along as an intent
 * extra. The adapter-wide type either forces the screen choice for every row or, at -1, leaves it
 * to each item's own class. Because flage is static and read both here and at click time, its
 * value when a row is drawn and when it is tapped can differ.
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
import com.android.zhijiangongyi.model.ActiveItermBean;
import com.android.zhijiangongyi.ui.ActivetInfoActivity;
import com.android.zhijiangongyi.ui.LoveInfoActivity;
import com.android.zhijiangongyi.ui.MyPushActivity;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class ActivetItermAdapter extends BaseAdapter {

	private List<ActiveItermBean> list = new ArrayList<ActiveItermBean>();
	private Context ctx;
	private LayoutInflater lay;
	/**
	 * The screen-routing mode: 2 forces ActivetInfoActivity, -1 defers to each item, and any other
	 * value sends every click to LoveInfoActivity.
	 */
	private int type;

	public ActivetItermAdapter(Context ctx, List<ActiveItermBean> list, int type) {
		this.ctx = ctx;
		if (list != null)
			this.list = list;
		lay = LayoutInflater.from(ctx);
		this.type = type;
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
			// Inflating with a null parent means the row's root layout params are not applied from
			// the list.
			convertView = lay.inflate(R.layout.project_iterm, null);
			h.desc = (TextView) convertView.findViewById(R.id.desc);
			h.title = (TextView) convertView.findViewById(R.id.title);
			h.juanzhu = (TextView) convertView.findViewById(R.id.juanzhu);
			h.state = (TextView) convertView.findViewById(R.id.state);
			h.state1 = (TextView) convertView.findViewById(R.id.state1);
			h.lay = (LinearLayout) convertView.findViewById(R.id.lay);
			h.love = (LinearLayout) convertView.findViewById(R.id.noLove);
			h.image = (SquareImageView) convertView.findViewById(R.id.image);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		ActiveItermBean p = list.get(position);
		h.desc.setText(p.getActivedesc());
		h.title.setText(p.getActiveName());
		// The love section is hidden on every row, so recycled rows never show it.
		h.love.setVisibility(View.GONE);
		int state = p.getState();
		// Badges are only set when MyPushActivity.flage is 0. Otherwise, or for a state outside 1
		// to 5, state and lay stay hidden, even on a recycled row.
		h.state.setVisibility(View.GONE);
		h.lay.setVisibility(View.GONE);
		if (MyPushActivity.flage == 0) {
			switch (state) {
			case 1:
				h.state.setText("审核中");
				h.state.setTextColor(Color.WHITE);
				h.state.setBackgroundResource(R.drawable.state_check);
				h.state.setVisibility(View.VISIBLE);
				h.lay.setVisibility(View.VISIBLE);
				break;
			case 2:

				h.state.setText("审核通过");
				h.state.setTextColor(Color.WHITE);
				h.state.setBackgroundResource(R.drawable.state_suss);
				h.state.setVisibility(View.VISIBLE);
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
		}
		Common.displayImage(h.image, ctx, p.getActiveImg());
		// A new listener is attached on every bind, so a recycled row never keeps the previous
		// item's id or state.
		convertView.setOnClickListener(new Myclick(p.getActiveid(), p
				.getActiveClass(), state));
		return convertView;
	}

	/**
	 * Holds one row's id, class and state at the time of binding, and is read back when the row is
	 * tapped.
	 */
	public class Myclick implements View.OnClickListener {

		private String id;
		private int activeType;
		private int state;

		public Myclick(String id, int type, int state) {
			this.id = id;
			this.activeType = type;
			this.state = state;
		}

		@Override
		public void onClick(View v) {
			// -1 means each item decides by its own class
			int clickType = type == -1 ? activeType : type;
			// The id reaches the next screen through preferences, not the intent. Only state is
			// sent as an extra.
			SharedPreferencesUtils.setParam(ctx, "activeID", id);
			if (MyPushActivity.flage == 1) {
				// This overwrites the field itself, so after one tap in flage 1 mode this listener
				// keeps sending -1 even if flage later changes.
				state = -1;
			}
			Intent i = new Intent(ctx, ActivetInfoActivity.class);
			// For example, with type -1 an item whose class is 2 opens ActivetInfoActivity, while
			// class 1 or 3 opens LoveInfoActivity.
			if (clickType == 2) {
				i.putExtra("state", state);
				ctx.startActivity(i);
			} else {
				i = new Intent(ctx, LoveInfoActivity.class);
				i.putExtra("state", state);
				ctx.startActivity(i);
			}
		}

	}

	class ViewHolder {
		private TextView title;
		private TextView desc;
		private SquareImageView image;
		private TextView juanzhu , state , state1;

		private LinearLayout lay, love;
	}
	
}
