/*
 * Binds Quanzi_List records to rows of fragment_quanzi_list_item1, filling three text views from
 * address, name and desc, and loading the pics string through xUtils BitmapUtils with zhanweitu2
 * as loading and failure drawable. Rows are recycled through a ViewHolder kept in the view tag.
 * setSelect is a separate path that posts the Dapplication user id and a category id to the server
 * and only logs the JSON reply.
 */
package com.jalvotra.motherandbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Quanzi_List;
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

public class Quanzi_List_Adapter extends BaseAdapter {

	private Context mContext;
	private List<Quanzi_List> quanzi_list;

	public Quanzi_List_Adapter(Context context, List<Quanzi_List> data) {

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// With no recycled row, the layout is inflated once and its four views are cached in a
		// holder stored as the tag; later binds of that view skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_quanzi_list_item1, null);

			holder = new ViewHolder();

			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getItem returns Object, so the record is cast back. Every text field is set on each
		// bind, so a recycled row never keeps text from the position it showed before.
		final Quanzi_List item = (Quanzi_List) getItem(position);
		holder.tv_address.setText(item.getAddress());
		holder.tv_name.setText(item.getName());
		holder.tv_desc.setText(item.getDesc());
		BitmapUtils bit = new BitmapUtils(mContext);

		// Loading and failure both use the same drawable, so a broken URL looks the same as one
		// still loading.
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(mContext.getResources().getDrawable(
				R.drawable.zhanweitu2));

		config.setLoadingDrawable(mContext.getResources().getDrawable(
				R.drawable.zhanweitu2));

		bit.display(holder.iv_pic, item.getPics(), config);

		return convertView;
	}

	/**
	 * Sends an asynchronous POST with form fields uid, read from Dapplication at call time, and
	 * cat; the outcome arrives in the callbacks below, not as a return value.
	 */
	private void setSelect(String id) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("cat", id);
		util.send(HttpRequest.HttpMethod.POST,
				"http://muying.example/td_muying/?m=appface&c=user&a=mybbs", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.d(responseInfo.result);
							JSONObject jobj = new JSONObject(
									responseInfo.result);

							// The server marks success with rcode 0; optInt yields 0 when the key
							// is missing or not a number, so such a reply is also taken as
							// success.
							if (jobj.optInt("rcode") == 0) {
								jobj.optJSONObject("data");

								System.out.println("可以发送" + jobj.toString());

							} else {
								LogUtils.d("请求错误");
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					// On a failed request nothing happens: no log, no retry.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	class ViewHolder {
		ImageView iv_pic, iv_add_quanzi;
		TextView tv_name, tv_desc, tv_address;
	}
}
