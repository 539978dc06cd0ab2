/*
 * Shows a paged list of name suggestions for the surname, sex, length and fetus values passed in
 * the intent extras. onCreate calls getlist_Name_list, whose POST fills name_Infos and builds the
 * adapter. After that, stopping a scroll on the last row calls loadMoreData, which runs
 * getMoreDate on a new thread. getMoreDate posts the same fields plus page and appends the reply
 * to the same list. The loading flag keeps one page request in flight at a time, and pulling the
 * header only stamps the update time without sending a request.
 */
package com.jalvotra.motherandbaby;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.adapter.Make_name_Adapter;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Name_Info;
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

public class MyMakeNameActivity extends BaseActivity implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
	private ListView listView_quznzi;
	private List<Name_Info> name_Infos = new ArrayList<Name_Info>();
	/**
	 * Next page for getMoreDate to request. The first request sends no page field, so paging
	 * starts at 2, and page is set back to 2 after each non-empty first load.
	 */
	int page = 2;
	private Make_name_Adapter adapter_info;
	private String surname, city, sex, taishu, length;
	private TextView tv_load_more;// 文本提示布局
	private ProgressBar pb_load_progress;// 进度条布局
	private View moreView;// 底部提示布局
	private int lastItem; // 最后一个可见条目的索引
	/**
	 * True from loadMoreData until getMoreDate's callback reports success or failure;
	 * onScrollStateChanged checks it so a second idle event at the list end does not start another
	 * request.
	 */
	private boolean loading;
	PullToRefreshView mPullToRefreshView;
	private RelativeLayout rel_meishuju;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_make_name);
		new TitleUtil(this).setTitle("推荐");
		surname = getIntent().getStringExtra("surname");
		sex = getIntent().getStringExtra("sex");
		city = getIntent().getStringExtra("city");
		length = getIntent().getStringExtra("length");
		taishu = getIntent().getStringExtra("taishu");
		listView_quznzi = (ListView) findViewById(R.id.listView_quznzi);
		moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView
				.findViewById(R.id.pb_load_progress);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// The footer pull is turned off, so more rows load only through the scroll listener.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView_quznzi.setOnScrollListener(this);
		rel_meishuju=(RelativeLayout) findViewById(R.id.rel_meishuju);
		getlist_Name_list();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row. For example, firstVisibleItem 10 with 5 rows visible
		// gives 14, which passes the end check when the adapter holds 15 items.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动且到达列表末尾时加载更多（列表没有底部视图，末尾即最后一条名字）
		if (adapter_info != null && lastItem == adapter_info.getCount() - 1 && scrollState == SCROLL_STATE_IDLE && !loading) {
			loadMoreData();
		}
	}

	private void loadMoreData() {
		// Set before the thread starts, so the flag is already true if another scroll-idle event
		// arrives while the request is being built.
		loading = true;
		new Thread() {
			public void run() {
				getMoreDate();
			};
		}.start();

	}

	private void getlist_Name_list() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("surname", surname);
		params.addBodyParameter("num", 15 + "");
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("length", length);
		params.addBodyParameter("fetus", taishu);
		util.send(HttpRequest.HttpMethod.POST,
				"http://app.example/td_muying/?m=appface&c=qiming&a=plist", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> ss) {
						try {
							JSONObject jobj = new JSONObject(ss.result);
							// An rcode other than 0, or a reply that is not JSON, leaves the list,
							// the adapter and the empty-state view unchanged. Before the first
							// success adapter_info stays null, and the scroll check guards against
							// that.
							int rcode = jobj.optInt("rcode");
							if (rcode == 0) {
								JSONArray jsar = jobj.optJSONArray("data");
								List<Name_Info> productList = new Gson()
										.fromJson(
												jsar.toString(),
												new TypeToken<List<Name_Info>>() {
												}.getType());
								// The adapter built below holds this same list, so getMoreDate's
								// addAll on name_Infos appears after notifyDataSetChanged.
								name_Infos = productList;
								if (name_Infos.size() > 0) {
									page = 2;
									rel_meishuju.setVisibility(View.GONE);
								}else{
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
									rel_meishuju.setVisibility(View.VISIBLE);
								}
								// The footer hints show only when the first page holds at least 30
								// names; with fewer they stay hidden.
								if (name_Infos.size() < 30) {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
								} else {
									tv_load_more.setVisibility(View.VISIBLE);
									pb_load_progress.setVisibility(View.VISIBLE);
								}
								adapter_info = new Make_name_Adapter(
										MyMakeNameActivity.this, name_Infos);
								listView_quznzi.setFocusable(false);
								listView_quznzi.setAdapter(adapter_info);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String err) {
						LogUtils.d("网络异常");
					}

					@Override
					public void onCancelled() {

					}
				});
	}

	private void getMoreDate() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("surname", surname);
		params.addBodyParameter("num", 15 + "");
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("length", length);
		params.addBodyParameter("fetus", taishu);
		// page is read when the request is built and is advanced only in the success callback
		// below.
		params.addBodyParameter("page", page + "");
		util.send(HttpRequest.HttpMethod.POST,
				"http://app.example/td_muying/?m=appface&c=qiming&a=plist", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> ss) {
						// Cleared before parsing, so a bad reply still lets the next scroll to the
						// end try again.
						loading = false;
						try {
							JSONObject jobj = new JSONObject(ss.result);
							int rcode = jobj.optInt("rcode");
							if (rcode == 0) {
								JSONArray jsar = jobj.optJSONArray("data");
								List<Name_Info> productList = new Gson()
										.fromJson(
												jsar.toString(),
												new TypeToken<List<Name_Info>>() {
												}.getType());
								tv_load_more.setVisibility(View.VISIBLE);
								pb_load_progress.setVisibility(View.VISIBLE);

								// A non-empty page is appended and page advances by one, e.g. from
								// 2 to 3. An empty page sets the footer text to "没有更多数据" and hides
								// the spinner but leaves page unchanged, so the next scroll to the
								// end asks for the same page.
								if (productList.size() > 0) {
									if (productList != null
											&& productList.size() > 0) {
										Log.e("00", name_Infos.size() + "");
										name_Infos.addAll(productList);
									}
									page++;
								} else {
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}
								// Redraws the rows from the grown list that the existing adapter
								// holds.
								adapter_info.notifyDataSetChanged();
								listView_quznzi.requestLayout();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loading = false;
					}

					@Override
					public void onCancelled() {
					}
				});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Waits 500 ms, then ends the header refresh with the current time formatted as MM-dd
		// HH:mm. No data is reloaded.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				String time = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + time);
			}
		}, 500);
	}
}
