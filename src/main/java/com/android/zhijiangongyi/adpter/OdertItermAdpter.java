/*
 * Lists OrderBean orders. Each row shows the goods image and name, the creation time after
 * "兑换时间:", and a price line chosen from the money and score values. Tapping a row writes the order
 * id to shared preferences under "orderid" and then starts LogisticsIndexActivity. The id goes
 * through the preference, not through the Intent.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.model.OrderBean;
import com.android.zhijiangongyi.ui.LogisticsIndexActivity;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class OdertItermAdpter extends BaseAdapter {
	private Context ctx;
	private List<OrderBean> list = new ArrayList<OrderBean>();
	private LayoutInflater lay;

	public OdertItermAdpter(Context ctx, List<OrderBean> list) {
		this.ctx = ctx;
		this.lay = LayoutInflater.from(ctx);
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
			v = lay.inflate(R.layout.order_iterm, null);

			h.vcore = (TextView) v.findViewById(R.id.pro_core);
			h.vimage = (SquareImageView) v.findViewById(R.id.pro_img);
			h.time=(TextView) v.findViewById(R.id.time);
			h.vname=(TextView) v.findViewById(R.id.pro_name);

			v.setTag(h);
		} else {
			h = (Viewholder) v.getTag();
		}
		OrderBean o = list.get(position);
		// The checks are plain string equality, so only the exact text "0" counts as zero ("0.0"
		// does not). With money "5" and score "100", R.string.order is formatted with score then
		// money. With score "0", the line reads "已用 <money> 元换购". Otherwise (money "0") it reads
		// "已用 <score> 公益币换购". If both are "0", the second branch is taken and shows money "0".
		if (!"0".equals(o.getMoney()) && !"0".equals(o.getScore())) {
			String order = ctx.getResources().getString(R.string.order,
					o.getScore(), o.getMoney());
			// The formatted text goes through Html.fromHtml, so any tags in the string resource
			// become styling instead of showing literally.
			h.vcore.setText(Html.fromHtml(order));
		} else if("0".equals(o.getScore())){
			String order = ctx.getResources().getString(R.string.common_red,
					"已用", o.getMoney(), "元换购");
			h.vcore.setText(Html.fromHtml(order));
		}else{
			String order = ctx.getResources().getString(R.string.common_red,
					"已用", o.getScore(), "公益币换购");
			h.vcore.setText(Html.fromHtml(order));
		}
		
		Common.displayImage(h.vimage, ctx, o.getGoodsImg());
		h.time.setText("兑换时间:"+o.getCreatTime());
		h.vname.setText(o.getGoodsName());
		// A new listener per bind keeps a recycled row bound to its current order id.
		v.setOnClickListener(new MyClik(o.getOrderid()));
		return v;
	}

	class Viewholder {
		private TextView time;
		private TextView vcore;
		private TextView vname;
		private SquareImageView vimage;

	}

	private class MyClik implements View.OnClickListener {
		String id;

		public MyClik(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// The preference is written before startActivity so the value is stored by the time
			// the activity is launched.
			SharedPreferencesUtils.setParam(ctx, "orderid", id);
			ctx.startActivity(new Intent(ctx,LogisticsIndexActivity.class));

		}

	}
}
