/*
 * Lists the current user's groups five at a time from the wodequanzi plist endpoint, under a
 * header view and above a load-more footer. onCreate adds the header and footer, registers the
 * refresh receiver and the scroll and pull listeners, then requests page 1. Tapping a group row
 * opens Tianzi_listActivity with that group's details. When scrolling stops on the footer, the
 * page held in page is fetched and appended, guarded by the loading flag. A pull-down or the
 * add_quanzi broadcast reloads page 1 and builds a new adapter, and onDestroy unregisters the
 * receiver.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.adapter.Quanzi_List_Myinfo_Adapter;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.My_Quanzi_Info;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 我的圈
 *
 */
public class MyGroup_ListActivity extends BaseActivity implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
	private ListView listView_quznzi;
	/**
	 * Adapter rows; each page-1 load replaces this reference and later pages append to it. Row i
	 * sits at list position i+1 because of the header.
	 */
	private List<My_Quanzi_Info> quanzi_list0 = new ArrayList<My_Quanzi_Info>();
	private View headView;
	private RelativeLayout rel_meishuju;
	private Quanzi_List_Myinfo_Adapter adapter_info;

	private View contentView1;

	private PopupWindow popuWindow1;

	private ImageView img_right2;

	private RelativeLayout rel_dissmiss;

	private ImageView img_left;

	private TextView tv_load_more;

	private ProgressBar pb_load_progress;

	private LinearLayout lin_jubao;

	private LinearLayout lin_shouye;

	/**
	 * Last visible list position, counting the header and footer.
	 */
	private int lastItem;

	/**
	 * Set when a next-page load starts and cleared in its callbacks, so scroll events during the
	 * fetch start nothing new.
	 */
	private boolean loading;

	private View moreView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group__list);
		new TitleUtil(this).setTitle("我的圈");
		listView_quznzi = (ListView) findViewById(R.id.listView_quznzi);
		// The header takes list position 0, shifting every group row down by one.
		headView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.myinfo_head, null);
		listView_quznzi.addHeaderView(headView);
		// The footer sits at position size+1, right after the last group.
		moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView
				.findViewById(R.id.pb_load_progress);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		rel_meishuju = (RelativeLayout) findViewById(R.id.rel_meishuju);

		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		// Paging uses the list footer instead of the pull view's footer.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView_quznzi.setOnScrollListener(this);
		listView_quznzi.addFooterView(moreView);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cj.add_quanzi_Broadcastreceiver");
		// Registered with the same receiver instance that onDestroy unregisters.
		registerReceiver(refrsh, filter);
		getlist_Quanzi();

		// 位置 0 为头部视图，列表之后为底部加载视图
		listView_quznzi
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View arg1, int position, long arg3) {
						// Position 0 is the header and position size+1 is the footer; e.g. with 5
						// groups, tapping position 3 opens group index 2, while positions 0 and 6
						// are ignored, as are rows whose pinfo is null.
						if (position != 0
								&& position - 1 != quanzi_list0.size()
								&& quanzi_list0.get(position - 1).getPinfo() != null) {
							Intent intent = new Intent(MyGroup_ListActivity.this,
									Tianzi_listActivity.class);
							intent.putExtra("cat_id", quanzi_list0
									.get(position - 1).getPinfo().getId());
							intent.putExtra("iv_face", quanzi_list0
									.get(position - 1).getPinfo().getPics());
							intent.putExtra("title", quanzi_list0
									.get(position - 1).getPinfo().getName());

							intent.putExtra("content", quanzi_list0
									.get(position - 1).getPinfo().getDesc());
							// Fixed value "1" for every row opened from this list.
							intent.putExtra("is_joy", "1");
							startActivity(intent);
						}

					}
				});
	}

	PullToRefreshView mPullToRefreshView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refrsh);

	}

	private BroadcastReceiver refrsh = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			getlist_Quanzi();

		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// e.g. first visible 2 with 5 visible rows gives 6.
		lastItem = (firstVisibleItem + visibleItemCount - 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在底部加载视图（位置 0 为头部视图）时加载下一页
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastItem - 1 == quanzi_list0.size() && adapter_info != null && !loading) {
			// The flag is set here, before the thread starts, so a second idle event cannot start
			// another fetch; e.g. 5 groups put the footer at 6, and 6 - 1 equals 5.
			loading = true;
			loadMoreData();

		}

	}

	private void loadMoreData() {
		new Thread() {
			public void run() {

				getMoreDate();
			}

		}.start();

	}

	/**
	 * 获取我的圈列表第一页
	 */
	private void getlist_Quanzi() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("searchfor[uid]",Dapplication.userId);
		// Page size 5; the page parameter is fixed at 1 for this reload.
		params.addBodyParameter("num", "5");
		params.addBodyParameter("page", "1");
		util.send(HttpRequest.HttpMethod.POST,
				"http://app-server.example/td_muying/?m=appface&c=wodequanzi&a=plist",params,new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jobj;
						try {
							jobj = new JSONObject(responseInfo.result);

							// Any rcode other than 0 leaves the list and adapter unchanged.
							if (jobj.optInt("rcode") == 0) {

								JSONArray data = jobj.optJSONArray("data");
								// Replaces the list reference; getMoreDate later appends to this
								// same object before notifying the adapter.
								quanzi_list0 = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<My_Quanzi_Info>>() {
												}.getType());
								if (quanzi_list0.size() > 0) {
									// The rel_meishuju placeholder is shown only when page 1 comes
									// back empty.
									rel_meishuju.setVisibility(View.GONE);
									page = 2;
								} else {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
									rel_meishuju.setVisibility(View.VISIBLE);
								}
								// Fewer than 5 groups means no further page, so the footer stays
								// blank; exactly 5 keeps it visible.
								if (quanzi_list0.size() < 5) {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
								}else {
									tv_load_more.setVisibility(View.VISIBLE);
									pb_load_progress.setVisibility(View.VISIBLE);
								}

								// A new adapter is set on every page-1 load, including broadcast
								// and pull reloads; until the first one, adapter_info is null and
								// scroll loading is skipped.
								adapter_info = new Quanzi_List_Myinfo_Adapter(
										MyGroup_ListActivity.this, quanzi_list0);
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

	/**
	 * Next page to request; set to 2 after a non-empty page 1 and incremented after each non-empty
	 * extra page.
	 */
	int page = 2;

	private void getMoreDate() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("searchfor[uid]",Dapplication.userId);
		params.addBodyParameter("num", "5");
		params.addBodyParameter("page", String.valueOf(page));
		util.send(HttpRequest.HttpMethod.POST,
				"http://app-server.example/td_muying/?m=appface&c=wodequanzi&a=plist", params,

				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared first so the next scroll can try again even if parsing throws.
						loading = false;
						JSONObject jobj;
						try {
							jobj = new JSONObject(responseInfo.result);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");
								List<My_Quanzi_Info> new_list = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<My_Quanzi_Info>>() {
												}.getType());
								tv_load_more.setVisibility(View.VISIBLE);
								pb_load_progress.setVisibility(View.VISIBLE);
								// An empty batch shows the no-more-data text instead of advancing
								// page, so a later scroll asks for the same page again.
								if (new_list.size() > 0) {
									if (new_list != null && new_list.size() > 0) {
										Log.e("00", quanzi_list0.size()+"");
										quanzi_list0.addAll(new_list);
									}

									page++;
								} else {
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}
								adapter_info
										.notifyDataSetChanged();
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

					@Override
					public void onCancelled() {

					}
				});

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// After 500 ms, posted through the view, the header shows the update time in month-day
		// hour:minute form and page 1 is reloaded.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
				getlist_Quanzi();
			}
		}, 500);

	}
}
