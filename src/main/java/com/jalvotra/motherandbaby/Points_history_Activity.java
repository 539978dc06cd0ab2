/*
 * Shows the user's exchange records as a paged list fetched by POST from a server, with pull-down
 * refresh and a footer that loads the next page when scrolling stops at the bottom. onResume and
 * onHeaderRefresh reset pageNum to 1 and call getlist_date(true), while onScrollStateChanged calls
 * loadMoreData, which raises pageNum and requests with isRefresh false. The request callback
 * either replaces or appends to listdata, which the inner adapter reads directly, so the adapter
 * is only created once the first non-empty page arrives. pageNum is shared state that is stepped
 * back when a later page comes back empty or a load-more request fails.
 */
package com.jalvotra.motherandbaby;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Points_history_bean;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.jalvotra.motherandbaby.view.ImgListView;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换记录
 */
public class Points_history_Activity extends BaseActivity implements AbsListView.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Backing list for List_dateAdapter; null until the first non-empty response, and reassigned
	 * rather than copied on refresh.
	 */
	List<Points_history_bean> listdata;
	/**
	 * Position of the last visible row, footer included, updated on every scroll callback.
	 */
	private int lastItem;
	/**
	 * Created on the first non-empty page; its null check also keeps scroll-triggered loading off
	 * before any data exists.
	 */
	private List_dateAdapter date_adapter;

	private BitmapUtils bitmap;
	private ImgListView listView_quznzi;

	private View moreView;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Formats each record's time as a date without the time of day.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	/**
	 * 1-based page number sent to the server; each page holds up to 10 records.
	 */
	int pageNum = 1;
	/**
	 * Empty-state layout shown instead of the list when page 1 returns no records.
	 */
	private RelativeLayout rel_meishuju;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_history);
		new TitleUtil(this).setTitle("兑换记录");
		bitmap = new BitmapUtils(this);
		listView_quznzi = (ImgListView) findViewById(R.id.listView_quznzi);
		rel_meishuju = (RelativeLayout) findViewById(R.id.rel_meishuju);
		
		// Footer row with a label and progress bar, reused to show the load-more status.
		moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Pull-up loading in the pull view is off; paging comes from the list footer instead.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		//添加滚出屏的监听
		listView_quznzi.setOnScrollListener(this);
		// The footer is added here in onCreate, before setAdapter is first called in getlist_date.
		listView_quznzi.addFooterView(moreView);
		//listview的item监听
		listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows 0 to size-1 are records, so a position equal to listdata.size() is the
				// footer row; the branch does nothing.
				if (position == listdata.size()) {
				}
			}
		});	

	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads from the first page.
		pageNum = 1;
		getlist_date(true);
	}

	/**滚出屏的监听**/
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		//当前底部条目位置=第一个可见条目位置+可见条目总数-1
		lastItem = firstVisibleItem + visibleItemCount-1;
	}

	/**滚出屏 -滚动状态的监听**/
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		//当前底部条目位置=adapter条目总数  &&当前状态为闲置 时   加载更多数据
		if (date_adapter != null && lastItem == date_adapter.getCount() && scrollState==SCROLL_STATE_IDLE) {
			// With the footer attached the ListView has getCount()+1 rows, so lastItem equals the
			// adapter count exactly when the footer is the last visible row; e.g. 10 records with
			// rows 5 to 10 visible gives lastItem 5+6-1 = 10.
			loadMoreData();
		}
	}

	private void loadMoreData() {
		// The page is advanced before the request; the callback undoes this if that page is empty
		// or the request fails.
		pageNum++;
		tv_load_more.setText("加载中...");  
        pb_load_progress.setVisibility(View.GONE);
        new Thread(){
        	@Override
        	public void run() {
        		getlist_date(false);
        	}
        }.start();
        
	}

	

	//请求获取 产品更多web数据
	private void getlist_date(final boolean isRefresh)
	{
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		// The user id comes from the application-wide field.
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("page", pageNum+"");//page>1 滚屏获取更多
		params.addBodyParameter("num", "10");//num=10  传值10 标示 条数
	    util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=order&a=plist",params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("message---->>>"+responseInfo.result);
				//解析数据
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					int rcode = jobj.optInt("rcode");
					// rcode 0 means success; any other value only shows a toast and leaves the
					// list as it was.
					if (rcode == 0) {
						// On refresh the old records are cleared first; the list is then replaced
						// by the newly parsed one.
						if (isRefresh) {
							if (listdata !=null && listdata.size()>0) {
								listdata.clear();
							}
						}
						JSONArray data = jobj.optJSONArray("data");
						//解析数据到javabean
						List<Points_history_bean> listTemp =
								new Gson().fromJson(data.toString(), new TypeToken<List<Points_history_bean>>(){}.getType());
						
						
						if (listTemp.size() > 0) {
							rel_meishuju.setVisibility(View.GONE);
							listView_quznzi.setVisibility(View.VISIBLE);
							//第一次刷新数据  当前listdata无数据 ，所以 adapter也为null
							if (date_adapter == null) {
								date_adapter = new List_dateAdapter();
								listdata = listTemp;
								listView_quznzi.setAdapter(date_adapter);
								
								// A first page shorter than 10 means there are no further pages,
								// so the footer shows the end-of-data text and hides the progress
								// bar.
								if (listTemp.size() < 10) {
									tv_load_more.setText("没有更多数据");  
						            pb_load_progress.setVisibility(View.GONE);
								}
								
							}else {
								//listTemp 此时不一定=10条   当下拉刷新的时候
								if (listTemp.size() < 10) {
									tv_load_more.setText("没有更多数据");  
						            pb_load_progress.setVisibility(View.GONE);
								}
								// Refresh swaps in the new list; load-more appends, e.g. two pages
								// of 10 then a page of 4 give 24 rows and the end-of-data footer.
								if (isRefresh) {
									//如果是刷新状态  直接赋值 
									listdata = listTemp;
									date_adapter.notifyDataSetChanged();
								} else {
									listdata.addAll(listTemp);
									date_adapter.notifyDataSetChanged();
								}
							}
						}
						
						else
						{
							// An empty page 1 means the user has no records, so the empty-state
							// view replaces the list.
							if (pageNum == 1) {
								rel_meishuju.setVisibility(View.VISIBLE);
								listView_quznzi.setVisibility(View.GONE);
							}else
							{
								// An empty later page means the previous page was the last;
								// pageNum steps back so the next scroll asks for the same page
								// again instead of skipping ahead.
								pageNum--;
								rel_meishuju.setVisibility(View.GONE);
								listView_quznzi.setVisibility(View.VISIBLE);
								tv_load_more.setText("没有更多数据");  
					            pb_load_progress.setVisibility(View.GONE);
							}
							
						}
					} else {
						T.showShort(getApplicationContext(), "数据异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Only load-more raises pageNum, so only it is rolled back on failure; refresh
				// keeps pageNum at 1.
				if (!isRefresh) {
					pageNum--;
				}
			}
		});
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Waits 500 ms, marks the header done with the current time, then reloads from page 1.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String str = formatter.format(curDate);
                mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
                pageNum = 1;
                getlist_date(true);
			}
		}, 500);
	}
	
	//listview的adpater
	public class List_dateAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reads the activity's listdata field on each call, so reassigning that field and
			// calling notifyDataSetChanged switches the adapter to the new list.
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}
		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view gets a ViewHolder stored in its tag, and a reused view
			// gives the holder back, so findViewById runs only once per view.
			ViewHolder holder = null;
			if(convertView == null)
			{
				convertView = LayoutInflater.from(Points_history_Activity.this).inflate(R.layout.points_history_item, null);
				holder =new ViewHolder();
				holder.iv_points_history_pic = (ImageView) convertView.findViewById(R.id.iv_points_history_pic);
				holder.tv_points_history_name = (TextView) convertView.findViewById(R.id.tv_points_history_name);
				holder.tv_points_history_price = (TextView) convertView.findViewById(R.id.tv_points_history_price);
				holder.tv_points_history_number = (TextView) convertView.findViewById(R.id.tv_points_history_number);
				holder.tv_points_history_time = (TextView) convertView.findViewById(R.id.tv_points_history_time);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Points_history_bean item = (Points_history_bean) getItem(position);
			
			//赋值操作
			bitmap.display(holder.iv_points_history_pic, item.getPic());
			holder.tv_points_history_name.setText(item.getName());
			holder.tv_points_history_price.setText("￥"+item.getPoint());
			holder.tv_points_history_number.setText("兑换编号:"+item.getPcode());
			// regtime is a string of seconds since the epoch, multiplied by 1000 for Date's
			// milliseconds; e.g. "86400" becomes one day after the epoch.
			holder.tv_points_history_time.setText(sdf.format(new Date(Long.parseLong(item.getRegtime())*1000)));
			return convertView;
		}
		class ViewHolder
		{
			ImageView iv_points_history_pic;
			TextView tv_points_history_name;
			TextView tv_points_history_price;
			TextView tv_points_history_number;
			TextView tv_points_history_time;

		}
	}
}
