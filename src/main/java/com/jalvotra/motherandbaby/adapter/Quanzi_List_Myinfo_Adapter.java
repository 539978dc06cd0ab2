/*
 * Binds My_Quanzi_Info records to rows of fragment_quanzi_list_item1, taking text and picture from
 * each record's nested pinfo object and blanking rows whose pinfo is null. Rows with pinfo show
 * the rel_add button with a fixed label and hide rel_add1. Tapping rel_add calls setSelect with
 * the record's pid and type, which posts them with the current user id and, on a reply with rcode
 * 0, broadcasts the action com.cj.add_quanzi_Broadcastreceiver. The adapter never edits its own
 * list; any refresh after that request has to come from a receiver of that broadcast.
 */
package com.jalvotra.motherandbaby.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.My_Quanzi_Info;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Quanzi_List_Myinfo_Adapter extends BaseAdapter {

	private Context mContext;
	private List<My_Quanzi_Info> quanzi_list;

	public Quanzi_List_Myinfo_Adapter(Context context,
			List<My_Quanzi_Info> data) {

		quanzi_list = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return quanzi_list.size();
	}

	@Override
	public Object getItem(int position) {

		return quanzi_list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated only when none is recycled; the seven views are cached in a holder
		// kept as the tag, and recycled rows read it back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_quanzi_list_item1, null);

			holder = new ViewHolder();

			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.rel_add = (RelativeLayout) convertView
					.findViewById(R.id.rel_add);
			holder.rel_add1 = (RelativeLayout) convertView
					.findViewById(R.id.rel_add1);
			holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final My_Quanzi_Info item = (My_Quanzi_Info) getItem(position);
		// Rows are recycled, so each branch overwrites what the other sets: the else branch clears
		// text, image, rel_add visibility and its listener, so a row that showed a record with
		// pinfo does not keep its content or click action.
		if(item.getPinfo()!=null){
			holder.tv_address.setText(item.getPinfo().getAddress());
			holder.tv_name.setText(item.getPinfo().getName());
			holder.tv_desc.setText(item.getPinfo().getDesc());
			BitmapUtils bit = new BitmapUtils(mContext);
	
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(mContext.getResources().getDrawable(
					R.drawable.zhanweitu2));
	
			config.setLoadingDrawable(mContext.getResources().getDrawable(
					R.drawable.zhanweitu2));
	
			bit.display(holder.iv_pic, item.getPinfo().getPics(), config);

			// Visibility is set on each bind because the row may come back from the else branch
			// with rel_add gone.
			holder.rel_add1.setVisibility(View.GONE);
			holder.rel_add.setVisibility(View.VISIBLE);
			holder.tv_add.setText("退出");
			// A new listener is attached on each bind and captures this position's final item, so
			// a recycled row acts on the record it now shows. Each tap sends a fresh request, so
			// repeated taps send repeated posts.
			holder.rel_add
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelect(item.getPid(), item.getType());
				}
			});
			
		}else{
			holder.tv_address.setText("");
			holder.tv_name.setText("");
			holder.tv_desc.setText("");
			// Clearing the drawable stops a recycled view from showing the previous row's picture.
			holder.iv_pic.setImageDrawable(null);
			holder.rel_add.setVisibility(View.GONE);
			holder.rel_add.setOnClickListener(null);
		}
		
		return convertView;
	}

	/**
	 * Asynchronous POST with form fields uid, read from Dapplication at call time, pid and type;
	 * the result only surfaces through the callbacks below.
	 */
	private void setSelect(String pid, String type) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("pid", pid);
		params.addBodyParameter("type", type);
		util.send(HttpRequest.HttpMethod.POST,
				"http://muying.example/td_muying/?m=appface&c=wodequanzi&a=pub", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.d(responseInfo.result);
							JSONObject jobj = new JSONObject(
									responseInfo.result);

							// rcode 0 means success; optInt also gives 0 when the key is absent,
							// so such a reply counts as success too.
							if (jobj.optInt("rcode") == 0) {
								jobj.optJSONObject("data");
								// The broadcast is implicit and carries only the action string, no
								// extras, so a receiver learns that a change happened but not
								// which record changed.
								Intent intent = new Intent(
										"com.cj.add_quanzi_Broadcastreceiver");
								mContext.sendBroadcast(intent);
								System.out.println("可以发送" + jobj.toString());

							} else {
								LogUtils.d("请求错误");
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					// A failed request is dropped: no log, no broadcast.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	class ViewHolder {
		ImageView iv_pic;
		TextView tv_name, tv_desc, tv_address,tv_add;
		RelativeLayout rel_add,rel_add1;
	}
}
