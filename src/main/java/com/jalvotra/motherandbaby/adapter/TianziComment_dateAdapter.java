/*
 * Shows reply rows from a list of Comment_List items and lets the user praise a reply or delete
 * their own reply over HTTP POST. getView binds each recycled row and wires two listeners. A tap
 * on the praise count calls setParise, or opens LoginActivity when no user id is set. A long press
 * on the text, for the reply's author only, asks for confirmation and then calls delItem. A JSON
 * reply with rcode 0 counts as success: delItem then drops the row from the shared list and
 * redraws, while setParise sends the fresh_comment_list broadcast.
 */
package com.jalvotra.motherandbaby.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvotra.motherandbaby.LoginActivity;
import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Comment_List;
import com.jalvotra.motherandbaby.bean.T;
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

public class TianziComment_dateAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Shared with the caller by reference, so a successful delete shrinks the caller's list too.
	 */
	private List<Comment_List> comment_list0;
	private int falg = 0;

	public TianziComment_dateAdapter(Context context, List<Comment_List> data) {
		this.comment_list0 = data;
		this.mContext = context;
	}

	public int getCount() {
		return comment_list0.size();
	}

	public Object getItem(int position) {
		return comment_list0.get(position);
	}

	public long getItemId(int position) {
		// Ids equal positions and change after any removal.
		return position;
	}

	/**
	 * Holds the looked-up child views; stored as the row's tag and read back when the row is
	 * recycled.
	 */
	class ViewHolder {
		RoundImageView iv_face_comment;
		TextView tv_com_usename;
		TextView tv_timer;
		TextView tv_comment_parisenum;
		TextView tv_comment_content;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获取当前条目元素内容

		ViewHolder holder;
		// Only a fresh row pays for inflation and view lookups; a recycled one brings its holder
		// in its tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_pinglun, null);
			holder = new ViewHolder();
			holder.iv_face_comment = (RoundImageView) convertView
					.findViewById(R.id.iv_face_comment);
			holder.tv_com_usename = (TextView) convertView
					.findViewById(R.id.tv_com_usename);
			holder.tv_timer = (TextView) convertView
					.findViewById(R.id.tv_timer);
			holder.tv_comment_parisenum = (TextView) convertView
					.findViewById(R.id.tv_comment_parisenum);
			holder.tv_comment_content = (TextView) convertView
					.findViewById(R.id.tv_comment_content);
			holder.tv_timer = (TextView) convertView
					.findViewById(R.id.tv_timer);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final copies for the anonymous listeners, fixed to this binding's position and item.
		final int positions = position;
		final Comment_List item = (Comment_List) getItem(position);
		// Rebinding every field and listener here keeps a reused row from showing or acting on an
		// earlier reply.
		holder.tv_comment_parisenum.setText(item.getPraisenum());
		holder.tv_com_usename.setText(item.getUsername());
		holder.tv_comment_content.setText(item.getComment());
		holder.tv_timer.setText(item.getTime());
		BitmapUtils bit = new BitmapUtils(mContext);
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		// One placeholder covers both the loading and the failed state of the avatar.
		config.setLoadFailedDrawable(mContext.getResources().getDrawable(
				R.drawable.zhanweitu2));
		config.setLoadingDrawable(mContext.getResources().getDrawable(
				R.drawable.zhanweitu2));
		bit.display(holder.iv_face_comment, item.getFace(), config);
		// 监听点赞数量=================================================================

		holder.tv_comment_parisenum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Integer.valueOf(item.getPraisenum());
				// No user id, as an empty string, means not logged in, so the login screen opens
				// and nothing is posted.
				if (Dapplication.userId.length() == 0) {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(loginIntent);
				} else {
					setParise(item.getId());
				}
			}
		});

		// 删除评论
		holder.tv_comment_content
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Only a user whose id matches the reply's uid can start a delete; for
						// anyone else the press does nothing.
						if (TextUtils.equals(Dapplication.userId, item.getUid())) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									mContext);
							builder.setTitle("是否删除该条评论？");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											delItem(item.getCode(), positions);
										}
									});
							builder.setNegativeButton("取消", null);
							builder.show();

						}
						// The long press is always reported as handled, even when no dialog opens.
						return true;

					}
				});
		return convertView;
	}

	/**
	 * 删除评论
	 * 
	 * @param code
	 *            id
	 * @param positions
	 *            位置
	 */
	private void delItem(String code, final int positions) {
		final View view = LayoutInflater.from(mContext).inflate(
				R.layout.loading_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.show();
		// The loading layout must go in after show(), since showing an AlertDialog installs its
		// default content.
		dialog.getWindow().setContentView(view);
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		// The delete request carries only the reply's code.
		params.addBodyParameter("code", code);
		util.send(HttpRequest.HttpMethod.POST,
				"http://api.muying.example/td_muying/?m=appface&c=bbs_replay&a=del", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jobj = new JSONObject(arg0.result);
							// An absent or non-numeric rcode reads as 0 here and is handled as
							// success.
							int rcode = jobj.optInt("rcode");
							if (rcode == 0) {
								T.showShort(mContext, "操作成功");
								// Deletes the index captured when the row was bound. For example,
								// removing index 0 from 3 replies leaves 2, and the former index 1
								// redraws as row 0.
								comment_list0.remove(positions);
								notifyDataSetChanged();
							} else {
								T.showShort(mContext, "操作失败");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after both branches and after a JSON parse error, so the spinner
						// never stays open once a reply arrives.
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.d("网络异常");
						// A failed request only logs and closes the spinner; the list is
						// untouched.
						dialog.dismiss();
					}
				});
	}

	/**
	 * Sends uid, the reply id as praise, and job bbs_replay. The count shown in the row is left as
	 * bound; only the broadcast reports the change.
	 */
	private void setParise(String comment_id) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("praise", comment_id);
		params.addBodyParameter("job", "bbs_replay");
		util.send(HttpRequest.HttpMethod.POST,
				"http://api.muying.example/td_muying/?m=appface&c=user_praise&a=pub", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						try {
							String result = arg0.result;
							LogUtils.d(result);
							JSONObject jobj = new JSONObject(result);
							int rcode = jobj.optInt("rcode");
							if (rcode == 0) {
								jobj.optJSONObject("data");

								Intent intent = new Intent(
										"com.cj.fresh_comment_list_Broadcastreceiver");
								// Receivers registered for this action hear that the reply list
								// changed.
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
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}
}
