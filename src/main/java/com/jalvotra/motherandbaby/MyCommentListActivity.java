/*
 * Shows the comment list for the item whose id arrives in the launching intent, loading it ten at
 * a time from the article_comment plist endpoint. onCreate reads the id and calls setView, which
 * wires the status view, footer, pull-to-refresh and scroll listener before requesting the first
 * page. When scrolling stops with the footer as the last visible row, loadMoreData fetches the
 * page held in page and appends it. The loading flag stops a second fetch from starting until a
 * callback clears it. A pull-down rebuilds the first page, and the fresh_comment_list broadcast
 * reloads it into the existing list; the receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.jalvotra.motherandbaby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.adapter.Shouye_Class_List_dateAdapter;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Comment_List;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.jalvotra.motherandbaby.view.MultipleStatusView;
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
 * 
 * @description 全部评论
 *
 */
public class MyCommentListActivity extends BaseActivity implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
	private ListView listView_comment;
	/**
	 * Backing rows for the adapter; the first-page load replaces this reference, while the
	 * broadcast refresh and later pages change it in place.
	 */
	private List<Comment_List> comment_list0 = new ArrayList<Comment_List>();
	private RelativeLayout rel_meishuju;
	private Shouye_Class_List_dateAdapter adapter_info;
	/**
	 * Target id from the intent extra "id"; it is sent with every request and is null if the extra
	 * is missing.
	 */
	private String id;
	private TextView tv_load_more;

	private ProgressBar pb_load_progress;

	/**
	 * Position of the last visible list row, written by onScroll and read by onScrollStateChanged.
	 */
	private int lastItem;
	/**
	 * Set before a next-page fetch starts and cleared in either callback, so only one page request
	 * runs at a time.
	 */
	private boolean loading;

	private View moreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment_list);

		new TitleUtil(this).setTitle("全部评论");
		listView_comment = (ListView) findViewById(R.id.listView_comment);
		id = getIntent().getStringExtra("id");
		setView();
		// The receiver registered here must be unregistered in onDestroy with the same instance.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cj.fresh_comment_list_Broadcastreceiver");
		registerReceiver(fresh_comment_list, filter);

	}

	MultipleStatusView mMultipleStatusView;

	private void setView() {
		mMultipleStatusView = (MultipleStatusView) findViewById(R.id.simple2_multiple_status_view);
		mMultipleStatusView.setOnRetryClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getlist_Comment(id);
			}
		});
		// Footer row holding the load-more text and spinner; with no header view its list position
		// equals the number of data rows.
		moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView
				.findViewById(R.id.pb_load_progress);

		rel_meishuju = (RelativeLayout) findViewById(R.id.rel_meishuju);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

		// Paging is driven by the list footer, not by the pull view's own footer.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView_comment.setOnScrollListener(this);
		listView_comment.addFooterView(moreView);

		getlist_Comment(id);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row in list positions, which include the footer; e.g. first
		// visible 4 with 7 visible rows gives 10.
		lastItem = (firstVisibleItem + visibleItemCount - 1);
	}

	PullToRefreshView mPullToRefreshView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(fresh_comment_list);

	}

	private BroadcastReceiver fresh_comment_list = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {

			getlist_Refresh_Comment(id);

		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// True when scrolling stops with the footer as the last visible row: with 10 comments the
		// footer is position 10, so lastItem 10 equals getCount 10. adapter_info is assigned only
		// after a first page succeeds.
		if (lastItem == adapter_info.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading) {
			loadMoreData();

		}

	}

	private void loadMoreData() {
		loading = true;
		// Starts the next-page request from a separate thread; loading is already true, so scroll
		// events during the fetch start nothing new.
		new Thread() {
			public void run() {

				getMoreDate(id);
			}

		}.start();

	}

	/**
	 * 获取评论列表第一页
	 */
	private void getlist_Comment(String id) {
		// On a successful reply with rcode 0 the view switches to content or empty, and on a
		// network failure to error.
		mMultipleStatusView.showLoading();
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",Dapplication.userId);
		params.addBodyParameter("id",id);
		// No page parameter is sent here; this request asks for the first batch of 10.
		params.addBodyParameter("num","10");
		util.send(HttpRequest.HttpMethod.POST,
				"http://app-server.example/td_muying/?m=appface&c=article_comment&a=plist", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jobj;
						try {
							jobj = new JSONObject(responseInfo.result);

							// Only rcode 0 is handled; any other code leaves the list and status
							// view unchanged.
							if (jobj.optInt("rcode") == 0) {

								JSONArray data = jobj.optJSONArray("data");
								List<Comment_List> new_list = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<Comment_List>>() {
												}.getType());
 								// Replaces the list reference; the new adapter below is built on
 								// this list.
 								comment_list0 = new_list;
								if (comment_list0.size() > 0) {
									// The next scroll load will ask for page 2.
									page = 2;
									mMultipleStatusView.showContent();
								} else {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
									mMultipleStatusView.showEmpty();
								}
								// A batch under 10 means there is no further page, so the footer
								// stays blank; e.g. 7 comments hide it, 10 show it.
								if (comment_list0.size()<10) {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
								}else {
									tv_load_more.setVisibility(View.VISIBLE);
									pb_load_progress.setVisibility(View.VISIBLE);
								}

								// A new adapter is set on each first-page load, including
								// pull-to-refresh reloads.
								adapter_info = new Shouye_Class_List_dateAdapter(MyCommentListActivity.this, comment_list0);
								listView_comment.setFocusable(false);

								listView_comment.setAdapter(adapter_info);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.d("网络异常");
						mMultipleStatusView.showError();
					}
				});

	}
	/**
	 * 重新加载评论列表并刷新现有适配器
	 */
	private void getlist_Refresh_Comment(final String id) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",Dapplication.userId);
		params.addBodyParameter("id",id);
		params.addBodyParameter("num","10");
		util.send(HttpRequest.HttpMethod.POST,
				"http://app-server.example/td_muying/?m=appface&c=article_comment&a=plist", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						JSONObject jobj;
						try {
							jobj = new JSONObject(responseInfo.result);
							if (jobj.optInt("rcode") == 0) {
								// Clears and refills the same list object that getlist_Comment
								// passed to the adapter, so the adapter is notified rather than
								// rebuilt.
								if (comment_list0.size()>0) {
									comment_list0.clear();
								}
								JSONArray data = jobj.optJSONArray("data");
								List<Comment_List> new_list = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<Comment_List>>() {
												}.getType());
								comment_list0.addAll(new_list);
								// Paging restarts after the first page, as in getlist_Comment.
								page = 2;
								// adapter_info stays null until a first-page load has succeeded.
								if (adapter_info != null) {
									adapter_info.notifyDataSetChanged();
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LogUtils.d("网络异常");
					}

					@Override
					public void onCancelled() {

					}
				});

	}
	/**
	 * Page number the next scroll load requests; reset to 2 by each successful first-page load and
	 * incremented after each non-empty extra page.
	 */
	int page = 2;

	private void getMoreDate(String id) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("id", id);
		// e.g. after the first page and one extra page, page is 3.
		params.addBodyParameter("page", String.valueOf(page));
		util.send(HttpRequest.HttpMethod.POST,
				"http://app-server.example/td_muying/?m=appface&c=article_comment&a=plist", params,

				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared before parsing so a later scroll can try again even if parsing
						// throws.
						loading = false;
						JSONObject jobj;
						try {
							jobj = new JSONObject(responseInfo.result);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");
								List<Comment_List> new_list = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<Comment_List>>() {
												}.getType());
								// The footer is shown again before the batch is checked, then an
								// empty batch turns it into the no-more-data message.
								tv_load_more.setVisibility(View.VISIBLE);
								pb_load_progress.setVisibility(View.VISIBLE);
								if (new_list.size() > 0) {
									if (new_list != null && new_list.size() > 0) {
										Log.e("00", comment_list0.size()+"");
										comment_list0.addAll(new_list);
									}

									// Advances only when rows arrived, so an empty reply leaves
									// the same page to be requested on the next scroll.
									page++;
								} else {
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}
								adapter_info
										.notifyDataSetChanged();
								listView_comment.requestLayout();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						loading = false;
					}

					@Override
					public void onCancelled() {

					}
				});

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// After 500 ms, posted through the view, stamps the header with the current time in
		// month-day hour:minute form and then reloads the first page.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
				getlist_Comment(id);
			}
		}, 500);

	}
}
