/*
 * Shows a paged list of forum posts for one category, fetched by POST from a list endpoint ten at
 * a time. The first page loads when the view is created and is reloaded on pull-to-refresh or when
 * a refresh broadcast arrives. Later pages are appended when scrolling stops with the footer row
 * visible. The shared list, the adapter, the page counter and the loading flag tie these paths
 * together. More pages can only load once an adapter exists, so the first load or a refresh must
 * succeed before any paging happens.
 */
package com.jalvotra.motherandbaby.fragmnet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.TianziDetails1Activity;
import com.jalvotra.motherandbaby.adapter.Tianzi_List_Adapter;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Tianzi_Info;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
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

public class Fragment_Adapter_Quanzi1 extends Fragment implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	private ListView listView_quznzi;
	/**
	 * Backing list for the adapter; the footer row sits at the index equal to its size.
	 */
	private List<Tianzi_Info> tianzi_list0 = new ArrayList<Tianzi_Info>();
	private View moreView;
	/**
	 * Index of the last visible row, footer included, updated on every scroll callback.
	 */
	private int lastItem;
	/**
	 * Stays true from the start of a page request until its callback clears it, so only one page
	 * request runs at a time.
	 */
	private boolean loading;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	private Tianzi_List_Adapter adapter_info;
	private RelativeLayout rel_meishuju;
	PullToRefreshView mPullToRefreshView;
	String cat_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment__quanzi_adapter1, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		// With no arguments the category is sent as an empty string.
		cat_id = arguments != null ? arguments.getString("cat_id") : "";
		super.onViewCreated(view, savedInstanceState);

		// 注册刷新广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cj.fresh_tianzi_Broadcastreceiver");
		// Registered here and unregistered in onDestroyView, so each view creation must be matched
		// by one destruction.
		getActivity().registerReceiver(refrsh_tianzi, filter);

		listView_quznzi = (ListView) getView().findViewById(
				R.id.id_stickynavlayout_innerscrollview);

		moreView = LayoutInflater.from(getActivity()).inflate(
				R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView
				.findViewById(R.id.pb_load_progress);
		rel_meishuju = (RelativeLayout) getView().findViewById(R.id.rel_meishuju);

		mPullToRefreshView = (PullToRefreshView) getView().findViewById(
				R.id.main_pull_refresh_view);
		// Paging is driven by the scroll listener and the list footer, not by the pull view's own
		// footer.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		listView_quznzi.setOnScrollListener(this);
		// The footer is added before setAdapter is called in the load callback.
		listView_quznzi.addFooterView(moreView);

		// The first request sends no page parameter, and the callback then sets page to 2.
		getlist_Tianzi();

		listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer view sits at position == list size
				if (position != tianzi_list0.size()) {
					Intent intent = new Intent(getActivity(),
							TianziDetails1Activity.class);
					intent.putExtra("pcode", tianzi_list0.get(position).getPcode());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onScroll(AbsListView absListView,
			int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible row 3 with 8 rows on screen gives lastItem 10, which is the
		// footer's index when the list holds 10 posts.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView adapterView,
			int scrollState) {
		// A lastItem at or past the list size means the footer is on screen, so the next page is
		// requested.
		if (scrollState == SCROLL_STATE_IDLE && adapter_info != null && lastItem >= tianzi_list0.size() && !loading) { // 滚动停在底部时加载更多
			loadMoreData();
		}
	}

	// 加载更多数据
	private void loadMoreData() {
		// Set before the thread starts, so a second idle event cannot start another request.
		loading = true;
		new Thread() {
			public void run() {
				getMoreDate();
			};
		}.start();
	}

	/**
	 * 获取帖子数据
	 */
	private void getlist_Tianzi() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("searchfor[cat_id]", cat_id);
		params.addBodyParameter("num", "10");
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=bbs&a=plist", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jobj;
						try {
							jobj = new JSONObject(arg0.result);
							// Any rcode other than 0 leaves the list and the footer unchanged.
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");
								Gson gson = new Gson();
								List<Tianzi_Info> new_list = gson.fromJson(
										data.toString(),
										new TypeToken<List<Tianzi_Info>>() {
										}.getType());
								// The field now points to the new list, which is why a new adapter
								// is built below.
								tianzi_list0 = new_list;
								if (tianzi_list0.size() > 0) {
									// Page 1 has just been loaded, so the next request asks for
									// page 2.
									page = 2;
									rel_meishuju.setVisibility(View.GONE);
								} else {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
									rel_meishuju.setVisibility(View.VISIBLE);
								}
								
								// A page with fewer than 10 posts is taken as the last one, so the
								// footer is hidden.
								if(tianzi_list0.size()<10){
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
								}else {
									tv_load_more.setVisibility(View.VISIBLE);
									pb_load_progress.setVisibility(View.VISIBLE);
								}

								// 适配器
								adapter_info = new Tianzi_List_Adapter(getActivity(),
										tianzi_list0);

								listView_quznzi.setFocusable(false);
								listView_quznzi.setAdapter(adapter_info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.d("网络异常");
					}

					@Override
					public void onCancelled() {

					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(refrsh_tianzi);
	}

	private BroadcastReceiver refrsh_tianzi = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Triggered by the "com.cj.fresh_tianzi_Broadcastreceiver" action registered in
			// onViewCreated.
			getlist_Tianzi_Refresh();
		}
	};

	private void getlist_Tianzi_Refresh() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("searchfor[cat_id]", cat_id);
		params.addBodyParameter("num", "10");
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=bbs&a=plist", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jobj;
						try {
							jobj = new JSONObject(arg0.result);
							// Unlike the first load, a refresh changes the existing list in place
							// and then calls notifyDataSetChanged.
							if (tianzi_list0.size() > 0) {
								tianzi_list0.clear();
							}
							// The footer is shown by default and hidden again below.
							tv_load_more.setVisibility(View.VISIBLE);
							pb_load_progress.setVisibility(View.VISIBLE);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");
								Gson gson = new Gson();
								List<Tianzi_Info> new_list = gson.fromJson(
										data.toString(),
										new TypeToken<List<Tianzi_Info>>() {
										}.getType());
								if (tianzi_list0.size() <= 0) {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
								}
								tianzi_list0.addAll(new_list);
								// Paging starts over after a refresh.
								page = 2;
								if (tianzi_list0.size() > 0) {
									rel_meishuju.setVisibility(View.GONE);
								}
							}
							// Covers a refresh that arrives before the first load has built an
							// adapter.
							if (adapter_info == null) {
								adapter_info = new Tianzi_List_Adapter(getActivity(),
										tianzi_list0);
								listView_quznzi.setAdapter(adapter_info);
							}
							adapter_info.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.d("网络异常");
					}

					@Override
					public void onCancelled() {
					}
				});
	}

	/**
	 * Next page number to request; it only goes up after a non-empty page has been appended.
	 */
	int page = 2;

	/**
	 * 获取更多数据
	 */
	private void getMoreDate() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("searchfor[cat_id]", cat_id);
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "10");
		// Example: after the first load page is 2; if page 2 returns posts, page becomes 3 for the
		// next request.
		params.addBodyParameter("page", String.valueOf(page));

		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=bbs&a=plist", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared before parsing, so a JSON error still lets the next scroll
						// retry.
						loading = false;
						JSONObject jobj;
						try {
							jobj = new JSONObject(responseInfo.result);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");
								Gson gson = new Gson();
								List<Tianzi_Info> new_list = gson.fromJson(
										data.toString(),
										new TypeToken<List<Tianzi_Info>>() {
										}.getType());
								if (new_list.size() > 0) {
									if (new_list != null
											&& new_list.size() > 0) {
										Log.e("00", tianzi_list0.size() + "");
										tianzi_list0.addAll(new_list);
									}
									page++;
								} else {
									// An empty page leaves page unchanged, so a later scroll to
									// the bottom asks for the same page again.
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}
								adapter_info.notifyDataSetChanged();
								// Makes the list re-measure now that the footer text or progress
								// bar has changed.
								listView_quznzi.requestLayout();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Cleared on failure too, so the next idle scroll at the bottom tries the
						// same page again.
						loading = false;
					}

					@Override
					public void onCancelled() {
					}
				});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 500 ms the header is closed with the current time, then the first page is fetched
		// again, which also resets page and rebuilds the adapter.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
				getlist_Tianzi();
			}
		}, 500);
	}
}
