/*
 * Loads a department's doctors from the server and shows them in a list with pull-to-refresh and a
 * load-more footer row. Once the view exists, getlist_date posts a request for page 1 and, on
 * success, replaces info and binds a new ProductAdapter1. Scrolling to the footer and stopping
 * calls getMoreDate, which appends the next page and advances page. A pull on the header reloads
 * page 1 after a short delay. Tapping a row opens the login screen when no user id is set;
 * otherwise it opens a dialog that starts the picture, video or voice screen with that doctor's
 * id.
 */
package com.jalvotra.motherandbaby.fragmnet;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.LoginActivity;
import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Doctor_List;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
import com.jalvotra.motherandbaby.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.photo.activity.MainActivity_picture;
import com.king.photo.activity.MainActivity_video;
import com.king.photo.activity.MainActivity_voice;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生列表
 */
public class Zixun_list_DoctorListFragment extends Fragment implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	private View view;
	private ListView listView_quznzi;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Index of the last visible row, set in onScroll. The footer counts as a row, so it equals the
	 * adapter count only when the footer is on screen.
	 */
	private int lastItem;
	private LinearLayout lin_shouye, lin_jubao;
	private RelativeLayout rel_dissmiss;
	private ImageView img_left, img_right2;
	private String title;
	private View contentView1;
	private PopupWindow popuWindow1;
	/**
	 * Sent as the department body parameter in both list requests.
	 */
	private String department;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(
						R.layout.activity_doctor__yisheng_list1,
						container,
						false);
		Bundle bundle = getArguments();
		// Set here so it is ready before onViewCreated sends the first request. It falls back to
		// an empty string when the fragment has no arguments.
		department = (bundle != null ? bundle.getString("department") : "");
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView_quznzi = (ListView) getView().findViewById(
				R.id.listView_yunqi_chanjian);
		// The request is asynchronous, so its reply is handled after the footer views below exist.
		getlist_date();
		// 在这儿创建底部栏
		moreView = LayoutInflater.from(getActivity()).inflate(
				R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView
				.findViewById(R.id.pb_load_progress);

		mPullToRefreshView = (PullToRefreshView) getView().findViewById(
				R.id.main_pull_refresh_view);
		// Paging is done by the list's own footer row, so the pull-to-refresh footer is turned off
		// and only the header pull is used.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		listView_quznzi.setOnScrollListener(this);

		// The footer becomes the row at position info.size(). The click handler and
		// onScrollStateChanged both rely on that position.
		listView_quznzi.addFooterView(moreView);
		listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty user id means nobody is logged in.
				if (Dapplication.userId.length() == 0) {
					Intent loginIntent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(loginIntent);
				} else {
					// Position info.size() is the footer row, so tapping it is ignored.
					if (position == info.size()) {
						return;
					} else {

					}
				}

			}
		});

	}

	/**
	 * Doctors currently shown, read directly by the adapter. getlist_date replaces this list and
	 * getMoreDate appends to it.
	 */
	List<Doctor_List> info = new ArrayList<Doctor_List>();
	/**
	 * Next page to request from getMoreDate. Page 1 always comes from getlist_date, so this starts
	 * at 2. It goes back to 2 after each non-empty first page and rises by one after each
	 * non-empty extra page.
	 */
	int page = 2;
	private View moreView;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	private ProductAdapter1 date_adapter;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with 10 doctors plus the footer, firstVisibleItem 3 and visibleItemCount 8 give
		// lastItem 10. That matches getCount() of 10, so the footer is visible.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部栏并停止时加载下一页
		if (date_adapter != null && lastItem == date_adapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadMoreData();
		}
	}

	private void loadMoreData() {

		// The thread only sends the request. The list and footer changes happen in the request
		// callback.
		new Thread() {
			@Override
			public void run() {
				getMoreDate();
			}
		}.start();
	}

	private void getlist_date() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		// The first-page request sends no num parameter, so the page size is whatever the server
		// uses by default.
		params.addBodyParameter("page", "1");
		params.addBodyParameter("department", department);
		util.send(HttpRequest.HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=doctor&a=plist", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jobj = new JSONObject(arg0.result);
							// An rcode of 0 means success. Any other code, a failed request or a
							// JSON error leaves the current list and adapter as they were.
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");
								List<Doctor_List> new_list = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<Doctor_List>>() {
												}.getType());

								// The list is replaced rather than cleared, so a refresh drops
								// pages added by earlier load-more calls.
								info = new_list;

								if (info.size() > 0) {
									page = 2;
								} else {
									// An empty first page hides both the footer text and the
									// spinner, since there is nothing to page through.
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
								}
								// A fresh adapter is bound each time, so it reads the newly
								// assigned info list.
								date_adapter = new ProductAdapter1();
								listView_quznzi.setAdapter(date_adapter);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onCancelled() {

					}
				});
	}

	private void getMoreDate() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		// Extra pages request 10 doctors each.
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", String.valueOf(page));
		params.addBodyParameter("department", department);
		util.send(HttpRequest.HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=doctor&a=plist", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jobj = new JSONObject(arg0.result);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");
								List<Doctor_List> new_list = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<Doctor_List>>() {
												}.getType());
								// When the page is empty, the footer says there is no more data,
								// the spinner is hidden and page is left unchanged. A later scroll
								// to the footer then asks for the same page again.
								if (new_list.size() > 0) {
									if (new_list != null
											&& new_list.size() > 0) {
										Log.e("00", info.size() + "");
										info.addAll(new_list);

									}
									page++;
								} else {
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}
								// This makes the adapter re-read info.size(), so the footer moves
								// down below the new rows.
								date_adapter.notifyDataSetChanged();
								listView_quznzi.requestLayout();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onCancelled() {

					}
				});
	}

	/**
	 * position indexes info. Each of the three options closes the dialog and starts its screen
	 * with type "2" and the doctor's id.
	 */
	private void showDialog(final int position) {

		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_fabu, null);
		view.findViewById(R.id.ll_pic).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getActivity(),
						MainActivity_picture.class);
				intent.putExtra("type", "2");
				intent.putExtra("doctorid", info.get(position).getId());
				startActivity(intent);
			}
		});
		view.findViewById(R.id.ll_video).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getActivity(),
						MainActivity_video.class);
				intent.putExtra("type", "2");
				intent.putExtra("doctorid", info.get(position).getId());
				startActivity(intent);
			}
		});
		view.findViewById(R.id.ll_voice).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getActivity(),
						MainActivity_voice.class);
				intent.putExtra("type", "2");
				intent.putExtra("doctorid", info.get(position).getId());
				startActivity(intent);
			}
		});
		dialog.show();
		// The custom layout is set on the dialog's window after show(), so it replaces the
		// dialog's default content.
		dialog.getWindow().setContentView(view);

	}

	/**
	 * Reads info live rather than holding a copy, so appending to info and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	public class ProductAdapter1 extends BaseAdapter {
		@Override
		public int getCount() {
			return info.size();
		}

		@Override
		public Object getItem(int position) {
			return info.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Row views are inflated only when there is none to reuse. Their child views are
			// stored in a ViewHolder on the tag, so reused rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_doctor, null);

				holder = new ViewHolder();
				holder.tv_doc_content = (TextView) convertView
						.findViewById(R.id.tv_doc_content);
				holder.tv_doc_name = (TextView) convertView
						.findViewById(R.id.tv_doc_name);
				holder.lin_main = (LinearLayout) convertView
						.findViewById(R.id.lin_main);
				holder.iv_doc_face = (RoundImageView) convertView
						.findViewById(R.id.iv_doc_face);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Doctor_List item = (Doctor_List) getItem(position);
			// An empty name or profile leaves that TextView unset.
			if (!item.getUsername().isEmpty())
				holder.tv_doc_name.setText(item.getUsername());
			if (!item.getProfile().isEmpty())
				holder.tv_doc_content.setText(item.getProfile());

			// The same placeholder image shows while the photo loads and when loading fails.
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(getResources().getDrawable(
					R.drawable.zhanweitu2));
			config.setLoadingDrawable(getResources().getDrawable(
					R.drawable.zhanweitu2));

			BitmapUtils bit = new BitmapUtils(getActivity());
			// A photo is loaded only when the doctor has a face URL.
			if (!TextUtils.isEmpty(item.getFace()))
				bit.display(holder.iv_doc_face, item.getFace(), config);
			// The listener is set again on every bind so that it uses this row's position and not
			// the one from a recycled row.
			holder.lin_main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Dapplication.userId.length() == 0) {
						Intent loginIntent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(loginIntent);
					} else {

						showDialog(position);
					}

				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_doc_name, tv_doc_content;
			RoundImageView iv_doc_face;
			LinearLayout lin_main;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 500 ms, the header is stamped with the current time in MM-dd HH:mm form and page 1
		// is requested again.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
				getlist_date();
			}
		}, 500);
	}

}
