/*
 * Shows one category's forum posts as a pull-to-refresh list, loaded in pages of 10 from a POST
 * endpoint, with cat_id taken from the fragment arguments. getlist_Tianzi runs on first display
 * and on each pull-down; it swaps in a new list and a new adapter. A broadcast runs
 * getlist_Tianzi_Refresh, which refills the same list in place. Scrolling to the footer runs
 * getMoreDate, which appends the next page. All three methods share tianzi_list0, adapter_info and
 * page, and loading keeps page requests from overlapping. The receiver is registered in
 * onViewCreated and unregistered in onDestroyView.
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

/**
 * 帖子列表 -- content
 *  
 */
public class Fragment_Adapter_Quanzi4 extends Fragment implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener{

	private RelativeLayout rel_meishuju;
	private Tianzi_List_Adapter adapter_info;
	private View moreView;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	/**
	 * Index of the last visible row, footer included; onScroll sets it and onScrollStateChanged
	 * compares it with the list count.
	 */
	private int lastItem;
	/**
	 * Set before a more-load starts and cleared in both its success and failure callbacks, so only
	 * one page request runs at a time.
	 */
	private boolean loading;
	private ListView listView_quznzi;
	PullToRefreshView mPullToRefreshView;
	String cat_id;
	/**
	 * Backing list of the adapter and of the click handler; getlist_Tianzi replaces this
	 * reference, while the refresh and more-load paths change it in place.
	 */
	private List<Tianzi_Info> tianzi_list0 = new ArrayList<Tianzi_Info>();;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment__quanzi_adapter1,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		Bundle bundle=getArguments();
		// With no arguments, an empty string is sent as searchfor[cat_id].
		cat_id=bundle!=null?bundle.getString("cat_id"):"";
		super.onViewCreated(view, savedInstanceState);
		listView_quznzi = (ListView) getView().findViewById(
				R.id.id_stickynavlayout_innerscrollview);
		rel_meishuju = (RelativeLayout) getView().findViewById(R.id.rel_meishuju);
		
		moreView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		mPullToRefreshView = (PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
		
		// Footer pull is turned off; paging comes from the scroll listener and the added footer
		// view instead.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		
		listView_quznzi.setOnScrollListener(this);
		// The footer counts toward getCount(), so 10 posts give a count of 11 and the footer's
		// index is 10.
		listView_quznzi.addFooterView(moreView);
		
		getlist_Tianzi();
		
		//注册广播 刷新帖子
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cj.fresh_tianzi_Broadcastreceiver");
		// Registered on the activity rather than the fragment, so it must be unregistered in
		// onDestroyView or the receiver outlives the view.
		getActivity().registerReceiver(refrsh_tianzi, filter);

		listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer view has no post behind it
				if (position >= tianzi_list0.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(),TianziDetails1Activity.class);
				// No header views are added, so the clicked position is the index into
				// tianzi_list0.
				intent.putExtra("pcode", tianzi_list0.get(position).getPcode());
				startActivity(intent);
			}
		});
	}
	
	/**
	** 上拉加载更多
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 5 with 6 rows visible gives lastItem 10.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the footer as the last visible row, after the
		// first page has set an adapter. For example, 10 posts plus the footer give count 11, so
		// lastItem 10 matches.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter_info != null && lastItem == listView_quznzi.getCount() - 1 && !loading){
            loadMoreData();
		}
	}
	private void loadMoreData(){
		// Set before the thread starts, so a second idle event that arrives meanwhile does not
		// start another request.
		loading = true;
		new Thread(){
			public void run() {
				getMoreDate();
			};
		}.start();
	}
	
	
	//销毁广播
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(refrsh_tianzi);
	}
	
	private BroadcastReceiver refrsh_tianzi = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast reloads the first page into the existing list.
			getlist_Tianzi_Refresh();
		}
	};

	/**
	 * 获取话题列表 重新刷新
	 */
	private void getlist_Tianzi_Refresh(){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("sortby", "regtime_desc");
		params.addBodyParameter("searchfor[cat_id]", cat_id);
		// No page parameter is sent, unlike getMoreDate.
		params.addBodyParameter("num", 10+"");
		
		util.send(HttpRequest.HttpMethod.POST, "http://api.server.example/td_muying/?m=appface&c=bbs&a=plist", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					// The list is cleared before rcode is checked, so a response with a non-zero
					// rcode leaves the list empty.
					if(tianzi_list0.size()>0){
						tianzi_list0.clear();
					}
					int code = jobj.optInt("rcode");
					if (code == 0) {
						JSONArray data=jobj.optJSONArray("data");
							Gson gson = new Gson();
							List<Tianzi_Info> new_list = gson.fromJson(data.toString(),
														new TypeToken<List<Tianzi_Info>>(){}.getType());
							tianzi_list0.addAll(new_list);
							// The first page is loaded again, so the next more-load asks for page
							// 2.
							page=2;
					}
					// An adapter is built only if none exists yet; otherwise the adapter already
					// holds this same list and just needs notifying.
					if(adapter_info==null){
						adapter_info=new Tianzi_List_Adapter(getActivity(), tianzi_list0);
						listView_quznzi.setAdapter(adapter_info);
					}
					adapter_info.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("网络异常");
			}

			@Override
			public void onCancelled() {
			}
		});
	}
	

	/**
	 * 获取帖子列表
	 */
	private void getlist_Tianzi(){
		HttpUtils util = new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("sortby", "regtime_desc");
		params.addBodyParameter("num", 10+"");	
		params.addBodyParameter("searchfor[cat_id]", cat_id);
		
		util.send(HttpRequest.HttpMethod.POST, "http://api.server.example/td_muying/?m=appface&c=bbs&a=plist", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jobj=new JSONObject(responseInfo.result);
					int code = jobj.optInt("rcode");
					if(code==0){
						JSONArray data=jobj.optJSONArray("data");
						Gson gson = new Gson();
						List<Tianzi_Info> new_list = gson.fromJson(data.toString(),
													new TypeToken<List<Tianzi_Info>>(){}.getType());
						// The list reference is replaced rather than filled, so a new adapter is
						// built over it further down.
						tianzi_list0=new_list;
						if(tianzi_list0.size()>0){
							// Paging restarts after a fresh first page.
							page=2;
							rel_meishuju.setVisibility(View.GONE);
						}else{
							tv_load_more.setVisibility(View.GONE);
					    	pb_load_progress.setVisibility(View.GONE);
							rel_meishuju.setVisibility(View.VISIBLE);
						}
						// A short first page means nothing more to load. For example, 7 posts hide
						// the footer's text and spinner, while 10 posts show them.
						if(tianzi_list0.size()<10){
							tv_load_more.setVisibility(View.GONE);
					    	pb_load_progress.setVisibility(View.GONE);
						}else{
							tv_load_more.setVisibility(View.VISIBLE);
							pb_load_progress.setVisibility(View.VISIBLE);
						}
						adapter_info=new Tianzi_List_Adapter(getActivity(), tianzi_list0);
						listView_quznzi.setFocusable(false);
						listView_quznzi.setAdapter(adapter_info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("网络异常");
			}

			@Override
			public void onCancelled() {
			}
		});
	}
	
	//加载更多数据
	int page=2;
	private void getMoreDate() {
		HttpUtils util = new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("sortby", "regtime_desc");
		params.addBodyParameter("searchfor[cat_id]", cat_id);
		params.addBodyParameter("num", 10+"");	
		// page starts at 2 and only grows after a non-empty page.
		params.addBodyParameter("page", page+"");	
		
		util.send(HttpRequest.HttpMethod.POST, "http://api.server.example/td_muying/?m=appface&c=bbs&a=plist", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Cleared before parsing, so even a malformed response allows the next scroll to
				// retry.
				loading = false;
				try {
					JSONObject jobj=new JSONObject(responseInfo.result);
					int code = jobj.optInt("rcode");
					if(code==0){
						JSONArray data=jobj.optJSONArray("data");
						
						Gson gson = new Gson();
						List<Tianzi_Info> new_list = gson.fromJson(data.toString(),
													new TypeToken<List<Tianzi_Info>>(){}.getType());
						   
						// The footer is shown again on every response, undoing any hiding done by
						// the first-page load.
						tv_load_more.setVisibility(View.VISIBLE);
				    	pb_load_progress.setVisibility(View.VISIBLE);
				    	
				    	if(new_list.size()>0){
				    		if (new_list!= null && new_list.size() > 0) {
				    			Log.e("00", tianzi_list0.size()+"");
				    			tianzi_list0.addAll(new_list);
				    		}
				    		// For example, page 2 returning posts moves the counter to 3.
				    		page++;
				    	}else{
				    		// An empty page shows "没有更多数据" (no more data) and hides the spinner.
				    		// page stays the same, so a later scroll asks for the same page again.
				    		tv_load_more.setText("没有更多数据");
				    		pb_load_progress.setVisibility(View.GONE);
				    	}
				    	
				    	adapter_info.notifyDataSetChanged();
				    	listView_quznzi.requestLayout();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Clearing the flag on failure lets the next idle scroll retry the same page.
				loading = false;
			}

			@Override
			public void onCancelled() {
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a 500 ms delay, the header is stamped with the current time and the first page is
		// reloaded.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Month-day hour:minute, shown after the "最近更新:" (last updated) label.
				SimpleDateFormat   formatter   =   new   SimpleDateFormat("MM-dd HH:mm");      
				Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间       
				String   str   =   formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
				getlist_Tianzi();
			}
		}, 500);
	}
}
