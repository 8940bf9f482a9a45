/*
 * Builds activity cards straight into a given LinearLayout instead of acting as a list adapter.
 * setView clears the container, then inflates one card per ActiveItermBean, followed by a
 * one-pixel divider. It therefore has to be called again to show a changed list, and rebuilds
 * everything each time. Tapping a card stores its id in shared preferences and opens a detail
 * screen picked the same way as in the ListView adapter, but without any MyPushActivity override
 * of the state.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.model.ActiveItermBean;
import com.android.zhijiangongyi.ui.ActivetInfoActivity;
import com.android.zhijiangongyi.ui.LoveInfoActivity;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class LinearLayoutActivetItermAdapter {

	private List<ActiveItermBean> list = new ArrayList<ActiveItermBean>();
	private Context ctx;
	private LayoutInflater lay;
	private int type;
	private View v;
	private LinearLayout lin;

	/**
	 * The caller owns lin. Its existing children are removed on every setView call.
	 */
	public LinearLayoutActivetItermAdapter(Context ctx,
			List<ActiveItermBean> list, int type, LinearLayout lin) {
		this.ctx = ctx;
		if (list != null)
			this.list = list;
		this.lin = lin;
		lay = LayoutInflater.from(ctx);
		this.type = type;
	}

	public void setView() {
		// Clearing first keeps repeated calls from stacking duplicate cards.
		lin.removeAllViews();
		for (ActiveItermBean p : list) {
			View v = lay.inflate(R.layout.project_iterm_index, null);

			TextView desc = (TextView) v.findViewById(R.id.desc);
			TextView title = (TextView) v.findViewById(R.id.title);
			SquareImageView image = (SquareImageView) v
					.findViewById(R.id.image);

			desc.setText(p.getActivedesc());
			title.setText(p.getActiveName());

			int state = p.getState();
			Common.displayImage(image, ctx, p.getActiveImg());
			v.setOnClickListener(new Myclick(p.getActiveid(), p
					.getActiveClass(), state));
			// A divider follows every card, including the last, so N items add 2N children. Its
			// margins are raw pixels, 10 above and 10 below.
			ImageView divider = new ImageView(ctx);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(0, 10, 0, 10);
			divider.setLayoutParams(params);
			divider.setBackgroundResource(R.drawable.line);

			lin.addView(v);
			lin.addView(divider);
		}

	}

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
			// The id travels through preferences. The intent carries only state.
			SharedPreferencesUtils.setParam(ctx, "activeID", id);

			Intent i = new Intent(ctx, ActivetInfoActivity.class);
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
}
