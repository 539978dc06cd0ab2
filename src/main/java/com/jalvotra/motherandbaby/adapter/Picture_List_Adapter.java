/*
 * Binds a list of image URL strings to rows of detail_list_picture, one row per string, and hands
 * each row's image view and string to xUtils BitmapUtils, which shows zhanweitu2 while loading and
 * on failure. The adapter holds the caller's list itself, so the count and rows follow later
 * changes to that list once the widget refreshes.
 */
package com.jalvotra.motherandbaby.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvotra.motherandbaby.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class Picture_List_Adapter extends BaseAdapter {

	private Context mContext;
	private List<String> pic_list;

	public Picture_List_Adapter(Context context, List<String> data) {

		pic_list = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return pic_list.size();
	}

	@Override
	public Object getItem(int position) {

		return pic_list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its image
		// view cached in a holder kept as the view tag; recycled rows read that holder back
		// instead of searching the layout again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.detail_list_picture, null);

			holder = new ViewHolder();

			holder.classfy_pic = (ImageView) convertView
					.findViewById(R.id.list_details_image);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The config and loader are built on every call, for new and recycled rows alike, so each
		// position binds its own string.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(mContext.getResources().getDrawable(
				R.drawable.zhanweitu2));

		config.setLoadingDrawable(mContext.getResources().getDrawable(
				R.drawable.zhanweitu2));

		BitmapUtils bit = new BitmapUtils(mContext);
		bit.display(holder.classfy_pic, pic_list.get(position), config);

		return convertView;
	}

	class ViewHolder {
		ImageView classfy_pic;
	}
}
