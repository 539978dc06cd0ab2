/*
 * Pages through one category's articles from the server, ten at a time, into a ListView. onCreate
 * wires the pull-to-refresh header, the scroll listener and row clicks, then asks for page 1.
 * Pulling the header reloads page 1, and stopping a scroll on the last row asks for page + 1.
 * getlist_date does all the loading: a page-1 reply empties info first, every reply is appended
 * through the adapter, and page moves forward only when a reply has rows. A row click sends the
 * article's id to HeadlineInfoActivity as "pcode".
 */
package com.jalvotra.motherandbaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalvotra.motherandbaby.adapter.List_dateAdapter;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.HeadLine;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类文章列表: the articles of one category ("cat_id"), titled "data_title"; a row opens the article.
 */
public class WomanHeadlineActivity extends BaseActivity implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	private ListView listView_headline;
	private RelativeLayout rel_meishuju;
	private PullToRefreshView mPullToRefreshView;
	private List<HeadLine> info = new ArrayList<HeadLine>();
	private List_dateAdapter adapter;
	private String cat_id;
	/**
	 * The last page number that returned rows; it starts at 1, so the first load-more asks for
	 * page 2.
	 */
	private int page = 1;
	/**
	 * Index of the last visible row, updated on every onScroll.
	 */
	private int lastItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headline__info);
		cat_id = getIntent().getStringExtra("cat_id");
		new TitleUtil(this).setTitle(getIntent().getStringExtra("data_title"));
		listView_headline = (ListView) findViewById(R.id.listView_woman_headline);
		rel_meishuju = (RelativeLayout) findViewById(R.id.rel_meishuju);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Only the header pull is used; later pages come from scrolling to the end, not from a
		// footer pull.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		adapter = new List_dateAdapter(this, info);
		listView_headline.setAdapter(adapter);
		listView_headline.setOnScrollListener(this);
		listView_headline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WomanHeadlineActivity.this, HeadlineInfoActivity.class);
				intent.putExtra("pcode", info.get(position).getId());
				startActivity(intent);
			}
		});
		getlist_date(1);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 8 with 3 visible gives 10, which equals info.size() - 1 once 11
		// rows are loaded.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// the next page is asked for when scrolling stops on the last row
		if (scrollState == SCROLL_STATE_IDLE && info.size() > 0 && lastItem == info.size() - 1) {
			// The size check matters: on an empty list onScroll gives lastItem = 0 + 0 - 1 = -1,
			// which would equal info.size() - 1 and ask for page 2 with nothing loaded.
			getlist_date(page + 1);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The header is closed and stamped with the current time before the reload starts, so it
		// does not wait for the reply.
		mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		getlist_date(1);
	}

	private void getlist_date(final int p) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("page", String.valueOf(p));
		params.addBodyParameter("num", "10");
		params.addBodyParameter("searchfor[cat_id]", cat_id);
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=article&a=plist", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					// Only rcode 0 is handled; any other rcode leaves the rows and page as they
					// were.
					if (jobj.optInt("rcode") == 0) {
						List<HeadLine> list = new Gson().fromJson(jobj.optJSONArray("data").toString(), new TypeToken<List<HeadLine>>() {
						}.getType());
						if (p == 1) {
							info.clear();
						}
						// An empty reply leaves page unchanged, so the same page is asked for
						// again: if page 3 comes back empty, page stays 2 and the next stop at the
						// end asks for 3 again.
						if (list.size() > 0) {
							page = p;
						}
						adapter.addAll(list);
						// The empty-state view shows only while info holds no rows.
						rel_meishuju.setVisibility(info.isEmpty() ? View.VISIBLE : View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// A failed request is only logged; the list keeps what it had.
				LogUtils.d("网络异常");
			}
		});
	}
}
