/*
 * Lists fetal-movement records: each row shows the record's time and its count followed by 次. The
 * time arrives as a string of seconds since the epoch and is parsed and formatted on every bind.
 */
package com.jalvotra.motherandbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.bean.TaiDong;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 胎动记录：记录时间和这一小时的胎动次数
 */
public class Taidong_List_Adapter extends BaseAdapter {
	private Context context;
	private List<TaiDong> list;
	/**
	 * Built once and reused for every row, with the device's default locale.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	public Taidong_List_Adapter(Context context, List<TaiDong> list) {
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_taidong, parent, false);
		}
		// getRegtime must be a whole number of seconds: "1500000000" times 1000 gives the
		// milliseconds Date expects, and a non-numeric value throws NumberFormatException.
		TaiDong item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(sdf.format(new Date(Long.parseLong(item.getRegtime()) * 1000)));
		((TextView) convertView.findViewById(R.id.tv_number)).setText(item.getNumber() + "次");
		return convertView;
	}
}
