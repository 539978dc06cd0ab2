/*
 * Binds Rensponse_List_Info replies to list_item_ask rows: content and praise count as text and,
 * when doctorinfo is present, the username plus a face image loaded through xUtils BitmapUtils
 * into a RoundImageView. Tapping lin_parise sends a user whose Dapplication.userId is empty to
 * LoginActivity; otherwise setParise posts a praise for the reply id with job advice_reply. On a
 * reply with rcode 0 it broadcasts com.cj.fresh_REPOND_Broadcastreceiver, and the adapter itself
 * never changes the praise count it shows.
 */
package com.jalvotra.motherandbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.LoginActivity;
import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Rensponse_List_Info;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Rensponse_List_Adapter extends BaseAdapter {
	private int falg = 0;
	private Context mContext;
	private List<Rensponse_List_Info> rensponse_List_Infos;

	public Rensponse_List_Adapter(Context context,
			List<Rensponse_List_Info> data) {

		rensponse_List_Infos = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return rensponse_List_Infos.size();
	}

	@Override
	public Object getItem(int position) {

		return rensponse_List_Infos.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only when no recycled row exists is the layout inflated and its six views cached in a
		// holder set as the tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_ask, null);

			holder = new ViewHolder();

			holder.iv_face_doctor = (RoundImageView) convertView
					.findViewById(R.id.iv_face_doctor);
			holder.tv_timer = (TextView) convertView.findViewById(R.id.tv_timer);
			holder.doctor_describe = (TextView) convertView
					.findViewById(R.id.doctor_describe);
			holder.tv_parise_num = (TextView) convertView
					.findViewById(R.id.tv_parise_num);
			holder.tv_doctor_name = (TextView) convertView
					.findViewById(R.id.tv_doctor_name);
			holder.lin_parise = (LinearLayout) convertView
					.findViewById(R.id.lin_parise);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The item is final because the click listener below captures it.
		final Rensponse_List_Info item = (Rensponse_List_Info) getItem(position);
		holder.doctor_describe.setText(item.getContent());
		holder.tv_parise_num.setText(item.getPraisenum());
		if (item.getDoctorinfo() != null) {
			// The loader and its config are built only inside this branch, so rows without
			// doctorinfo start no image load.
			BitmapUtils bit = new BitmapUtils(mContext);

			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(mContext.getResources().getDrawable(
					R.drawable.zhanweitu2));

			config.setLoadingDrawable(mContext.getResources().getDrawable(
					R.drawable.zhanweitu2));
			holder.tv_doctor_name.setText(item.getDoctorinfo().getUsername());
			bit.display(holder.iv_face_doctor, item.getDoctorinfo().getFace(),
					config);

		}

		// A fresh listener replaces the one a recycled row carried from its earlier position, so a
		// tap always praises the reply now shown.
		holder.lin_parise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dapplication.userId must be non-null here and is read at tap time, so a login
				// done after the row was bound takes effect without rebinding; an empty string
				// means signed out.
				if(Dapplication.userId.length()==0){
					Intent loginIntent = new Intent(mContext,LoginActivity.class);
					mContext.startActivity(loginIntent);
				}else{
					setParise(item.getId());	
				}
				
			}
		});

		return convertView;
	}

	/**
	 * Asynchronous POST: uid is the current user id, the reply id goes under the key praise, and
	 * job is fixed to advice_reply; results arrive only through the callbacks.
	 */
	private void setParise(String reply_id) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("praise", reply_id);
		params.addBodyParameter("job", "advice_reply");
		util.send(HttpRequest.HttpMethod.POST,
				"http://muying.example/td_muying/?m=appface&c=user_praise&a=pub", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							LogUtils.d(responseInfo.result);
							JSONObject jobj = new JSONObject(
									responseInfo.result);

							// rcode 0 is success; optInt returns 0 when the key is missing, so
							// that case is treated as success too.
							if (jobj.optInt("rcode") == 0) {
								jobj.optJSONObject("data");

								// The implicit broadcast carries no extras; a receiver registered
								// for this action has to reload the replies to show the new count.
								Intent intent = new Intent("com.cj.fresh_REPOND_Broadcastreceiver");
								mContext.sendBroadcast(intent);
								
								System.out.println("可以发送" + jobj.toString());
							} else {
								LogUtils.d("请求错误");
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					// Failures are ignored, so a tap that never reaches the server leaves the
					// count unchanged with no message.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	class ViewHolder {
		TextView tv_timer, doctor_describe, tv_parise_num, tv_doctor_name;
		RoundImageView iv_face_doctor;
		LinearLayout lin_parise;

	}
}
