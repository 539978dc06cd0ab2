/*
 * Holds the reply list given to setData and binds each reply to a row showing the user name, a
 * full-width colon and the reply text. Rows are recycled with a ViewHolder kept in the view's tag,
 * so findViewById runs only once for each inflated row.
 */
package com.jalvotra.motherandbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.bean.ReplyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments under an album entry of the friend group, one "name: text" row each.
 */
public class ReplyAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty so that getCount works before setData is called.
	 */
	private List<ReplyBean> replyList = new ArrayList<ReplyBean>();

	public ReplyAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<ReplyBean> data) {
		// Keeps the passed list itself, not a copy; data must not be null, since getCount reads
		// its size.
		this.replyList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return replyList.size();
	}

	@Override
	public Object getItem(int position) {
		return replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_reply, null);
			holder = new ViewHolder();
			holder.tv_reply_user = (TextView) convertView.findViewById(R.id.tv_reply_user);
			holder.tv_reply_content = (TextView) convertView.findViewById(R.id.tv_reply_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReplyBean item = (ReplyBean) getItem(position);
		holder.tv_reply_user.setText(item.getrUser() + "：");
		holder.tv_reply_content.setText(item.getrCotent());
		return convertView;
	}

	class ViewHolder {
		TextView tv_reply_user;
		TextView tv_reply_content;
	}
}
