/*
 * Shows each char of the given array as its own list cell. For example, "123".toCharArray() gives
 * three cells: "1", "2" and "3". The row's TextView is looked up once per new view and kept in a
 * Viewholder in the view tag.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.zhijiangongyi.R;

public class NumItermAdpter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater lay;
	private char[] list;

	public NumItermAdpter(Context ctx, char[] cs) {
		this.ctx = ctx;
		this.lay = LayoutInflater.from(ctx);
		this.list = cs;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		// The char is autoboxed, so callers receive a Character.
		return list[position];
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
			v = lay.inflate(R.layout.num_iterm, null);

			h.num = (TextView) v.findViewById(R.id.num1);

			v.setTag(h);
		} else {
			h = (Viewholder) v.getTag();
		}

		// Appending "" makes a one-character String. A bare char would widen to int and pick
		// setText(int), which looks the value up as a string resource id.
		h.num.setText(list[position] + "");
		return v;
	}

	class Viewholder {

		private TextView num;

	}
}
