/*
 * Binds a list of MessageBean rows to the news_item layout, each with a title, content, time and a
 * delete control. The screen passes in the data through setmMessageItems and gets delete taps
 * through the MessgeDel callback given to the constructor. The adapter never removes a row itself,
 * so a deletion appears only after the list changes and the adapter is notified, for example by
 * calling setmMessageItems again. Row views are recycled through a ViewHolder stored in each row's
 * tag.
 */
package com.android.zhijiangongyi.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.zhijiangongyi.R;
import com.android.zhijiangongyi.model.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Message rows with a delete button. The row with id -1 is the pinned notice the screen adds
 * itself; it shows a fixed text.
 */
public class MessageListingAdapter extends BaseAdapter {

	/**
	 * Receives the message id as text when a row's delete control is tapped.
	 */
	public interface MessgeDel {
		void del(String id);
	}

	/**
	 * Replaced as a whole by setmMessageItems and never null, because a null argument becomes an
	 * empty list.
	 */
	private List<MessageBean> mMessageItems = new ArrayList<MessageBean>();
	private LayoutInflater lay;
	private MessgeDel del;

	public MessageListingAdapter(Context ctx, MessgeDel del) {
		this.lay = LayoutInflater.from(ctx);
		this.del = del;
	}

	public void setmMessageItems(List<MessageBean> items) {
		// Swapping a null list for an empty one means getCount and getView need no null checks.
		mMessageItems = items != null ? items : new ArrayList<MessageBean>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMessageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions, not message ids, so they shift when rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			h = new ViewHolder();
			convertView = lay.inflate(R.layout.news_item, parent, false);
			h.title = (TextView) convertView.findViewById(R.id.news_title);
			h.content = (TextView) convertView.findViewById(R.id.news_content);
			h.time = (TextView) convertView.findViewById(R.id.news_time);
			h.delete = convertView.findViewById(R.id.news_delete);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		final MessageBean m = mMessageItems.get(position);
		// Id -1 marks the pinned notice row. Its text comes from string resources and its time
		// field is hidden.
		if (m.getId() == -1) {
			h.title.setText(R.string.view_notice_title);
			h.content.setText(R.string.view_notice_content);
			h.time.setVisibility(View.GONE);
		} else {
			h.title.setText(m.getTitle());
			h.content.setText(m.getContent());
			h.time.setText(m.getCreatTime());
			// A recycled view may come from the notice row with its time hidden, so normal rows
			// must make the time visible again.
			h.time.setVisibility(View.VISIBLE);
		}
		// The listener is set on every bind so that it captures this row's message; otherwise a
		// recycled view would delete the message it showed before. The id goes out as text, so -1
		// becomes "-1", and this also happens for the notice row.
		h.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				del.del(String.valueOf(m.getId()));
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView title, content, time;
		private View delete;
	}
}
