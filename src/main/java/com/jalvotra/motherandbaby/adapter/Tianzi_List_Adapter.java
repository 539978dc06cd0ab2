/*
 * Binds each Tianzi_Info in a list to a row that shows the poster's avatar, name, title, praise
 * count and formatted time. The row also shows one large picture, a grid of pictures, or no
 * pictures, depending on the item's picture list. Rows are recycled through a ViewHolder kept as
 * the view's tag, so every getView call resets visibility and listeners for the new item. Taps on
 * the praise and the two follow controls post form requests with xUtils HttpUtils, using the
 * shared Dapplication.userId, and a reply with rcode 0 sends the
 * com.cj.fresh_tianzi_Broadcastreceiver broadcast. Picture taps open ImagePagerActivity with the
 * URL array and a start index.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Tianzi_Info;
import com.jalvotra.motherandbaby.view.RoundImageView;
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
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Tianzi_List_Adapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backing list, held by reference; getCount and getItem read it directly on every call, so it
	 * must not be null.
	 */
	private List<Tianzi_Info> tianzi_list0;

	public Tianzi_List_Adapter(Context context, List<Tianzi_Info> list) {
		this.tianzi_list0 = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return tianzi_list0.size();
	}

	@Override
	public Object getItem(int position) {
		return tianzi_list0.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id follows the slot, not the item, when the list
		// changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and
		// each child lookup is cached in a ViewHolder tag; otherwise the cached holder is reused
		// and findViewById is skipped while scrolling. Inflating with a null root is why the
		// InflateParams lint warning is suppressed.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_quanzi_adapter1, null);
			holder = new ViewHolder();
			holder.roud_face = (RoundImageView) convertView
					.findViewById(R.id.roud_face);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_foucus = (TextView) convertView
					.findViewById(R.id.tv_foucus);
			holder.tv_foucus1 = (TextView) convertView
					.findViewById(R.id.tv_foucus1);
			holder.tv_parise = (TextView) convertView
					.findViewById(R.id.tv_parise);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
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

		// item is final so the click listeners below capture this row's data; each bind replaces
		// the listeners, so a recycled view does not keep the previous item's handlers.
		final Tianzi_Info item = (Tianzi_Info) getItem(position);
		// regtime is a string of seconds since the epoch; Long.valueOf throws
		// NumberFormatException on a non-numeric value. Multiplying by 1000 gives the milliseconds
		// Date expects, e.g. "90" becomes 90000 ms. The pattern drops the year and uses the
		// device's default time zone.
		long lcc_time = Long.valueOf(item.getRegtime());
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		Date reg_time = new Date(lcc_time * 1000);
		String re_StrTime = formatter.format(reg_time);
		holder.tv_time.setText(re_StrTime);
		holder.tv_title.setText(item.getTitle());
		// The praise count is shown as text, and the same view is the praise button below.
		holder.tv_parise.setText(item.getPraisenum());
		holder.tv_username.setText(item.getUinfo().getUsername());
		// One placeholder drawable serves as both the loading and the failure image, for the
		// avatar and for the single picture.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(mContext.getResources().getDrawable(
				R.drawable.zhanweitu2));
		config.setLoadingDrawable(mContext.getResources().getDrawable(
				R.drawable.zhanweitu2));
		BitmapUtils bit = new BitmapUtils(mContext);
		bit.display(holder.roud_face, item.getUinfo().getFace(), config);

		// Praising sends the item's pcode; the count shown is not changed here, and only the
		// broadcast on success signals that something changed.
		holder.tv_parise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setParise(item.getPcode());
			}
		});

		// Both follow controls target the poster's uid: tv_foucus adds a follow and tv_foucus1
		// cancels it.
		holder.tv_foucus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setGuanzhu(item.getUinfo().getUid());
			}
		});

		holder.tv_foucus1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCancelGuanzhu(item.getUinfo().getUid());
			}
		});

		// Picture layout rule: exactly one URL uses the large single picture, any other size in a
		// non-null list uses the grid, and a null list hides both. A non-null empty list therefore
		// shows the grid with an empty array.
		if (item.getPic_arr() != null) {
			if (item.getPic_arr().size() == 1) {
				holder.rel_pic.setVisibility(View.VISIBLE);
				holder.gridView.setVisibility(View.GONE);
				// The video overlay icon marks a single picture whose item also has a video;
				// TextUtils.isEmpty treats null and "" alike and hides it.
				if (TextUtils.isEmpty(item.getVideo())) {
					holder.iv_video_top.setVisibility(View.GONE);
				} else {
					holder.iv_video_top.setVisibility(View.VISIBLE);
				}
				
				BitmapUtils bit1 = new BitmapUtils(mContext);
				bit1.display(holder.iv_pic, item.getPic_arr().get(0), config);

				// Copying into a String[] gives the Intent the array extra that ImagePagerActivity
				// reads as image_urls; index 0 is passed because only one picture is shown.
				final String[] strings = new String[item.getPic_arr().size()];
				for (int i = 0, j = item.getPic_arr().size(); i < j; i++) {
					strings[i] = item.getPic_arr().get(i);
				}
				holder.rel_pic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ImagePagerActivity.class);
						intent.putExtra("image_urls", strings);
						intent.putExtra("image_index", 0);
						mContext.startActivity(intent);
					}
				});
			} else {
				holder.rel_pic.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.VISIBLE);
				final String[] strings = new String[item.getPic_arr().size()];
				for (int i = 0, j = item.getPic_arr().size(); i < j; i++) {
					strings[i] = item.getPic_arr().get(i);
				}

				// A new MyGridAdapter is set on each bind so a recycled grid shows this item's
				// URLs; the tapped grid position becomes image_index, so the pager opens on that
				// picture.
				holder.gridView.setAdapter(new MyGridAdapter(strings, mContext));
				holder.gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent intent = new Intent(mContext,
								ImagePagerActivity.class);
						intent.putExtra("image_urls", strings);
						intent.putExtra("image_index", position);
						mContext.startActivity(intent);
					}
				});
			}

		} else {
			// Both picture areas are hidden so a recycled row does not keep pictures from an
			// earlier item.
			holder.rel_pic.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 设置赞
	 */
	private void setParise(String pcode) {
		// Posts the current user id, the item's pcode as praise and job=bbs to the praise
		// endpoint. The call is asynchronous, and the reply is handled later in onSuccess.
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("praise", pcode);
		params.addBodyParameter("job", "bbs");
		util.send(HttpRequest.HttpMethod.POST,
				"http://backend.example/td_muying/?m=appface&c=user_praise&a=pub", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							LogUtils.d(response.result);
							// optInt returns 0 when rcode is missing or not a number, so such a
							// reply follows the success path; a body that is not a JSON object
							// throws JSONException, which is only printed.
							JSONObject jobj = new JSONObject(response.result);
							if (jobj.optInt("rcode") == 0) {
								// 点赞成功
								JSONObject data = jobj.optJSONObject("data");
								// On success, the fixed action is broadcast through the adapter's
								// context so registered receivers can react; the adapter does not
								// change its own list.
								Intent intent = new Intent(
										"com.cj.fresh_tianzi_Broadcastreceiver");
								mContext.sendBroadcast(intent);
								System.out.println("可以发送" + jobj.toString());
							} else {
								LogUtils.d("请求错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	// 关注
	private void setGuanzhu(String uid) {
		// Same request and reply handling as setParise, but it sends the poster's uid as fid to
		// the friend add endpoint and has no job field.
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("fid", uid);
		util.send(HttpRequest.HttpMethod.POST,
				"http://backend.example/td_muying/?m=appface&c=friend&a=add", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							LogUtils.d(response.result);
							JSONObject jobj = new JSONObject(response.result);
							if (jobj.optInt("rcode") == 0) {
								// 关注成功
								JSONObject data = jobj.optJSONObject("data");
								Intent intent = new Intent(
										"com.cj.fresh_tianzi_Broadcastreceiver");
								mContext.sendBroadcast(intent);
								System.out.println("可以发送" + jobj.toString());
							} else {
								LogUtils.d("请求错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	// 取消关注
	private void setCancelGuanzhu(String uid){
		 // Mirrors setGuanzhu against the friend cancel endpoint; a reply with rcode 0 sends the
		 // same broadcast action.
		 HttpUtils util=new HttpUtils();
		 RequestParams params=new RequestParams();
		 params.addBodyParameter("uid",Dapplication.userId);
		 params.addBodyParameter("fid",uid);
		util.send(HttpRequest.HttpMethod.POST, "http://backend.example/td_muying/?m=appface&c=friend&a=cancel", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				 {
					try {
						LogUtils.d(response.result);
				        JSONObject jobj=new JSONObject(response.result);
				        if(jobj.optInt("rcode")==0){
				        	JSONObject data=jobj.optJSONObject("data");
				        	Intent intent=new Intent("com.cj.fresh_tianzi_Broadcastreceiver");
				        	mContext.sendBroadcast(intent);
				        	System.out.println("可以发送"+jobj.toString());
				        }else{
				        	LogUtils.d("请求错误");
				        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}

	/**
	 * Holds the child views of one inflated row so recycled rows skip lookups; rel_pic wraps the
	 * single picture iv_pic and its video overlay iv_video_top.
	 */
	class ViewHolder {
		RoundImageView roud_face;
		TextView tv_username, tv_title, tv_foucus, tv_parise, tv_time,tv_foucus1;
		ImageView iv_pic,iv_video_top;
		RelativeLayout rel_pic;
		NoScrollGridView gridView;

	}

}
