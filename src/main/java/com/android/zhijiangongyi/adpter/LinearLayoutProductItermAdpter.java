/*
 * Renders a list of redeemable goods from a JSON array into a given LinearLayout, clearing and
 * rebuilding it on each SetView call. Each item shows its name, its image and a required-points
 * line made from the common_red resource, followed by a divider. Tapping the row stores the goods
 * id in preferences and opens ProductInfoActivity. Tapping the buy button instead passes the whole
 * item, serialized as JSON, to the HandlerLister.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.ui.ProductInfoActivity;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;
import com.android.zhijiangongyi.view.SquareImageView;

public class LinearLayoutProductItermAdpter {

	private JSONArray json = new JSONArray();
	private Context ctx;
	private LayoutInflater lay;
	private HandlerLister handler;
	private LinearLayout lin;

	/**
	 * json is stored as given and SetView calls size() on it, so it must be non-null. h is only
	 * needed once a buy button is tapped.
	 */
	public LinearLayoutProductItermAdpter(Context ctx, JSONArray json,
			HandlerLister h, LinearLayout lin) {
		this.ctx = ctx;
		this.lay = LayoutInflater.from(ctx);
		this.json = json;
		this.handler = h;
		this.lin = lin;
	}

	public void SetView() {
		this.lin.removeAllViews();
		int jsize = json.size();
		for (int i = 0; i < jsize; i++) {

			View v = lay.inflate(R.layout.product_iterm, null);
			TextView vcore = (TextView) v.findViewById(R.id.pro_core);
			SquareImageView vimage = (SquareImageView) v.findViewById(R.id.pro_img);
			// The buy view is a Button, and Button extends TextView, so holding it as a TextView
			// is enough for setting a listener.
			TextView vbuy = (Button) v.findViewById(R.id.buy);
			TextView vname = (TextView) v.findViewById(R.id.pro_name);

			JSONObject j = json.getJSONObject(i);
			String num = j.getString("score");
			String scoreText = ctx.getResources().getString(R.string.common_red,
					"需要", num, "公益币");
			vcore.setText(Html.fromHtml(scoreText));
			Common.displayImage(vimage, ctx, j.getString("goodsImg"));
			vname.setText(j.getString("goodsName"));
			// The button's listener is separate from the row's. A tap on the clickable button is
			// handled by the button and does not also open the details screen.
			vbuy.setOnClickListener(new MyClick(1, j));
			v.setOnClickListener(new MyClick(0, j));
			ImageView divider = new ImageView(ctx);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(0, 10, 0, 10);
			divider.setLayoutParams(params);
			divider.setBackgroundResource(R.drawable.line);
			lin.addView(v);
			lin.addView(divider);

		}
	}

	/**
	 * tag 0 marks a whole-row tap and any other value marks a buy-button tap.
	 */
	class MyClick implements View.OnClickListener {

		private int tag;
		private JSONObject j;

		public MyClick(int tag, JSONObject j) {
			this.tag = tag;
			this.j = j;
		}

		@Override
		public void onClick(View v) {
			if (tag == 0) {
				SharedPreferencesUtils.setParam(ctx, "productID",
						j.getString("goodsid"));
				ctx.startActivity(new Intent(ctx, ProductInfoActivity.class));
			} else {
				// The receiver gets the full object, not just the id, so it can read fields such
				// as score or goodsName without another lookup.
				handler.handlerMessage(j.toJSONString());
			}
		}

	}

	public static interface HandlerLister {
		public void handlerMessage(String data);
	}
}
