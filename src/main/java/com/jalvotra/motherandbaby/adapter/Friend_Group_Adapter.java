/*
 * Binds feed posts to list rows. Each row shows the author's face, name and time, the text, the
 * names of users who praised the post, the pictures (one large image or a grid) and a reply list.
 * Tapping the praise text posts to the server through setParise; on rcode 0 it sends the
 * "com.cj.fresh_friend_Group_Broadcastreceiver" broadcast. Tapping the comment text sends a
 * Message with what 0 and the row position to the owner's aHandler, and sends the same broadcast.
 * After a row with replies is bound, showHeighHandle sizes the reply list 100 ms later by
 * measuring each reply view.
 */
package com.jalvotra.motherandbaby.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.WebView_Details;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Friend_Group_Info;
import com.jalvotra.motherandbaby.view.MyWrapListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.loveplusplus.demo.image.ImagePagerActivity;
import com.loveplusplus.demo.image.MyGridAdapter;
import com.loveplusplus.demo.image.NoScrollGridView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend_Group_Adapter extends BaseAdapter {
	private List<Friend_Group_Info> friendGroupList;
	private PopupWindow operLogWindow;
	private int type = -1;
	private int currentImageIndex = -1;

	private Context mContext;
	/**
	 * Supplied by the owner and receives comment-tap messages carrying the row index under
	 * "position".
	 */
	private Handler aHandler;

	public Friend_Group_Adapter(Context context, Handler aHandler,
			List<Friend_Group_Info> data) {

		this.friendGroupList = data;
		this.mContext = context;
		this.aHandler = aHandler;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can exist before data arrives.
		return friendGroupList != null ? friendGroupList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return friendGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever the list content shifts.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// One holder is built per inflated row and kept as its tag. A recycled row still has the
		// previous post's state, so every branch below sets visibility both ways.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_friend_group1, null);
			holder = new ViewHolder();
			holder.iv_user_face = (ImageView) convertView
					.findViewById(R.id.iv_user_face);
			holder.tv_use_name = (TextView) convertView
					.findViewById(R.id.tv_use_name);
			holder.tv_parise = (TextView) convertView
					.findViewById(R.id.tv_parise);
			holder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.commentBox = (LinearLayout) convertView
					.findViewById(R.id.commentBox);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.rel_pic = (RelativeLayout) convertView
					.findViewById(R.id.rel_pic);
			holder.iv_video_top = (ImageView) convertView
					.findViewById(R.id.iv_video_top);
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridView);
			holder.circle_comment_list = (MyWrapListView) convertView
					.findViewById(R.id.circle_comment_list);
			holder.commentEdit = (EditText) convertView
					.findViewById(R.id.commentEdit);
			holder.commentButton = (Button) convertView
					.findViewById(R.id.commentButton);
			holder.commentLinear = (LinearLayout) convertView
					.findViewById(R.id.commentLinear);
			// Each row owns one ReplyAdapter; setData later swaps its rows when the row is rebound
			// to another post.
			holder.listAdapter = new ReplyAdapter(mContext);
			holder.circle_comment_list.setAdapter(holder.listAdapter);
			holder.lin_praise = (LinearLayout) convertView
					.findViewById(R.id.lin_praise);
			holder.tv_prise = (TextView) convertView.findViewById(R.id.tv_prise);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Friend_Group_Info item = (Friend_Group_Info) getItem(position);
		// The position is copied into a final local so the comment listener can capture it.
		final int mPosition = position;

		// Loading and failure placeholder, applied only to the single-picture image; the face
		// image loads without it.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(mContext.getResources().getDrawable(
				R.drawable.zhanweitu2));
		config.setLoadingDrawable(mContext.getResources().getDrawable(
				R.drawable.zhanweitu2));

		BitmapUtils bit = new BitmapUtils(mContext);
		bit.display(holder.iv_user_face, item.getUinfo().getFace());

		// regtime is a string of seconds since the epoch; it is multiplied by 1000 for Date's
		// milliseconds. For example, "1500000000" becomes 1500000000000 ms. A non-numeric string
		// makes Long.valueOf throw NumberFormatException.
		long lcc_time = Long.valueOf(item.getRegtime());
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault());
		Date reg_time = new Date(lcc_time * 1000);
		String re_StrTime = sdf.format(reg_time);
		LogUtils.d(re_StrTime + "tttttttt");
		holder.tv_time.setText(re_StrTime);
		holder.tv_use_name.setText(item.getUinfo().getUsername());

		holder.tv_content.setText(item.getContent());
		
		holder.tv_parise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setParise(item.getPcode());
			}
		});

		// The username list's toString gives "[a, b]", and the substring drops the brackets,
		// leaving "a, b" for tv_name.
		if (item.getPraise().size() != 0) {
			holder.lin_praise.setVisibility(View.VISIBLE);
			holder.tv_name.setVisibility(View.VISIBLE);
			holder.tv_prise.setVisibility(View.VISIBLE);
			String[] username = new String[item.getPraise().size()];
			for (int i = 0; i < item.getPraise().size(); i++) {
				username[i] = item.getPraise().get(i).getCpraise()
						.getUsername();
			}
			String name = Arrays.asList(username).toString().trim();
			holder.tv_name.setText(name.substring(1, name.length() - 1));
		} else {
			holder.lin_praise.setVisibility(View.GONE);
		}

		// A null list hides both picture views. Exactly one picture uses the large image. Any
		// other size, including zero, uses the grid.
		if (item.getPic_arr() != null) {
			if (item.getPic_arr().size() == 1) {
				holder.rel_pic.setVisibility(View.VISIBLE);
				holder.gridView.setVisibility(View.GONE);
				// The play icon shows only when the post has a video URL.
				if (TextUtils.isEmpty(item.getVideo())) {
					holder.iv_video_top.setVisibility(View.GONE);
				} else {
					holder.iv_video_top.setVisibility(View.VISIBLE);
				}
				BitmapUtils bit1 = new BitmapUtils(mContext);
				bit1.display(holder.iv_pic, item.getPic_arr().get(0), config);

				// The URLs are copied into an array because ImagePagerActivity takes them as a
				// String[] extra.
				final String[] strings = new String[item.getPic_arr().size()];
				int j = item.getPic_arr().size();
				for (int i = 0; i < j; i++) {
					strings[i] = item.getPic_arr().get(i);
				}
				holder.rel_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap checks in this order: a video opens WebView_Details with the
						// post's url; otherwise audio does the same; otherwise the image pager
						// opens at image 0.
						if (!TextUtils.isEmpty(item.getVideo())) {
							Intent intent = new Intent(mContext,
									WebView_Details.class);
							intent.putExtra("data", "视频播放");
							intent.putExtra("url", item.getUrl());
							mContext.startActivity(intent);
						} else if (!TextUtils.isEmpty(item.getAudio())) {
							Intent intent = new Intent(mContext,
									WebView_Details.class);
							intent.putExtra("data", "音频播放");
							intent.putExtra("url", item.getUrl());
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
				int j = item.getPic_arr().size();
				for (int i = 0; i < j; i++) {
					strings[i] = item.getPic_arr().get(i);
				}

				// A new grid adapter is built on each bind, so a recycled grid never shows the
				// previous post's pictures.
				holder.gridView.setAdapter(new MyGridAdapter(strings, mContext));
				holder.gridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								Intent intent = new Intent(mContext,
										ImagePagerActivity.class);
								intent.putExtra("image_urls", strings);
								// This position is the tapped grid cell, not the list row, so the
								// pager opens on that picture.
								intent.putExtra("image_index", position);
								mContext.startActivity(intent);
							}
						});
			}
		} else {
			holder.rel_pic.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
		}

		holder.tv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("position", mPosition);
				// what 0 plus the "position" Bundle is the contract the owner's handler reads. The
				// broadcast follows it.
				Message message = Message.obtain();
				message.setData(bundle);
				message.what = 0;
				aHandler.sendMessage(message);
				Intent intent = new Intent(
						"com.cj.fresh_friend_Group_Broadcastreceiver");
				mContext.sendBroadcast(intent);

			}
		});

		if (item.getComment().size() > 0) {
			holder.listAdapter.setData(item.getComment());
			holder.commentBox.setVisibility(View.VISIBLE);
			// 延迟计算评论列表高度
			Message message = Message.obtain();
			message.what = 0;
			message.obj = holder;
			showHeighHandle.sendMessageDelayed(message, 100);
			holder.commentBox.setVisibility(View.VISIBLE);
		} else {
			holder.commentBox.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView iv_user_face;
		TextView tv_use_name;
		TextView tv_parise;
		TextView tv_comment;
		TextView tv_time;
		TextView tv_content;
		LinearLayout commentBox;
		EditText commentEdit;
		Button commentButton;
		LinearLayout commentLinear;
		ImageView iv_pic;
		RelativeLayout rel_pic;
		ImageView iv_video_top;// 视频播放、图标
		NoScrollGridView gridView;
		MyWrapListView circle_comment_list;
		ReplyAdapter listAdapter;
		LinearLayout lin_praise;
		TextView tv_prise;
		TextView tv_name;

	}

	/**
	 * Rounds dp to pixels by adding 0.5 before truncating. For example, 3 dp at density 1.5 gives
	 * 4.5 + 0.5 = 5 px.
	 */
	public static int dipChangePx(float dpValue, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Uses the looper of the thread that created the adapter, so measuring and setLayoutParams run
	 * there. Each reply row is measured unconstrained, the heights are summed, and one divider is
	 * added between each pair. For example, three 40 px rows with a 1 px divider give 120 + 2 =
	 * 122 px.
	 */
	protected Handler showHeighHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ViewHolder holderView = (ViewHolder) msg.obj;
				int totalHeight = 0;
				for (int i = 0; i < holderView.listAdapter.getCount(); i++) {
					View aView = holderView.listAdapter.getView(i, null,
							holderView.circle_comment_list);
					aView.measure(View.MeasureSpec.UNSPECIFIED,
							View.MeasureSpec.UNSPECIFIED);
					totalHeight += aView.getMeasuredHeight();
				}
				ViewGroup.LayoutParams lp = holderView.circle_comment_list
						.getLayoutParams();
				lp.height = totalHeight
						+ holderView.circle_comment_list.getDividerHeight()
						* (holderView.listAdapter.getCount() - 1);
				holderView.circle_comment_list.setLayoutParams(lp);
				break;
			}
		}
	};


	/**
	 * Posts uid, the post's pcode as "praise" and job "album". onFailure does nothing, so a failed
	 * request leaves the list as it is.
	 */
	private void setParise(String pcode) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("praise", pcode);
		params.addBodyParameter("job","album");
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=user_praise&a=pub", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							LogUtils.d(arg0.result);
							JSONObject jobj = new JSONObject(arg0.result);
							// rcode 0 means success and triggers the refresh broadcast; any other
							// code is only logged, and unparsable JSON prints a stack trace.
							if (jobj.optInt("rcode") == 0) {
								Intent intent = new Intent(
										"com.cj.fresh_friend_Group_Broadcastreceiver");
								mContext.sendBroadcast(intent);
								System.out.println("可以发送"+jobj.toString());
							} else {
								LogUtils.d("请求错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
