/*
 * Shows the signed-in user's collected posts in a list, with pull-to-refresh and paging that
 * starts when the list is scrolled to the bottom, and opens a detail screen when a row is tapped.
 * The first page is fetched when the view is created and on each header refresh, and it replaces
 * the shared info list; later pages are appended to that same list and counted by page. The
 * adapter reads info directly, so each load path must either set a new adapter or call
 * notifyDataSetChanged after changing the list. The lastItem, loading and page fields link the
 * scroll callbacks to the paging request.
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
import com.jalvotra.motherandbaby.TianziDetails1Activity;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Tianzi_Info;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectTieziFragment extends Fragment implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
	private ListView listView_quznzi;
	/**
	 * Index of the last visible row as last reported by onScroll; the footer row counts too.
	 */
	private int lastItem;
	/**
	 * True while a next-page request is in flight; it is set before the request and cleared on
	 * success or failure, which stops repeated idle scrolls from sending duplicate loads.
	 */
	private boolean loading;
	private View moreView;
	private List_dateAdapter date_adapter;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Backing list for the adapter; the first-page load replaces it and later pages are appended
	 * to it.
	 */
	List<Tianzi_Info> info=new ArrayList<Tianzi_Info>();
	/**
	 * Next page number to request; getlist_date always fetches page 1, so paging starts at 2.
	 */
	int page=2;
	private RelativeLayout rel_meishuju;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_ask_off, container, false);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
		listView_quznzi = (ListView) getView().findViewById(R.id.listView_quznzi);
		date_adapter = new List_dateAdapter();
		// The request is sent here, but its callback runs later, so the footer views and
		// rel_meishuju found below exist by the time it uses them.
		getlist_date();
		moreView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		
		
		mPullToRefreshView = (PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
		// Only the header refresh is used; paging comes from the list's own footer instead.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		
		listView_quznzi.setOnScrollListener(this);
		// Because the footer is the last row, a scroll to the bottom reaches it, which is what
		// onScrollStateChanged checks for.
		listView_quznzi.addFooterView(moreView);
		rel_meishuju = (RelativeLayout) getView().findViewById(R.id.rel_meishuju);
		listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// the footer row sits at position info.size()
				if(position!=info.size()){
					Intent intent=new Intent(getActivity(), TianziDetails1Activity.class);
					intent.putExtra("pcode", info.get(position).getPcode());
					startActivity(intent);
				}
				
			}
			
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 5 with 6 visible rows gives lastItem 10; with 10 loaded items,
		// that is the footer row.
		lastItem = firstVisibleItem+visibleItemCount-1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// 停在底部加载视图时加载下一页
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem>=info.size() && !loading){
			loadMoreData();
		}
	}

	private void loadMoreData() {
		// The flag is set before the thread starts, so a second idle event cannot pass the check
		// in onScrollStateChanged.
		loading = true;
		new Thread() {

			@Override
			public void run() {
				getMoreDate();
			}
		}.start();
	}
	private void getlist_date(){
		View contentView= LayoutInflater.from(getActivity()).inflate(R.layout.loading_dialog, null);
		final AlertDialog dialog=new AlertDialog.Builder(getActivity()).create();
		// The loading dialog is dismissed in every callback, including when rcode is not 0 or the
		// JSON fails to parse.
		dialog.show();
		dialog.getWindow().setContentView(contentView);
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		// Always page 1 with no num parameter; the more-data request adds num=10.
		params.addBodyParameter("page", "1");
		util.send(HttpRequest.HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=bbs&a=collectlist", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				JSONObject jobj;
				try {
					jobj = new JSONObject(responseInfo.result);
					// optInt gives 0 when rcode is absent, so a missing code is handled as
					// success.
					int rcode = jobj.optInt("rcode");
					if (rcode == 0) {
						JSONArray data = jobj.optJSONArray("data");
						Gson gson=new Gson();
						List<Tianzi_Info> new_list=gson.fromJson(data.toString(), new TypeToken<List<Tianzi_Info>>(){}.getType());
						
						// The list is replaced, not appended to, so a refresh drops any pages
						// loaded by scrolling.
						info=new_list;
					
						if(info.size()>0){
							// Reset so that the next scroll load asks for page 2 after the fresh
							// first page.
							page=2;
							rel_meishuju.setVisibility(View.GONE);
							
						}else{
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
							rel_meishuju.setVisibility(View.VISIBLE);
						}
						// Fewer than 10 rows hides the footer's text and spinner as if there were
						// no further page; 10 or more shows them.
						if (info.size() < 10) {
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
						}else{
							tv_load_more.setVisibility(View.VISIBLE);
							pb_load_progress.setVisibility(View.VISIBLE);
						}
						date_adapter=new List_dateAdapter();
				        listView_quznzi.setAdapter(date_adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				LogUtils.d("网络异常");
				dialog.dismiss();
			}

			@Override
			public void onCancelled() {
				dialog.dismiss();
			}
		});
		
	}
	private void getMoreDate(){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "10");
		// page starts at 2 and goes up by one after each non-empty reply; for example, replies for
		// pages 2 and 3 leave page at 4.
		params.addBodyParameter("page", String.valueOf(page));
		util.send(HttpRequest.HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=bbs&a=collectlist", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading = false;
				JSONObject jobj;
				try {
					jobj = new JSONObject(responseInfo.result);
					int rcode = jobj.optInt("rcode");
					if (rcode == 0) {
						JSONArray data = jobj.optJSONArray("data");
						Gson gson=new Gson();
						List<Tianzi_Info> new_list=gson.fromJson(data.toString(), new TypeToken<List<Tianzi_Info>>(){}.getType());
						
						// The footer is shown again first, because the first-page load may have
						// hidden it for a short list.
						tv_load_more.setVisibility(View.VISIBLE);
						pb_load_progress.setVisibility(View.VISIBLE);
						
						// An empty page leaves page unchanged and turns the footer into a
						// no-more-data message, so a later scroll to the bottom asks for the same
						// page again.
						if(new_list.size()>0){
							
							if (new_list != null && new_list.size() > 0) {
								Log.e("00",String.valueOf(info.size()));
								// Appends to the same list the adapter reads, so the
								// notifyDataSetChanged below is enough to show the new rows.
								info.addAll(new_list);
							}
							page+=1;
						}else{
							tv_load_more.setText("没有更多数据");
							pb_load_progress.setVisibility(View.GONE);
						}
						date_adapter.notifyDataSetChanged();
						listView_quznzi.requestLayout();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Clearing the flag on failure lets the next idle scroll at the footer retry the
				// same page.
				loading = false;
			}

			@Override
			public void onCancelled() {
				
			}
		});
	}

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
			// Item ids are just positions, so they change when the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through a ViewHolder stored in the view's tag, so findViewById
			// runs only once for each inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_ask_info, null);
				holder = new ViewHolder();
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.tv_ask_type = (TextView) convertView.findViewById(R.id.tv_ask_type);
				holder.tv_ask_time = (TextView) convertView.findViewById(R.id.tv_ask_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Tianzi_Info item = (Tianzi_Info) getItem(position);
		
			// An empty title leaves the view's current text in place.
			if (!item.getTitle().isEmpty()) {
				holder.tv_desc.setText(item.getTitle());
			}
			holder.tv_ask_type.setText(item.getQuanzi());
			
			// regtime holds seconds since the epoch as a string, and a non-numeric value throws
			// NumberFormatException; times 1000 gives milliseconds, so "86400" becomes 86,400,000
			// ms, which is 01-02 00:00 in UTC shown in the device's time zone.
			long lcc_time = Long.valueOf(item.getRegtime());
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
			Date reg_time = new Date(lcc_time * 1000);
			String re_StrTime = sdf.format(reg_time);
			LogUtils.d(re_StrTime+"tttttttt");
			holder.tv_ask_time.setText(re_StrTime);
			
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
			displayConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
			displayConfig.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
			
			return convertView;
		}
		/**
		 * Holds the three text views of one row between getView calls.
		 */
		class ViewHolder {
			TextView tv_desc, tv_ask_type, tv_ask_time;
			
		}
	}
	

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		 // After a 500 ms delay, the header is closed with a label showing the current time and
		 // page 1 is fetched again, which resets page and replaces info.
		 mPullToRefreshView.postDelayed(new Runnable() {

	            @Override
	            public void run() {
	            	  SimpleDateFormat formatter  =   new  SimpleDateFormat   ("MM-dd HH:mm");     
	            	  Date   curDate  =  new  Date(System.currentTimeMillis());//获取当前时间     	        	       
	            	  String   str  =  formatter.format(curDate);     
	                  mPullToRefreshView.onHeaderRefreshComplete("最近更新:"+str);
	                  getlist_date();
	           }
	        }, 500);		
	}
	
}
