/*
 * Shows the signed-in user's fetal-movement records as a list that can be paged forward and
 * refreshed. onCreate builds the views and makes the first request, which replaces the list and
 * rebuilds the adapter. When the list stops scrolling with the footer row in view, a second
 * request fetches the next page and appends it to the same list. The fields page and loading are
 * shared between these paths. Pulling the header down reloads from the first page after a short
 * delay.
 */
package com.jalvotra.motherandbaby;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.adapter.Taidong_List_Adapter;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.TaiDong;
import com.jalvotra.motherandbaby.utils.TitleUtil;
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

public class Taidong_RecordActivity extends BaseActivity implements AbsListView.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener{
private	TextView tv_load_more;
private	ProgressBar pb_load_progress;
private	ListView listView_quznzi;
private	View  moreView;
PullToRefreshView mPullToRefreshView;
private int lastItem; // 记录最后一个item 的下标
/**
 * Set while a next-page request is in flight, so that further idle scroll events do not start more
 * requests. Each response callback clears it.
 */
private boolean loading;
private Taidong_List_Adapter adapter_info; // 一个ListView使用的Adapter
/**
 * The rows behind the adapter: the first load replaces this list, and later pages are appended to
 * it.
 */
private	List<TaiDong> taidong_list0 =new ArrayList<TaiDong>();
private RelativeLayout rel_meishuju;
private String id;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_taidong__record);
	new TitleUtil(this).setTitle("胎动记录");
	listView_quznzi=(ListView) findViewById(R.id.listView_comment);
	
	id = getIntent().getStringExtra("id");
	setView();
}
private void setView() {
	moreView=LayoutInflater.from(this).inflate(R.layout.footer_more,null);
	tv_load_more = (TextView)moreView .findViewById(R.id.tv_load_more);
	rel_meishuju = (RelativeLayout) findViewById(R.id.rel_meishuju);
	pb_load_progress = (ProgressBar)moreView . findViewById(R.id.pb_load_progress);
	mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
	// The refresh view's own footer is disabled, so paging is driven only by the footer row added
	// to the ListView below.
	mPullToRefreshView.setFooterViewEnable(false);
	mPullToRefreshView.setOnHeaderRefreshListener(this);
	listView_quznzi.setOnScrollListener(this);
	listView_quznzi.addFooterView(moreView);
	getlist_record();
}
@Override
public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	lastItem = firstVisibleItem + visibleItemCount - 1; // 减1是因为上面加了一个addFooterView
}
@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {
	// The footer sits at position adapter.getCount(), so this is true only when the footer is the
	// last visible row. For example, with 30 rows, firstVisibleItem 22 and 9 visible rows give 22
	// + 9 - 1 = 30, which matches.
	if (adapter_info != null && lastItem == adapter_info.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading) {
		loadMoreData();
	}
}
private void loadMoreData() {
	loading = true;
	// The thread only sends the request; loading stays true until a callback clears it.
	new Thread() {
		@Override
		public void run() {
			getMoreDate();
			}
		}.start();
}
/**
 * The next page to ask for. The first request sends no page value, so paging starts at 2. The
 * counter goes back to 2 on each non-empty reload and goes up by one after each non-empty extra
 * page.
 */
int page=2;
private void getlist_record() {
	HttpUtils util=new HttpUtils();
	RequestParams params=new RequestParams();
	// Records are chosen by the user id held in Dapplication. At most 30 rows are asked for per
	// request.
	params.addBodyParameter("uid", Dapplication.userId);
	params. addBodyParameter("num", "30");
	util.send(HttpRequest.HttpMethod.POST, "http://api.appserver.example/td_muying/?m=appface&c=fetal_movement&a=mylist", params, new RequestCallBack<String>() {  
	@Override  
	public void onSuccess(ResponseInfo<String> responseInfo) {  
		try {
			JSONObject jobj=new JSONObject(responseInfo.result);
			if(jobj.optInt("rcode")==0){
					JSONArray  data=jobj.optJSONArray("data");
					List<TaiDong> new_list = new Gson().fromJson(data.toString(), new TypeToken<List<TaiDong>>() {}.getType());
					// The list is replaced rather than appended to, so a reload drops every page
					// fetched before it.
					taidong_list0=new_list;
					if(taidong_list0.size()>0){
						rel_meishuju.setVisibility(View.GONE);
						page=2;
					}else{
						tv_load_more.setVisibility(View.GONE);
						pb_load_progress.setVisibility(View.GONE);
						rel_meishuju.setVisibility(View.VISIBLE);	
					}
					// The footer stays hidden unless at least 10 rows came back. For example, 25
					// rows show the footer and 8 rows hide it.
					if(taidong_list0.size()<10){
						tv_load_more.setVisibility(View.GONE);
						pb_load_progress.setVisibility(View.GONE);
					}else{
						tv_load_more.setVisibility(View.VISIBLE);
						pb_load_progress.setVisibility(View.VISIBLE);
					}
					// A new adapter is built around the new list each time, which is why later
					// pages can be appended and then shown through notifyDataSetChanged.
					adapter_info=new Taidong_List_Adapter(Taidong_RecordActivity.this,taidong_list0);
					listView_quznzi.setFocusable(false);
					listView_quznzi.setAdapter(adapter_info);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}  
	@Override  
	public void onFailure(HttpException exception, String msg) {
		LogUtils.d("网络异常");
		}  
	});  
	}
	private void getMoreDate(){    
		HttpUtils util=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params. addBodyParameter("num", "30");
		params. addBodyParameter("page", page+"");
		util.send(HttpRequest.HttpMethod.POST, "http://api.appserver.example/td_muying/?m=appface&c=fetal_movement&a=mylist", params, new RequestCallBack<String>() {  
		@Override  
		public void onSuccess(ResponseInfo<String> responseInfo) {  
			// Cleared before parsing, so an error reply or a JSONException still lets the next
			// scroll try again.
			loading = false;
			try {
				JSONObject jobj=new JSONObject(responseInfo.result);
				if(jobj.optInt("rcode")==0){
					JSONArray  data=jobj.optJSONArray("data");
					List<TaiDong> new_list = new Gson().fromJson(data.toString(), new TypeToken<List<TaiDong>>() {}.getType());
					tv_load_more.setVisibility(View.VISIBLE);
					pb_load_progress.setVisibility(View.VISIBLE);
					// An empty page is read as the end of the data: the footer text changes and
					// the spinner hides, and page is not advanced.
					if (new_list.size()>0) {
						if (new_list !=null&&new_list.size() > 0) {
							Log.e("00", taidong_list0.size()+"");
							taidong_list0.addAll(new_list);
						}
						page++;
					}else{
						tv_load_more.setText("没有更多数据");
						pb_load_progress.setVisibility(View.GONE);
					}
					// adapter_info is used here without a null check, because this path runs only
					// when an adapter already exists.
					adapter_info.notifyDataSetChanged();
					listView_quznzi.requestLayout();
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}  
		@Override  
		public void onFailure(HttpException exception, String msg) {
			loading = false;
		}  
		});
	}

@Override
public void onHeaderRefresh(PullToRefreshView view) {
	// The header is completed with an "MM-dd HH:mm" time stamp after 500 ms, and then the first
	// page is fetched again.
	mPullToRefreshView.postDelayed(new Runnable() {
		@Override
		public void run() {
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");    
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);    
			mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
			getlist_record();
					}
	}, 500);
}



@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.my_comment_list, menu);
	return true;
}
}
