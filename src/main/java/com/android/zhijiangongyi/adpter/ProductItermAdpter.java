/*
 * Lists goods from a fastjson array, showing the cost as "需要 <score> 公益币", plus the image and
 * name. Each row has two tap targets. The buy button passes the whole item, serialized with
 * toJSONString, to HandlerLister.handlerMessage. A tap anywhere else stores "goodsid" under
 * "productID" in shared preferences and opens ProductInfoActivity.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.ui.ProductInfoActivity;
import com.android.zhijiangongyi.util.Common;
import com.android.zhijiangongyi.util.SharedPreferencesUtils;

public class ProductItermAdpter extends BaseAdapter {
	private Context ctx;
	private HandlerLister handler;
	private JSONArray json = new JSONArray();
	private LayoutInflater lay;

	/**
	 * Implemented by the host to receive a product's JSON text when its buy button is pressed.
	 */
	public interface HandlerLister {
		public void handlerMessage(String data);
	}

	public ProductItermAdpter(Context ctx, JSONArray json, HandlerLister h) {
		this.ctx = ctx;
		this.lay = LayoutInflater.from(ctx);
		this.json = json;
		this.handler = h;
	}

	@Override
	public int getCount() {
		return json.size();
	}

	@Override
	public Object getItem(int position) {
		return json.get(position);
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
			v = lay.inflate(R.layout.product_iterm, null);

			h.vcore = (TextView) v.findViewById(R.id.pro_core);
			h.vimage = (ImageView) v.findViewById(R.id.pro_img);
			h.vbuy = (Button) v.findViewById(R.id.buy);
			h.vname = (TextView) v.findViewById(R.id.pro_name);
			v.setTag(h);
		} else {
			h = (Viewholder) v.getTag();
		}
		// Declared final so both anonymous listeners can capture this row's object. The listeners
		// are reassigned on every bind, so a recycled row never acts on the item it showed before.
		final JSONObject j = json.getJSONObject(position);
		String num = j.getString("score");
		String scoreText = ctx.getResources().getString(R.string.common_red, "需要",
				num, "公益币");
		h.vcore.setText(Html.fromHtml(scoreText));
		Common.displayImage(h.vimage, ctx, j.getString("goodsImg"));
		h.vname.setText(j.getString("goodsName"));
		h.vbuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler is first used here, at click time, so a null handler only fails when
				// buy is pressed.
				handler.handlerMessage(j.toJSONString());
			}
		});
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferencesUtils.setParam(ctx, "productID",
						j.getString("goodsid"));
				ctx.startActivity(new Intent(ctx, ProductInfoActivity.class));
			}
		});
		return v;
	}

	class Viewholder {
		private Button vbuy;
		private TextView vcore;
		private TextView vname;
		private ImageView vimage;

	}
}
