/*
 * Shows paged search results for the keyword extra, ten per request, with pull-down refresh and
 * load-more at the list footer. Page 1 replaces info and resets page; later pages append and
 * advance page only when they bring rows. onScroll tracks the last visible position, and
 * onScrollStateChanged requests the next page when the footer is reached. loading blocks a second
 * scroll request while one is in flight.
 */
package com.jalvotra.motherandbaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.adapter.Tianzi_List_Adapter;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Tianzi_Info;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子搜索结果：按关键字（extra "keyword"）搜到的帖子，点击打开帖子详情
 */
public class TieZiActivity extends BaseActivity implements OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * The backing list shared with the adapter. It is changed only in place, by clear and addAll,
	 * with notifyDataSetChanged after each change.
	 */
	private List<Tianzi_Info> info = new ArrayList<Tianzi_Info>();
	private Tianzi_List_Adapter adapter;
	private ListView listView_tiezi;
	private ProgressBar pb_load_progress;
	private TextView tv_load_more;
	private RelativeLayout rel_meishuju;
	private PullToRefreshView mPullToRefreshView;
	private String keyword;
	/**
	 * Index of the last visible row as reported by onScroll; it is compared with info.size() to
	 * detect the footer.
	 */
	private int lastItem;
	/**
	 * Set when a request starts and cleared in both callbacks; only the scroll path checks it.
	 */
	private boolean loading;
	/**
	 * The next page to request. It starts at 2 because onCreate loads page 1 directly.
	 */
	int page = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tie_zi);
		keyword = getIntent().getStringExtra("keyword");
		new TitleUtil(this).setTitle("搜索结果");
		listView_tiezi = (ListView) findViewById(R.id.listView_tiezi);
		View moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		rel_meishuju = (RelativeLayout) findViewById(R.id.rel_meishuju);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView_tiezi.addFooterView(moreView);
		listView_tiezi.setOnScrollListener(this);
		adapter = new Tianzi_List_Adapter(this, info);
		listView_tiezi.setAdapter(adapter);
		listView_tiezi.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 底部加载视图位于 info.size()
				if (position < info.size()) {
					Intent intent = new Intent(TieZiActivity.this, TianziDetails1Activity.class);
					intent.putExtra("pcode", info.get(position).getPcode());
					startActivity(intent);
				}
			}
		});
		// The first load; its result replaces info and shows the placeholder if nothing matches.
		getlist_date(1);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first 5 with 6 visible gives 10; with 10 results loaded, position 10 is the
		// footer.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在底部加载视图时加载下一页
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItem >= info.size() && !loading) {
			getlist_date(page);
		}
	}

	/**
	 * 第 p 页的搜索结果；第 1 页替换列表，其余追加
	 */
	private void getlist_date(final int p) {
		loading = true;
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("page", String.valueOf(p));
		// The page size of 10 is also the threshold below which the footer says there is no more.
		params.addBodyParameter("num", "10");
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("searchfor", "bbs");
		util.send(HttpMethod.POST, "http://search.example/td_muying/?m=appface&c=search", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading = false;
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					if (jobj.optInt("rcode") == 0) {
						JSONArray data = jobj.optJSONArray("data");
						List<Tianzi_Info> list = new Gson().fromJson(data.toString(), new TypeToken<List<Tianzi_Info>>() {}.getType());
						if (p == 1) {
							info.clear();
							// Reset so that, after a refresh, the next scroll load asks for page
							// 2.
							page = 2;
							rel_meishuju.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
						} else if (list.size() > 0) {
							page++;
						}
						info.addAll(list);
						// For example, with 25 matches, pages 1 and 2 bring 10 each. Page 3 brings
						// 5, switches the footer to 没有更多数据 with its spinner hidden, and leaves
						// page at 4.
						if (list.size() < 10) {
							tv_load_more.setText("没有更多数据");
							pb_load_progress.setVisibility(View.GONE);
						} else {
							tv_load_more.setText("加载更多");
							pb_load_progress.setVisibility(View.VISIBLE);
						}
						// The footer text is hidden while the list is empty, so an empty result
						// shows no footer text.
						tv_load_more.setVisibility(info.size() > 0 ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				loading = false;
				LogUtils.d("网络异常");
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The 500 ms delay runs before the refresh completes and page 1 reloads; this path does
		// not check loading.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				String str = formatter.format(new Date(System.currentTimeMillis()));
				// The header label shows the local refresh time as MM-dd HH:mm before page 1 is
				// reloaded.
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
				getlist_date(1);
			}
		}, 500);
	}
}
