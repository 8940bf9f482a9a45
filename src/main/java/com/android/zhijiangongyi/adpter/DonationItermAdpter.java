/*
 * Backs a ListView of donation records, one Donation per row, and recycles rows through a
 * Viewholder kept in the view's tag. Each row shows the creation time, the product title and the
 * amount, plus an icon picked from the record's state.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.model.Donation;

import java.util.ArrayList;
import java.util.List;

public class DonationItermAdpter extends BaseAdapter {

	private List<Donation> list = new ArrayList<Donation>();
	private Context ctx;
	private LayoutInflater lay;

	public DonationItermAdpter(Context ctx, List<Donation> list) {
		this.ctx = ctx;
		lay = LayoutInflater.from(ctx);
		// With a null list the adapter keeps its own empty list and shows no rows.
		if (list != null)
			this.list = list;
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
	public View getView(int position, View v, ViewGroup parent) {
		Viewholder h;
		if (v == null) {
			h = new Viewholder();
			v = lay.inflate(R.layout.donation_item, null);
			h.title = (TextView) v.findViewById(R.id.title);
			h.type = (ImageView) v.findViewById(R.id.type);
			h.time = (TextView) v.findViewById(R.id.time);
			h.money = (TextView) v.findViewById(R.id.money);
			v.setTag(h);
		} else {
			h = (Viewholder) v.getTag();
		}
		Donation d = list.get(position);
		h.time.setText(d.getCreatTime());
		h.title.setText(d.getProductTitle());
		// The amount is shown as given, behind a yuan sign. For example, 50 is shown as "￥50",
		// with no formatting or rounding.
		h.money.setText("￥" + d.getMoney());
		// Only state 1 gets the first icon. Every other value, including 0 and unknown ones, gets
		// the second icon, so the image is always reset on a recycled row.
		if (d.getState() == 1) {
			h.type.setImageResource(R.drawable.small_pay_ahi);
		}else{
			h.type.setImageResource(R.drawable.small_pay_chat);
		}
		return v;
	}

	class Viewholder {
		private TextView title;
		private ImageView type;
		private TextView time;
		private TextView money;
	}
}
