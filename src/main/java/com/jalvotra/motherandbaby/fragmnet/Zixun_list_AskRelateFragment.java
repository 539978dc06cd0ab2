/*
 * Shows a paged list of question entries for one department, fetched by POST from a remote
 * endpoint and parsed with Gson into Ask_List items. onCreateView reads the department, and
 * onViewCreated wires the list, its footer and pull-to-refresh before getlist_date loads page 1
 * into a fresh adapter. When scrolling stops on the footer, getMoreDate requests the page held in
 * page, appends the results to info and advances page. The loading flag blocks a second load-more
 * request while one is pending, and a header pull reloads page 1 after 500 ms.
 */
package com.jalvotra.motherandbaby.fragmnet;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.ZixunInfoActivity;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Ask_List;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Zixun_list_AskRelateFragment extends Fragment implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
	private ListView listView_quznzi;
	private List_dateAdapter date_adapter;
	/**
	 * The adapter reads this field directly: getlist_date replaces the whole list, while
	 * getMoreDate appends to it.
	 */
	List<Ask_List> info = new ArrayList<Ask_List>();
	private String department;
	private RelativeLayout rel_meishuju;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	private View moreView;
	/**
	 * Next page for getMoreDate to request. Page 1 always comes from getlist_date, so this starts
	 * at 2 and is reset to 2 after a non-empty first page.
	 */
	int page = 2;
	PullToRefreshView mPullToRefreshView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ask_off, container,
				false);
		// The department value is sent as searchfor[department] in every request, so a missing
		// Bundle sends it empty.
		Bundle bundle = getArguments();// 从activity传过来的Bundle
		if (bundle != null) {
			department = bundle.getString("department");
		} else {
			department = "";
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView_quznzi = (ListView) getView().findViewById(
				R.id.listView_quznzi);

		date_adapter = new List_dateAdapter();
		// The request is asynchronous, and xUtils delivers its callback on the UI thread. That
		// callback uses the footer views and rel_meishuju, which are assigned by the lines below
		// before it can run.
		getlist_date();
		moreView = LayoutInflater.from(getActivity()).inflate(
				R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more); //加载更多
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress); //加载更多
		mPullToRefreshView = (PullToRefreshView) getView().findViewById(
				R.id.main_pull_refresh_view);
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView_quznzi.setOnScrollListener(this);
		// The footer takes position info.size(), one past the last data row. Click handling and
		// the scroll check both rely on this.
		listView_quznzi.addFooterView(moreView);
		rel_meishuju = (RelativeLayout) getView().findViewById(R.id.rel_meishuju); //没数据时显示的图片
		listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Skips the footer row. With 10 items, positions 0 to 9 open ZixunInfoActivity
				// with that item's pcode, and position 10 does nothing.
				if (position != info.size()) {
					Intent intent = new Intent(getActivity(),
							ZixunInfoActivity.class);
					intent.putExtra("pcode", info.get(position).getPcode());
					startActivity(intent);
				}

			}

		});
	}

	private int lastItem;
	private boolean loading;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, footer included. For example, firstVisibleItem 5 with 6
		// visible rows gives 10.
		lastItem = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// lastItem equal to getCount() means the footer is the last visible row. With 10 items,
		// that is when lastItem is 10.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem == date_adapter.getCount() && !loading) { //停在底部栏且没有待回的请求
			loadMoreData(); //加载更多方法
		}
	}

	private void loadMoreData() {
		// Set before the thread starts, so another idle scroll event cannot queue a duplicate
		// request for the same page.
		loading = true;
		new Thread() {
			public void run() {
				getMoreDate();

			};

		}.start();
	}

	/**
	 * Backed by the outer info field rather than a copy, so any change to info shows after
	 * notifyDataSetChanged or a new adapter.
	 */
	public class List_dateAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_ask_info, null);
				holder = new ViewHolder();
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.tv_ask_type = (TextView) convertView.findViewById(R.id.tv_ask_type);
				holder.tv_ask_time = (TextView) convertView.findViewById(R.id.tv_ask_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Ask_List item = (Ask_List) getItem(position);
			// The title is set only when content is non-empty. Otherwise a recycled row keeps
			// whatever text it showed before.
			if (!item.getContent().isEmpty()) {
				holder.tv_desc.setText(item.getTitle());
			}
			// Department codes "1", "2" and "3" map to labels. Any other code leaves tv_ask_type
			// unchanged.
			if (item.getDoctorinfo().getDepartment().equals("1")) {
				holder.tv_ask_type.setText("答疑解惑");
			} else if (item.getDoctorinfo().getDepartment().equals("2")) {
				holder.tv_ask_type.setText("心理疏导");
			} else if (item.getDoctorinfo().getDepartment().equals("3")) {
				holder.tv_ask_type.setText("身体咨询");
			}
			if (!item.getYear().isEmpty()) {
				// Shown as year-month-day, for example 2 parts joined to read like 2020-5-3, and
				// only when the year is non-empty.
				holder.tv_ask_time.setText(item.getYear()+"-"+item.getMonth()+"-"+item.getDay());
			}
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());

			BitmapDisplayConfig config = new BitmapDisplayConfig();

			config.setLoadFailedDrawable(getResources().getDrawable(
					R.drawable.zhanweitu2));

			config.setLoadingDrawable(getResources().getDrawable(
					R.drawable.zhanweitu2));

			return convertView;
		}

		class ViewHolder {
			TextView tv_desc, tv_ask_type,tv_ask_time;
		}

	}
	private void getlist_date() {
		View dialog_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading_dialog, null);
		
		// The loading dialog is dismissed in the failure, success and cancel callbacks.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		dialog.getWindow().setContentView(dialog_view);
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("searchfor[department]", department);
		// The first page is always "1", and unlike getMoreDate no num parameter is sent.
		params.addBodyParameter("page", "1");
		util.send(HttpRequest.HttpMethod.POST,
				"http://api.example/td_muying/?m=appface&c=advice&a=plist", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.d("网络异常");
						dialog.dismiss();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jobj = new JSONObject(arg0.result);
							// optInt yields 0 when rcode is absent, so a response without rcode is
							// handled as success.
							int rcode = jobj.optInt("rcode");
							if (rcode == 0) {
								JSONArray data = jobj.optJSONArray("data");
								Gson gson = new Gson();
								List<Ask_List> new_list = gson
										.fromJson(
												data.toString(),
												new TypeToken<List<Ask_List>>() {
												}.getType());
								// Replaces the previous list instead of merging, which is what
								// makes a pull-to-refresh start over.
								info = new_list;
								if (info.size() > 0) {
									page = 2;
									rel_meishuju.setVisibility(View.GONE);
								} else {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
									rel_meishuju.setVisibility(View.VISIBLE);
								}
								// Fewer than 10 items is taken to mean there is no next page, so
								// the footer controls are hidden. For example, 7 items hides them
								// and 10 shows them.
								if (info.size() < 10) {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
								} else {
									tv_load_more.setVisibility(View.VISIBLE);
									pb_load_progress.setVisibility(View.VISIBLE);
								}

								// A new adapter is set so the list redraws from the replaced info
								// list.
								date_adapter = new List_dateAdapter();
								listView_quznzi.setAdapter(date_adapter);

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();

					}

					@Override
					public void onCancelled() {
						dialog.dismiss();
					}
				});
	}

	private void getMoreDate() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("searchfor[department]", department);
		params.addBodyParameter("num", "10");
		// Carries the current page value. For example, after one successful load-more the request
		// asks for page 3.
		params.addBodyParameter("page", String.valueOf(page));
		util.send(HttpRequest.HttpMethod.POST,
				"http://api.example/td_muying/?m=appface&c=advice&a=plist", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Clears the flag without changing page, so the next idle stop on the
						// footer retries the same page.
						loading = false;
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loading = false;
						try {
							JSONObject jobj = new JSONObject(arg0.result);
							int rcode = jobj.optInt("rcode");
							if (rcode == 0) {
								JSONArray data = jobj.optJSONArray("data");
								Gson gson = new Gson();
								List<Ask_List> new_list = gson
										.fromJson(data.toString(),
												new TypeToken<List<Ask_List>>() {
												}.getType());
								// The footer is shown again before the result is checked, so its
								// progress bar reappears even after an end-of-data message.
								tv_load_more.setVisibility(View.VISIBLE);
								pb_load_progress.setVisibility(View.VISIBLE);
								// page advances only when items arrived. An empty page shows the
								// end text and leaves page unchanged, so another scroll asks for
								// it again.
								if (new_list.size() > 0) {
									if (new_list != null
											&& new_list.size() > 0) {
										Log.e("00", info.size()+"");
										info.addAll(new_list);

									}
									page++;
								} else {
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}
								// Needed because info was changed in place. The adapter only sees
								// the appended items once it is notified.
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
	

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Waits 500 ms, then stamps the header with the current MM-dd HH:mm time and reloads page
		// 1 through getlist_date. That method also shows the loading dialog and replaces the
		// adapter.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
				getlist_date();
			}
		}, 500);
	}

}
