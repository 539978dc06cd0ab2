/*
 * Binds each Ask_List entry to a row that shows the asker's avatar and name, a year-month-day
 * date, the content, a source label chosen by the doctor's department code, and any pictures. Rows
 * reuse a ViewHolder kept as the view tag. A single picture is shown large; tapping it opens
 * WebView_Details for items with video or audio, and ImagePagerActivity otherwise. Several
 * pictures go into a grid whose taps open ImagePagerActivity at the tapped index. Unlike
 * Tianzi_List_Adapter, rows here send no network requests.
 */
package com.jalvotra.motherandbaby.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.WebView_Details;
import com.jalvotra.motherandbaby.bean.Ask_List;
import com.jalvotra.motherandbaby.view.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.loveplusplus.demo.image.ImagePagerActivity;
import com.loveplusplus.demo.image.MyGridAdapter;
import com.loveplusplus.demo.image.NoScrollGridView;

import java.util.List;

public class Zixun_List_Adapter extends BaseAdapter {
	private Context mContext;
	/**
	 * getCount and getItem read this list directly on every call, so it must be non-null.
	 */
	private List<Ask_List> zixun_list;

	public Zixun_List_Adapter(Context context, List<Ask_List> list) {
		this.zixun_list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return zixun_list.size();
	}

	@Override
	public Object getItem(int position) {
		return zixun_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and cached only when no recycled row is given; inflating with a
		// null root is why the InflateParams warning is suppressed.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_zixun_list_item1, null);
			holder = new ViewHolder();
			holder.iv_face = (RoundImageView) convertView
					.findViewById(R.id.iv_face);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.lin_main_zixun = (LinearLayout) convertView
					.findViewById(R.id.lin_main_zixun);
			holder.rel_pic = (RelativeLayout) convertView
					.findViewById(R.id.rel_pic);
			holder.iv_video_top = (ImageView) convertView
					.findViewById(R.id.iv_video_top);
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Ask_List item = (Ask_List) getItem(position);
		holder.tv_user_name.setText(item.getUinfo().getUsername());
		// Date parts are joined as given, with no padding; parts 2020, 3 and 7 give "2020-3-7".
		holder.tv_time.setText(item.getYear() + "-" + item.getMonth() + "-"
				+ item.getDay());
		holder.tv_desc.setText(item.getContent());
		// Content must be non-null here, since isEmpty is called on it.
		if (!item.getContent().isEmpty()) {
			holder.tv_desc.setText(item.getContent());
		}
		// Department codes "1", "2" and "3" each select a fixed source label; any other code
		// leaves tv_type unchanged. getDepartment must not return null, since equals is called on
		// it.
		if (item.getDoctorinfo().getDepartment().equals("1")) {
			holder.tv_type.setText("来自:答疑解惑");
		} else if (item.getDoctorinfo().getDepartment().equals("2")) {
			holder.tv_type.setText("来自:心理疏导");
		} else if (item.getDoctorinfo().getDepartment().equals("3")) {
			holder.tv_type.setText("来自:身体咨询");
		}
		// 显示头像
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		// One placeholder serves as both the loading and the failure image, for the avatar and for
		// the single picture.
		config.setLoadFailedDrawable(mContext.getResources().getDrawable(
				R.drawable.zhanweitu2));
		config.setLoadingDrawable(mContext.getResources().getDrawable(
				R.drawable.zhanweitu2));
		BitmapUtils bit = new BitmapUtils(mContext);
		bit.display(holder.iv_face, item.getUinfo().getFace(), config);

		if (item.getPic_arr() != null) {
			// Exactly one URL shows the large single picture; any other count in a non-null list,
			// including zero, uses the grid; a null list hides both.
			if (item.getPic_arr().size() == 1) {
				holder.rel_pic.setVisibility(View.VISIBLE);
				holder.gridView.setVisibility(View.GONE);

				if (TextUtils.isEmpty(item.getVideo())) {
					holder.iv_video_top.setVisibility(View.GONE);
				} else {
					holder.iv_video_top.setVisibility(View.VISIBLE);
				}
				BitmapUtils bit1 = new BitmapUtils(mContext);
				bit1.display(holder.iv_pic, item.getPic_arr().get(0), config);

				final String[] strings = new String[item.getPic_arr().size()];
				for (int i = 0, j = item.getPic_arr().size(); i < j; i++) {
					strings[i] = item.getPic_arr().get(i);
				}
				holder.rel_pic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A non-empty video is checked before audio, and both cases open
						// WebView_Details with a label and item.getUrl(), not the picture URL.
						// Only when neither is set does the picture open in ImagePagerActivity at
						// index 0.
						if (!TextUtils.isEmpty(item.getVideo())) {
							Intent intent = new Intent(mContext,
									WebView_Details.class);
							intent.putExtra("data","视频播放");
							intent.putExtra("url",item.getUrl());
							mContext.startActivity(intent);

						}else if(!TextUtils.isEmpty(item.getAudio())){
							Intent intent = new Intent(mContext,
									WebView_Details.class);
							intent.putExtra("data","音频播放");
							intent.putExtra("url",item.getUrl());
							mContext.startActivity(intent);
						} else {
							Intent intent = new Intent(mContext,
									ImagePagerActivity.class);
							intent.putExtra("image_urls", strings);
							intent.putExtra("image_index", 0);
							mContext.startActivity(intent);
						}
					}
				});
			} else {
				holder.rel_pic.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.VISIBLE);
				final String[] strings = new String[item.getPic_arr().size()];
				for (int i = 0, j = item.getPic_arr().size(); i < j; i++) {
					strings[i] = item.getPic_arr().get(i);
				}

				// A fresh MyGridAdapter on each bind keeps a recycled grid from showing the
				// previous item's pictures, and the tapped grid position becomes image_index.
				holder.gridView.setAdapter(new MyGridAdapter(strings, mContext));
				holder.gridView
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								Intent intent = new Intent(mContext,
										ImagePagerActivity.class);
								intent.putExtra("image_urls", strings);
								intent.putExtra("image_index", position);
								mContext.startActivity(intent);
							}
						});
			}

		} else {
			// Hiding both areas clears pictures left on a recycled row.
			holder.rel_pic.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so recycled rows skip lookups.
	 */
	class ViewHolder {
		RoundImageView iv_face;
		TextView tv_user_name, tv_desc, tv_type, tv_time;
		ImageView iv_pic,iv_video_top;
		LinearLayout lin_main_zixun;
		RelativeLayout rel_pic;
		NoScrollGridView gridView;

	}

}
