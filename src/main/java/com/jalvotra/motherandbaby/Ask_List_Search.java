/*
 * Shows search results for a keyword passed in the launching intent as a pull-to-refresh list
 * whose rows open a detail screen when tapped. getlist_date fetches the first ten results behind a
 * loading dialog and replaces the shared info list. When scrolling stops on the footer row,
 * loadMoreData sets loading and runs getMoreDate, which appends the next page and advances page. A
 * header pull waits 500 ms, stamps the refresh time and reruns the first load. List_dateAdapter
 * reads info directly, so changes show once it is notified or replaced.
 */
package com.jalvotra.motherandbaby;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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

import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Ask_List;
import com.jalvotra.motherandbaby.utils.TitleUtil;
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

//搜索结果页
public class Ask_List_Search extends BaseActivity implements AbsListView.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener{
	private ListView listview_ask;
	private View moreView;
	private ProgressBar pb_load_progress;
	private TextView tv_load_more;
	/**
	 * Index of the last visible row, footer included; recomputed on every scroll and compared with
	 * the adapter count when scrolling stops.
	 */
	private int lastItem;
	/**
	 * Set by loadMoreData and cleared in getMoreDate's success and failure callbacks, so only one
	 * page request runs at a time.
	 */
	private boolean loading;
	private List_dateAdapter date_adapter;
	/**
	 * Rows shown by the adapter; the first load replaces this reference and later pages append to
	 * it.
	 */
	List<Ask_List> info=new ArrayList<Ask_List>();
	/**
	 * Next page to request: the first load sends no page, so paging starts at 2 and rises by one
	 * per non-empty page.
	 */
	int page=2;
	PullToRefreshView mPullToRefreshView;
	private RelativeLayout rel_meishuju;
	private String keyword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask__list__search);
		// Search term from the launching intent, sent with every request.
		keyword=getIntent().getStringExtra("keyword");
		new TitleUtil(this).setTitle("搜索结果");
		listview_ask=(ListView)findViewById(R.id.listview_ask);
		// Created before any data arrives so onScrollStateChanged can read getCount; getlist_date
		// swaps in and attaches a fresh one.
		date_adapter=new List_dateAdapter();
		rel_meishuju=(RelativeLayout)findViewById(R.id.rel_meishuju);
		getlist_date();
		
		moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		
	
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Bottom pulls are disabled; paging comes from the list footer and the scroll listener
		// instead.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		
		
		
		listview_ask.setOnScrollListener(this);
		// The footer sits at index info.size(), one past the last data row.
		listview_ask.addFooterView(moreView);
		listview_ask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the footer row is ignored; with 10 rows the footer is position 10.
				if (position == info.size()) return;
				Intent intent = new Intent(Ask_List_Search.this, ZixunInfoActivity.class);
				intent.putExtra("pcode", info.get(position).getPcode());
				startActivity(intent);
			}
		});
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 3 and 8 visible rows give 10, which equals getCount() for 10 rows
		// once the footer at index 10 is on screen.
		this.lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem == date_adapter.getCount() && !loading) {
			// Stopped on the footer row, with no page request pending: ask for the next page.
			loadMoreData();
		} 
		
	}
	private void loadMoreData() {
		// Set before the thread starts so another idle event in the meantime cannot start a second
		// request.
		loading = true;
		new Thread() {
			public void run() {
				getMoreDate() ;				
			};
		}.start();
	}
	/**
	 * Loads the first ten results with no page parameter; the dialog is dismissed on success,
	 * parse error, failure and cancel, and a nonzero rcode leaves the list untouched.
	 */
	private void getlist_date(){
		View view=LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
		final AlertDialog dialog=new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		HttpUtils util=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("num", "10");
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("searchfor", "advice");
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=search", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jobj=new JSONObject(responseInfo.result);
					if(jobj.optInt("rcode")==0){
						JSONArray data=jobj.optJSONArray("data");
						List<Ask_List> new_list=new Gson().fromJson(data.toString(), new TypeToken<List<Ask_List>>(){}.getType());
						
						info=new_list;
						if(info.size()>0){
							// Resetting here makes a header refresh restart paging from page 2.
							page=2;
							rel_meishuju.setVisibility(View.GONE);
						}else{
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
							rel_meishuju.setVisibility(View.VISIBLE);
							
						}
						// Fewer than ten rows means no further page, so the footer hides; 7
						// results hide it, 10 show it.
						if(info.size()<10){
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
						}else{
							tv_load_more.setVisibility(View.VISIBLE);
							pb_load_progress.setVisibility(View.VISIBLE);
						}
						// The list is rebuilt with a new adapter because info now points to a
						// different list object.
						date_adapter=new List_dateAdapter();
						listview_ask.setAdapter(date_adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
			
			@Override
			public void onFailure(HttpException exception, String message) {
				LogUtils.d("网络异常");
				dialog.dismiss();
			}
			@Override
			public void onCancelled() {
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Sends the first load's request body plus the page to fetch. It returns on the background
	 * thread started in loadMoreData once the call is queued.
	 */
	private void getMoreDate() {
			HttpUtils util=new HttpUtils();
			RequestParams params=new RequestParams();
			params.addBodyParameter("num", "10");
			// The same body as the first load plus the page number.
			params.addBodyParameter("page", String.valueOf(page));
			params.addBodyParameter("keyword", keyword);
			params.addBodyParameter("searchfor", "advice");
			util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=search", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Cleared before parsing so a bad response still lets the next stop on the
					// footer retry.
					loading = false;
					try {
						JSONObject jobj=new JSONObject(responseInfo.result);
						if(jobj.optInt("rcode")==0){
							JSONArray data=jobj.optJSONArray("data");
							List<Ask_List> new_list=new Gson().fromJson(data.toString(), new TypeToken<List<Ask_List>>(){}.getType());
							// Footer text and spinner are shown again, since the first load may
							// have hidden them.
							tv_load_more.setVisibility(View.VISIBLE);
							pb_load_progress.setVisibility(View.VISIBLE);
							if(new_list.size()>0){
								if (new_list!=null && new_list.size()>0) {
									Log.e("00", info.size()+"");
									for (Ask_List b : new_list) {
										info.add(b);
									}
								}
								// Only a non-empty page advances the counter; an empty one keeps
								// it and changes the footer text to say there is nothing more.
								page++;
							}else{
								tv_load_more.setText("没有更多数据");
								pb_load_progress.setVisibility(View.GONE);
							}
							
							// Notifying the existing adapter keeps the scroll position while the
							// appended rows appear.
							date_adapter.notifyDataSetChanged();
							listview_ask.requestLayout();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException exception, String message) {
					// The page number is unchanged, so the next stop on the footer asks for the
					// same page.
					loading = false;
				}

				@Override
				public void onCancelled() {
					
				}
			});
		
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 500 ms the header is closed with a "MM-dd HH:mm" stamp such as "03-07 14:05", and
		// the reload then runs in the background.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat    formatter    =   new    SimpleDateFormat    ("MM-dd HH:mm");       
				Date    curDate    =   new    Date(System.currentTimeMillis());//获取当前时间       
				String    str    =    formatter.format(curDate); 
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);		
				getlist_date();
			}
		}, 500);
	}
	/**
	 * Every method reads the outer info field, so the adapter follows both appends and
	 * reassignment.
	 */
	public class List_dateAdapter extends BaseAdapter{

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
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflate and cache views only for new rows; recycled rows reuse the holder stored in
			// their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(Ask_List_Search.this).inflate(R.layout.list_item_ask_info, null);
				holder = new ViewHolder();
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.tv_ask_type = (TextView) convertView.findViewById(R.id.tv_ask_type);
				holder.tv_ask_time = (TextView) convertView.findViewById(R.id.tv_ask_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			 Ask_List item = (Ask_List) getItem(position);
			 // Text is set only for non-empty content; otherwise the view keeps its current text.
			 if(!item.getContent().isEmpty()){
				 holder.tv_desc.setText(item.getContent());
			 }
			 // Department codes "1", "2" and "3" map to three labels; any other code leaves the
			 // label as it was.
			 if(item.getDoctorinfo().getDepartment().equals("1")){
				 holder.tv_ask_type.setText("答疑解惑");
			 }else if(item.getDoctorinfo().getDepartment().equals("2")){
				 holder.tv_ask_type.setText("心理疏导");
			 }else if(item.getDoctorinfo().getDepartment().equals("3")){
				 holder.tv_ask_type.setText("身体咨询");
			 }
			 if(!item.getYear().isEmpty()){
				 // Date shown as year, month and day joined by hyphens, with no padding added.
				 holder.tv_ask_time.setText(item.getYear()+"-"+item.getMonth()+"-"+item.getDay());
			 }
			 
			 BitmapUtils utils = new BitmapUtils(Ask_List_Search.this);  
	         BitmapDisplayConfig config = new BitmapDisplayConfig();               
	         config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
	         config.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
			return convertView;
		}
		
		/**
		 * Caches the three text views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			private TextView tv_desc,tv_ask_type,tv_ask_time;
		}
	}
}
