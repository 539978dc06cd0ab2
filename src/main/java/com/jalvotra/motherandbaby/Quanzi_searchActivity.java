/*
 * Searches groups ("quanzi") by name against a remote list endpoint and shows the results in a
 * paged, pull-to-refresh list. A typed search, a retry, a header pull or the first load in
 * onCreate all go through getlist_Quanzi, which replaces the shared list quanzi_list0 and rebinds
 * the adapter. Scrolling onto the footer row calls getMoreDate, which appends the page held in
 * page; the loading flag stops a second request while one is in flight. Tapping an item's add
 * control posts a join request, and on success a broadcast is sent that this activity's own
 * receiver turns into a full reload through getlist_Quanzi_fresh.
 */
package com.jalvotra.motherandbaby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Quanzi_List;
import com.jalvotra.motherandbaby.view.MultipleStatusView;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
import com.jalvotra.motherandbaby.view.PullToRefreshView.OnHeaderRefreshListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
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

public class Quanzi_searchActivity extends Activity implements
		OnScrollListener, OnHeaderRefreshListener {
	private EditText et_edit;
	private TextView tv_search;
	PullToRefreshView mPullToRefreshView;
	private Context mContext;
	private ListView listView_quznzi;
	/**
	 * Adapter position of the last visible row, set on every scroll; onScrollStateChanged compares
	 * it with the list size to detect that the footer row is showing.
	 */
	private int lastItem;
	/**
	 * True from the moment a next-page request is started until its success or failure callback
	 * runs; it blocks duplicate page requests while scrolling.
	 */
	private boolean loading;
	/**
	 * Footer row holding the "load more" text and spinner; it is always the last row, at position
	 * quanzi_list0.size().
	 */
	private View moreView;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	private ProductAdapter_Tuijian adapter_info;
	/**
	 * Backing data for ProductAdapter_Tuijian. getlist_Quanzi swaps in a new list object, while
	 * the refresh and load-more paths change the existing list in place.
	 */
	private List<Quanzi_List> quanzi_list0 = new ArrayList<Quanzi_List>();
	/**
	 * Next page number to request. It starts at 2 because the search request sends no page
	 * parameter and takes the first batch, and it is reset to 2 after every full reload.
	 */
	int page = 2;
	MultipleStatusView mMultipleStatusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quanzi_search);
		et_edit = (EditText) findViewById(R.id.et_edit);
		tv_search = (TextView) findViewById(R.id.textView8);
		tv_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getlist_Quanzi();
			}
		});
		findViewById(R.id.img_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mMultipleStatusView = (MultipleStatusView) findViewById(R.id.simple2_multiple_status_view);
		mMultipleStatusView.setOnRetryClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getlist_Quanzi();
			}
		});

		listView_quznzi = (ListView) findViewById(R.id.listView_quznzi);

		LayoutInflater inflater = LayoutInflater.from(this);
		mContext = Quanzi_searchActivity.this;
		moreView = inflater.inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView
				.findViewById(R.id.pb_load_progress);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Only the header pull is used here; paging comes from the list's own footer row, so the
		// view's footer refresh is turned off.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView_quznzi.setOnScrollListener(this);
		// Added before any adapter is set, so every later adapter gets this footer row after its
		// data rows.
		listView_quznzi.addFooterView(moreView);

		listView_quznzi.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The footer row has position equal to the list size, so a tap on it is ignored
				// instead of reading past the end of the list.
				if (position != quanzi_list0.size()) {
					Intent intent = new Intent(getApplicationContext(),Tianzi_listActivity.class);
					intent.putExtra("cat_id", quanzi_list0.get(position).getId());
					intent.putExtra("iv_face", quanzi_list0.get(position).getPics());
					intent.putExtra("title", quanzi_list0.get(position).getName());
					intent.putExtra("content", quanzi_list0.get(position).getDesc());
					startActivity(intent);
				}

			}
		});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cj.add_quanzi_Broadcastreceiver");
		// Receives the broadcast that setSelect sends after a successful join; it must be
		// unregistered in onDestroy to match this call.
		registerReceiver(refrsh, intentFilter);
		getlist_Quanzi();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 10 results plus the footer, first visible row 4 and 7 rows visible gives 4 + 7
		// - 1 = 10, which equals the list size, so the footer is on screen.
		lastItem = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在底部加载视图时加载下一页
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItem == quanzi_list0.size() && !loading) {
			loading = true;
			loadMoreData();
		}
	}

	/**
	 * Starts a plain thread, but getMoreDate only queues an asynchronous HTTP request, so all
	 * result handling happens in the request callbacks.
	 */
	private void loadMoreData() {
		new Thread() {
			public void run() {

				getMoreDate();
			};
		}.start();

	}

	/**
	 * 按名称搜索圈子列表
	 */
	private void getlist_Quanzi() {
		

		// Shows the loading state until the response arrives; success then switches to content or
		// empty, and a network failure switches to the error state, whose retry button calls this
		// method again.
		mMultipleStatusView.showLoading();
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		// Asks for 10 per page; the size check below uses the same 10 to decide whether a next
		// page may exist.
		params.addBodyParameter("num", "10");
		params.addBodyParameter("uid",Dapplication.userId );
		params.addBodyParameter("searchfor[name]",et_edit.getText().toString() );
		util.send(HttpMethod.POST,
				"http://server.example/td_muying/?m=appface&c=wodequanzi&a=allplist", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jobj = new JSONObject(responseInfo.result);
							if (jobj.optInt("rcode") == 0) {				
								// Empties the old list before its reference is replaced with the
								// parsed result on the next line.
								if (quanzi_list0!=null && quanzi_list0.size() > 0) {
									quanzi_list0.clear();
								}
								JSONArray data = jobj.optJSONArray("data");
								quanzi_list0 = new Gson().fromJson(data.toString(),new TypeToken<List<Quanzi_List>>() {}.getType());
								if (quanzi_list0.size() > 0) {
									page = 2;
									mMultipleStatusView.showContent();
								}else {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
									mMultipleStatusView.showEmpty();
								}
								// Fewer than 10 results means the first page was not full, so the
								// footer's text and spinner are hidden; a full page shows them so
								// a scroll to the bottom can ask for page 2.
								if (quanzi_list0.size()<10) {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
								}else {
									tv_load_more.setVisibility(View.VISIBLE);
									pb_load_progress.setVisibility(View.VISIBLE);
								}
								// A new adapter is set on every successful search, which also
								// resets the list's rows to the new results.
								adapter_info = new ProductAdapter_Tuijian();
								listView_quznzi.setFocusable(false);
								listView_quznzi.setAdapter(adapter_info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.d("网络异常");

						
						mMultipleStatusView.showError();
					}
				});
	}

	/**
	 *刷新圈子列表
	 */
	private void getlist_Quanzi_fresh() {
		// Runs after a successful join: reloads the same search but keeps the existing list object
		// and adapter, clearing and refilling the list and then notifying the adapter. It leaves
		// the status view unchanged and only logs a network failure.
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("searchfor[name]",et_edit.getText().toString() );
		util.send(HttpMethod.POST,
				"http://server.example/td_muying/?m=appface&c=wodequanzi&a=allplist",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jobj = new JSONObject(responseInfo.result);
							if (jobj.optInt("rcode") == 0) {

								JSONArray data = jobj.optJSONArray("data");
								if (quanzi_list0.size() > 0) {
									quanzi_list0.clear();
								}
								List<Quanzi_List> new_list = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<Quanzi_List>>() {
												}.getType());
								// Refills the list in place because adapter_info is not recreated
								// here; page goes back to 2 since only the first batch is loaded
								// again.
								quanzi_list0.addAll(new_list);
								page = 2;
								adapter_info.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.d("网络异常");

					}
				});
	}

	/**
	 * Loads the next page for the current search text and appends it; page advances only when the
	 * page returned items.
	 */
	private void getMoreDate() {

		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("searchfor[name]", et_edit.getText().toString());
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", String.valueOf(page));
		util.send(HttpMethod.POST,
				"http://server.example/td_muying/?m=appface&c=wodequanzi&a=allplist",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared first in both callbacks so a later scroll to the footer can
						// start another request, including a retry after failure.
						loading = false;
						try {
							JSONObject jobj = new JSONObject(responseInfo.result);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");
								List<Quanzi_List> new_list = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<Quanzi_List>>() {
												}.getType());
								tv_load_more.setVisibility(View.VISIBLE);
								pb_load_progress.setVisibility(View.VISIBLE);

								// A non-empty page is appended and page is increased; an empty
								// page leaves page unchanged and turns the footer into a "no more
								// data" message with the spinner hidden.
								if (new_list.size() > 0) {
									if (new_list != null
											&& new_list.size() > 0) {
										Log.e("00", quanzi_list0.size() + "");
										quanzi_list0.addAll(new_list);
									}

									page++;
								} else {
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}
								adapter_info.notifyDataSetChanged();
								// Asks for a new layout pass after rows are added at the bottom of
								// the list.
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
				});
	}

	public class ProductAdapter_Tuijian extends BaseAdapter {

		@Override
		public int getCount() {
			return quanzi_list0.size();
		}

		@Override
		public Object getItem(int position) {
			return quanzi_list0.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through ViewHolder; every bind sets text, image, add-state visibility
		 * and the click listener again so a recycled row never shows another item's data or acts
		 * on it.
		 */
		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_quanzi_list_item1, null);
				holder = new ViewHolder();
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.rel_add = (RelativeLayout) convertView.findViewById(R.id.rel_add);
				holder.rel_add1 = (RelativeLayout) convertView.findViewById(R.id.rel_add1);
				holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Quanzi_List item = (Quanzi_List) getItem(position);
			holder.tv_address.setText(item.getAddress());
			holder.tv_name.setText(item.getName());
			holder.tv_desc.setText(item.getDesc());
			// Loads the item image asynchronously, showing the same placeholder drawable while
			// loading and after a failure.
			BitmapUtils bit = new BitmapUtils(mContext);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(mContext.getResources().getDrawable(R.drawable.zhanweitu2));
			config.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.zhanweitu2));
			bit.display(holder.iv_pic, item.getPics(), config);
			// An is_add value of "1" shows the rel_add1 layout and hides the add control; any
			// other value, null included, shows the add control.
			if (TextUtils.equals("1", item.getIs_add())) {

				holder.rel_add.setVisibility(View.GONE);
				holder.rel_add1.setVisibility(View.VISIBLE);
			} else {
				holder.rel_add.setVisibility(View.VISIBLE);
				holder.rel_add1.setVisibility(View.GONE);
			}
			// Sends the join request and switches the row to the rel_add1 layout at once, without
			// waiting for the server reply.
			holder.rel_add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setSelect(item.getId(), item.getType());
					holder.rel_add1.setVisibility(View.VISIBLE);
					holder.rel_add.setVisibility(View.GONE);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView iv_pic;
			TextView tv_name;
			TextView tv_desc;
			TextView tv_address;
			RelativeLayout rel_add;
			RelativeLayout rel_add1;
			TextView tv_add;
		}
	}

	/**
	 * Posts a join request for one group with its type. An rcode of 0 sends the broadcast that
	 * reloads this list; any other rcode, or a failed request, changes nothing on screen.
	 */
	private void setSelect(String pid, String type) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("pid", pid);
		params.addBodyParameter("type", type);
		util.send(HttpMethod.POST,
				"http://server.example/td_muying/?m=appface&c=wodequanzi&a=pub", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.d(responseInfo.result);
							JSONObject jobj = new JSONObject(responseInfo.result);
							if (jobj.optInt("rcode") == 0) {
								jobj.optJSONObject("data");
								Intent intent = new Intent(
										"com.cj.add_quanzi_Broadcastreceiver");
								sendBroadcast(intent);
								System.out.println("可以发送" + jobj.toString());
							} else {
								LogUtils.d("请求错误");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refrsh);
	}

	// 加入圈子后刷新列表
	private BroadcastReceiver refrsh = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getlist_Quanzi_fresh();
		}
	};

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Waits 500 ms before finishing the header refresh; the header is stamped with the current
		// time as "MM-dd HH:mm" and then a new search is run.
		mPullToRefreshView.postDelayed(new Runnable() {

			@SuppressLint("SimpleDateFormat") @Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
				getlist_Quanzi();
			}
		}, 500);

	}

}
