/*
 * Lists recommended names, one row for each Name_Info, showing its name and meaning. Rows are
 * reused through convertView and filled again on every bind.
 */
package com.jalvotra.motherandbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.bean.Name_Info;

import java.util.List;

/**
 * 推荐名字：名字和字义
 */
public class Make_name_Adapter extends BaseAdapter {
	private Context context;
	private List<Name_Info> list;

	public Make_name_Adapter(Context context, List<Name_Info> list) {
		this.context = context;
		// The list is kept by reference, so the caller's changes show after notifyDataSetChanged.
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
		// Ids are row positions, not item ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_make_name, parent, false);
		}
		Name_Info item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.tv_mean)).setText(item.getMean());
		return convertView;
	}
}
