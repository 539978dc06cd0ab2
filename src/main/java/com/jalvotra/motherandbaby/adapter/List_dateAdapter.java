/*
 * Binds HeadLine items to rows that use one of two layouts, chosen by picture count. One or two
 * pictures use lin_type2 with the first picture, title, content and reply count. Three or more use
 * lin_type1 with the first three pictures and the title. Otherwise lin_type2 shows with no image
 * URL. addAll appends more items to the same list and redraws.
 */
package com.jalvotra.motherandbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.bean.HeadLine;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

public class List_dateAdapter extends BaseAdapter {
	private List<HeadLine> yunmaList;

	private Context mContext;

	/**
	 * The list is used directly, not copied, so it must be non-null: getCount and addAll call it
	 * without a check.
	 */
	public List_dateAdapter(Context context, List<HeadLine> data) {

		this.yunmaList = data;
		this.mContext = context;
	}

	/**
	 * Appends to the list given to the constructor, so the caller sees the added items too.
	 * notifyDataSetChanged then redraws the visible rows.
	 */
	public void addAll(List<HeadLine> data) {
		this.yunmaList.addAll(data);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return yunmaList.size();
	}

	@Override
	public Object getItem(int position) {
		return yunmaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates one row holding both layouts and caches their views in a holder; recycled rows
		// reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_shouye_list_item1, null);
			holder = new ViewHolder();
			holder.lin_type1 = (LinearLayout) convertView
					.findViewById(R.id.lin_type1);
			holder.lin_type2 = (LinearLayout) convertView
					.findViewById(R.id.lin_type2);
			holder.type2_tv_comment = (TextView) convertView
					.findViewById(R.id.type2_tv_comment);
			holder.type1_tv_comment = (TextView) convertView
					.findViewById(R.id.type1_tv_comment);
			holder.type1_tv_title = (TextView) convertView
					.findViewById(R.id.type1_tv_title);
			holder.type2_tv_title = (TextView) convertView
					.findViewById(R.id.type2_tv_title);
			holder.type2_tv_mdesc = (TextView) convertView
					.findViewById(R.id.type2_tv_mdesc);

			holder.type1_iv_image1 = (ImageView) convertView
					.findViewById(R.id.type1_iv_image1);
			holder.type1_iv_image2 = (ImageView) convertView
					.findViewById(R.id.type1_iv_image2);
			holder.type1_iv_image3 = (ImageView) convertView
					.findViewById(R.id.type1_iv_image3);
			holder.type2_iv_image1 = (ImageView) convertView
					.findViewById(R.id.type2_iv_image1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HeadLine item = (HeadLine) getItem(position);

		// A null or empty picture list falls to the last branch, which shows the placeholder.
		if (item.getPic_arr() != null && item.getPic_arr().size() >= 1 && item.getPic_arr().size() < 3) {
			// Both visibilities are set on every bind because a recycled row may last have shown
			// the other layout.
			holder.lin_type1.setVisibility(View.GONE);
			holder.lin_type2.setVisibility(View.VISIBLE);
			// The comment count is concatenated with a text suffix, so a count of 12 reads "12"
			// followed by that suffix.
			holder.type2_tv_comment.setText(item.getCommentnum() + "人跟帖");
			holder.type2_tv_title.setText(item.getTitle());
			holder.type2_tv_mdesc.setText(item.getContent());

			BitmapUtils bit = new BitmapUtils(mContext);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(mContext.getResources().getDrawable(
					R.drawable.zhanweitu2));
			config.setLoadingDrawable(mContext.getResources().getDrawable(
					R.drawable.zhanweitu2));
			if (item.getPic_arr() != null) {
				bit.display(holder.type2_iv_image1, item.getPic_arr().get(0),
						config);
			}

		} else if (item.getPic_arr() != null && item.getPic_arr().size() >= 3) {
			holder.lin_type1.setVisibility(View.VISIBLE);
			holder.lin_type2.setVisibility(View.GONE);
			holder.type1_tv_comment.setText(item.getCommentnum() + "人跟帖");
			holder.type1_tv_title.setText(item.getTitle());

			BitmapUtils bit = new BitmapUtils(mContext);
			// This layout uses a different placeholder drawable from the single-image layout.
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(mContext.getResources().getDrawable(
					R.drawable.zhanweitu));
			config.setLoadingDrawable(mContext.getResources().getDrawable(
					R.drawable.zhanweitu));
			if (item.getPic_arr() != null) {
				bit.display(holder.type1_iv_image1, item.getPic_arr().get(0),
						config);
				bit.display(holder.type1_iv_image2, item.getPic_arr().get(1),
						config);
				bit.display(holder.type1_iv_image3, item.getPic_arr().get(2),
						config);
			}

		} else {
			holder.lin_type1.setVisibility(View.GONE);
			holder.lin_type2.setVisibility(View.VISIBLE);
			holder.type2_tv_comment.setText(item.getCommentnum() + "人跟帖");
			holder.type2_tv_title.setText(item.getTitle());
			holder.type2_tv_mdesc.setText(item.getContent());

			BitmapUtils bit = new BitmapUtils(mContext);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(mContext.getResources().getDrawable(
					R.drawable.zhanweitu2));
			config.setLoadingDrawable(mContext.getResources().getDrawable(
					R.drawable.zhanweitu2));
			bit.display(holder.type2_iv_image1, null, config);
		}
		return convertView;
	}

	/**
	 * Holds the views of both layouts, so either can be shown from one inflated row without
	 * inflating again.
	 */
	class ViewHolder {

		LinearLayout lin_type1;
		LinearLayout lin_type2;
		TextView type2_tv_comment;
		TextView type1_tv_comment;
		TextView type1_tv_title;
		TextView type2_tv_title;
		TextView type2_tv_mdesc;
		ImageView type1_iv_image1;
		ImageView type1_iv_image2;
		ImageView type1_iv_image3;
		ImageView type2_iv_image1; // 只显示第一张图片
	}
}
