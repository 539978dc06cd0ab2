/*
 * Shows a paged list of activities fetched from the server, with pull-to-refresh at the top and
 * load-more when the user scrolls to the footer. onResume and the header refresh reset pageNum to
 * 1 and call getlist_date(true), which replaces listdata. Scrolling to the footer calls
 * loadMoreData, which advances pageNum and calls getlist_date(false) to append. listdata, pageNum
 * and the single adapter are shared by every path: the adapter reads listdata directly, so each
 * change is followed by notifyDataSetChanged. Tapping a row opens a details web page for that
 * item's URL.
 */
package com.jalvotra.motherandbaby;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Huodong;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.jalvotra.motherandbaby.view.ImgListView;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
import com.jalvotra.motherandbaby.view.PullToRefreshView.OnHeaderRefreshListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表
 */
public class Home_huodongActivity extends BaseActivity implements OnScrollListener,OnHeaderRefreshListener{


	private RelativeLayout rel_meishuju;//判断没有数据时显示的控件

	private List_dateAdapter date_adapter;
	private View moreView;// 底部视图 
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;// 是否加载完成
	/**
	 * Index of the last visible row as computed in onScroll; it counts the footer row, so it
	 * equals the adapter count when the footer is showing.
	 */
	private int lastItem;// 列表中最后可见的条目
	private ImgListView listView_quznzi;
	BitmapUtils bitmap;
	/**
	 * Stays null until the first non-empty page arrives; the adapter is only attached after it is
	 * set, so getCount never reads it while null.
	 */
	List<Huodong> listdata;
	PullToRefreshView mPullToRefreshView;//刷新控件
	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	/**
	 * 1-based page number sent to the server; every call that changes it comes from the main
	 * thread, through callbacks or runOnUiThread.
	 */
	int pageNum = 1;//设置页数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_huodong);
		TitleUtil title_uitl=new TitleUtil(this);
		title_uitl.setTitle("活动");

		bitmap=new BitmapUtils(this);
		listView_quznzi=(ImgListView) findViewById(R.id.listView_quznzi);
		rel_meishuju=(RelativeLayout) findViewById(R.id.rel_meishuju);

		// 填充底部加载进度条 
		moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// The pull view's own footer is turned off because paging is driven by the list footer and
		// onScrollStateChanged instead.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		listView_quznzi.setOnScrollListener(this);
		// The footer goes after the data rows, so its position equals listdata.size().
		listView_quznzi.addFooterView(moreView);
		//设置listview的监听事件
		listView_quznzi.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Skips the footer row, whose position is listdata.size(), so get(position) stays
				// within range.
				if(position!=listdata.size()){
					Intent intent=new Intent(Home_huodongActivity.this,WebView_Details.class);
					intent.putExtra("data", "活动详情");
					intent.putExtra("url", listdata.get(position).getUrl());
					startActivity(intent);
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads from page 1 as a refresh, replacing whatever pages
		// were loaded before.
		pageNum=1;
		getlist_date(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// 计算最后可见条目的索引 
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only once scrolling stops with the footer visible. Example: with 10 items,
		// rows 5 to 10 visible gives lastItem = 5 + 6 - 1 = 10, which equals getCount(), so the
		// next page is requested.
		if (date_adapter != null && lastItem == date_adapter.getCount() && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			loadMoreData();// 加载更多 
		}
	}

	private void loadMoreData() {
		// pageNum is advanced before the request is sent. The request carries the new page; it
		// steps back if that page fails or comes back empty, and a later refresh resets it to 1.
		pageNum++;
		tv_load_more.setText("加载中...");
		pb_load_progress.setVisibility(View.GONE);
		new Thread(){
			public void run() {
				// 对话框和网络请求需在主线程创建
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getlist_date(false);
					}
				});
			};}.start();
	}

	//获取网络数据
	private void getlist_date(final boolean isRefresh) {

		//创建对话框
		View dialog_view=LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
		// A loading dialog is shown for each request and dismissed in both onSuccess and
		// onFailure.
		final AlertDialog dialog=new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(dialog_view);

		HttpUtils util=new HttpUtils();
		RequestParams params=new RequestParams();
		// Each request asks for 10 items per page; the size checks below compare against this same
		// 10.
		params.addBodyParameter("uid",Dapplication.userId);
		params.addBodyParameter("page", pageNum+"");
		params.addBodyParameter("num", "10");
		util.send(HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=activity&a=plist",params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				
				LogUtils.d("message---->>>"+response.result);
				dialog.dismiss();

				JSONObject jobj;
				try {
					jobj = new JSONObject(response.result);
					int rcode = jobj.optInt("rcode");
					if (rcode == 0) {
						// On a refresh, the old rows are dropped before the new page is applied.
						if (isRefresh) {
							if (listdata != null && listdata.size() > 0) {
								listdata.clear();
							}
						}
						JSONArray data = jobj.optJSONArray("data");
						Gson gson = new Gson();
						List<Huodong> listTemp = gson.fromJson(data.toString(),new TypeToken<List<Huodong>>() {
						}.getType());
						// A non-empty page always shows the list and hides the no-data view.
						if (listTemp.size() > 0) {
							rel_meishuju.setVisibility(View.GONE);
							listView_quznzi.setVisibility(View.VISIBLE);
							// The first non-empty result creates the adapter and takes the
							// returned list as listdata.
							if (date_adapter == null) {
								date_adapter = new List_dateAdapter();
								listdata = listTemp;
								listView_quznzi.setAdapter(date_adapter);
								// A page with fewer than 10 items is taken as the last one, so the
								// footer switches to its "no more data" text.
								if (listTemp.size() < 10) {
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}
							} else {
								if (listTemp.size() < 10) {
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}
								if (isRefresh) {// 刷新
									// A refresh replaces the whole list, while load-more appends
									// to it; both then redraw through the same adapter.
									listdata = listTemp;
									date_adapter.notifyDataSetChanged();
								} else {// 加载更多
									listdata.addAll(listTemp);
									date_adapter.notifyDataSetChanged();
								}
							}
						} else {
							// An empty first page swaps the list for the no-data view. An empty
							// later page keeps the list, steps pageNum back and marks the footer as
							// finished.
							if (pageNum == 1) {
								rel_meishuju.setVisibility(View.VISIBLE);
								listView_quznzi.setVisibility(View.GONE);
							} else {
								pageNum--;
								rel_meishuju.setVisibility(View.GONE);
								listView_quznzi.setVisibility(View.VISIBLE);
								tv_load_more.setText("没有更多数据");
								pb_load_progress.setVisibility(View.GONE);
							}
						}
					} else {
						// A non-zero rcode leaves the list and pageNum unchanged and only shows a
						// short toast.
						T.showShort(getApplicationContext(), "数据异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On network failure the dialog is closed, and a load-more steps pageNum back so
				// the same page is asked for again.
				dialog.dismiss();
				if (!isRefresh) {
					pageNum--;
				}
			
			}
		});}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Waits 500 ms, then closes the header with the current time in month-day hour:minute
		// format and reloads page 1.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				String time = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + time);
				pageNum = 1;
				getlist_date(true);
			}
		}, 500);


	}
	//listview的适配器
	public class List_dateAdapter extends BaseAdapter{

		/**
		 * Reads the activity's listdata on each call, so swapping or appending to listdata takes
		 * effect after notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder only
			// when there is no convertView; otherwise the cached holder is read back from the tag.
			if(convertView==null){
				convertView=LayoutInflater.from(Home_huodongActivity.this).inflate(R.layout.listview_item_huodong, null);
				holder=new ViewHolder();
				holder.iv_pic=(ImageView) convertView.findViewById(R.id.imageView1);
				holder.tv_title=(TextView) convertView.findViewById(R.id.textView1);
				holder.tv_type=(TextView) convertView.findViewById(R.id.textView2);
				holder.tv_time=(TextView) convertView.findViewById(R.id.textView3);
				holder.tv_location=(TextView) convertView.findViewById(R.id.textView4);
				holder.tv_num=(TextView) convertView.findViewById(R.id.textView5);

				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			Huodong message= (Huodong) getItem(position);
			
			// Images are loaded through the shared BitmapUtils instance created in onCreate.
			bitmap.display(holder.iv_pic, message.getPic());
			holder.tv_title.setText(message.getTitle());
			holder.tv_type.setText(message.getTypestr());
			holder.tv_time.setText(message.getStarttime());
			holder.tv_location.setText(message.getAddrstr());
			holder.tv_num.setText(message.getJoinnum());

			return convertView;
		}
		/**
		 * Holds a row's child views so findViewById runs once per inflated row instead of on every
		 * bind.
		 */
		class ViewHolder{
			ImageView iv_pic;
			TextView tv_title;
			TextView tv_location;
			TextView tv_type;
			TextView tv_time;
			TextView tv_num;
		}
	}

}
