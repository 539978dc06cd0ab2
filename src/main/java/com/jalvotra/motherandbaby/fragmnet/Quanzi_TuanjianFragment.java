/*
 * Shows a paged, pull-to-refresh list of entries fetched by POST from one remote list endpoint,
 * with a footer row that loads further pages. A full load replaces quanzi_list0 and builds a new
 * adapter. A broadcast-driven refresh clears and refills that list in place. Scrolling onto the
 * footer appends the next page, numbered by page and guarded by loading. Tapping a row opens
 * Tianzi_listActivity with that entry's fields. Each row has two swap controls that post to a
 * second endpoint; on success that post broadcasts the action the fragment itself listens for,
 * which triggers the in-place refresh.
 */
package com.jalvotra.motherandbaby.fragmnet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.Tianzi_listActivity;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Quanzi_List;
import com.jalvotra.motherandbaby.view.MultipleStatusView;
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

/**
 * Acts as its own scroll listener and pull-header listener, so paging is driven by
 * onScroll/onScrollStateChanged and reloading by onHeaderRefresh.
 */
public class Quanzi_TuanjianFragment extends Fragment implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener{
	//底部刷新更多布局
	private View moreView;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	private ProductAdapter_Tuijian adapter_info;
	/**
	 * Index of the last visible ListView row, footer included; it equals quanzi_list0.size()
	 * exactly when the footer is visible at the bottom (with 10 entries the footer sits at index
	 * 10).
	 */
	private int lastItem;
	/**
	 * Set before a page request and cleared in both its success and failure callbacks, so idle
	 * scrolls on the footer during a request do not send a second one.
	 */
	private boolean loading;
	PullToRefreshView mPullToRefreshView;	
	private ListView listView_quznzi;
	private Context mContext;
	/**
	 * Backing data of the adapter; getlist_Quanzi swaps in a new list object, while refresh and
	 * paging change this one in place.
	 */
	private List<Quanzi_List> quanzi_list0 = new ArrayList<Quanzi_List>();
	/**
	 * Next page number to request: the first load sends no page parameter and is treated as page
	 * one, so this starts at 2, is reset to 2 after each full reload and grows after each
	 * non-empty page.
	 */
	int page = 2;
	MultipleStatusView mMultipleStatusView;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout. fragment_my_quan,container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		mMultipleStatusView = (MultipleStatusView) getView().findViewById(R.id.simple2_multiple_status_view);
        // Retry from the error or empty state repeats the full first-page load.
        mMultipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	getlist_Quanzi();
            }
        });
		listView_quznzi = (ListView) getView().findViewById(R.id.listView_quznzi);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		mContext = getActivity();
		// 实例化底部布局
		moreView = inflater.inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		
		mPullToRefreshView = (PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
		// The pull view's own footer is turned off; paging comes from the ListView footer and the
		// scroll listener instead.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// 给ListView设置滚动监听事件
		listView_quznzi.setOnScrollListener(this);
		// 设置底部布局
		listView_quznzi.addFooterView(moreView);
		
		listView_quznzi.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no header views, the position equal to the list size is the footer, which
				// does nothing; every other position indexes quanzi_list0 directly.
				if (position == quanzi_list0.size()) {
					
				} else {
					Intent intent  =  new Intent(getActivity(), Tianzi_listActivity.class);
			        intent.putExtra("cat_id",quanzi_list0.get(position).getId());					
					intent.putExtra("iv_face",quanzi_list0.get(position).getPics());
					intent.putExtra("title",quanzi_list0.get(position).getName());
					intent.putExtra("content",quanzi_list0.get(position).getDesc());
					startActivity(intent);
				}
			}
		});
		//广播
		IntentFilter filter = new IntentFilter();
		// Same action string that setSelect broadcasts, so a successful row toggle reloads this
		// list.
		filter.addAction("com.cj.add_quanzi_Broadcastreceiver");
		// Registered on the host activity and unregistered in onDestroyView, so each onViewCreated
		// is paired with one unregister.
		getActivity().registerReceiver(refrsh, filter);
		
		//加载列表
		getlist_Quanzi();
	}
	
	/**
	 * Uses the in-place refresh, which leaves the status view as it is rather than showing the
	 * loading state.
	 */
	private BroadcastReceiver refrsh = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getlist_Quanzi_fresh();
		}
	};
	
	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With firstVisibleItem 3 and 8 visible rows, lastItem is 10.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在底部加载视图时加载下一页
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem == quanzi_list0.size()
				&& adapter_info != null && !loading) {
			loading = true;
			loadMoreData();
		}
	}
	private void loadMoreData() {
		// The request is issued from a new thread; all result handling is in getMoreDate's
		// callback.
		new Thread() {
			@Override
			public void run() {
				getMoreDate();
			}
		}.start();
	}
	
	/**
	 * Full reload: shows the loading state, asks for 10 entries without a page number, then sets
	 * content or empty state, footer visibility and a fresh adapter.
	 */
	private void getlist_Quanzi() {
		mMultipleStatusView.showLoading();
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("num", "10");
		params.addBodyParameter("uid", Dapplication.userId);
		util.send(HttpRequest.HttpMethod.POST,"http://api.example/td_muying/?m=appface&c=wodequanzi&a=relist",params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject jobj = new JSONObject(response.result);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");
								Gson gson = new Gson();
								// Replaces the list reference; the adapter reads the field on
								// every call, so it sees the new list.
								quanzi_list0 = gson.fromJson(data.toString(),new TypeToken<List<Quanzi_List>>() {}.getType());
								// An empty result shows the empty state and hides the footer; page
								// is only reset when something came back.
								if (quanzi_list0.size()>0) {
									page = 2;
									mMultipleStatusView.showContent();
								}else{
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
									mMultipleStatusView.showEmpty();
								}
								// 判断是否有加载更多
								if (quanzi_list0.size() < 10) {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
								} else {
									tv_load_more.setVisibility(View.VISIBLE);
									pb_load_progress.setVisibility(View.VISIBLE);
								}
								// A new adapter on each full load also returns the list to its
								// top.
								adapter_info = new ProductAdapter_Tuijian();
								listView_quznzi.setFocusable(false);
								listView_quznzi.setAdapter(adapter_info);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String message) {
						LogUtils.d("网络异常");
						mMultipleStatusView.showError();						
					}
				});
	}
	
	/**
	 * Refills the existing list in place so the current adapter only needs notifyDataSetChanged;
	 * it sends only uid, with no num or page. Failure is only logged.
	 */
	private void getlist_Quanzi_fresh() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		util.send(HttpRequest.HttpMethod.POST,"http://api.example/td_muying/?m=appface&c=wodequanzi&a=relist",params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject jobj = new JSONObject(response.result);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");
								if (quanzi_list0.size() > 0) {
									quanzi_list0.clear();
								}
								Gson gson = new Gson();
								List<Quanzi_List> new_list = gson.fromJson(data.toString(),new TypeToken<List<Quanzi_List>>() {}.getType());
								quanzi_list0.addAll(new_list);
								// The refilled list counts as page one again, so the next
								// scroll-load asks for page 2.
								page = 2;
								if (adapter_info != null) {
									adapter_info.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String message) {
						LogUtils.d("网络异常");
					}
				});
	}
	
	/**
	 * Fetches page number page with 10 entries and appends the result to quanzi_list0.
	 */
	private void getMoreDate() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", String.valueOf(page));
		util.send(HttpRequest.HttpMethod.POST,"http://api.example/td_muying/?m=appface&c=wodequanzi&a=relist",params, new RequestCallBack<String>() {
					@Override
					public void onCancelled() {
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Cleared before parsing, so a malformed reply still allows a later
						// attempt.
						loading = false;
						try {
							JSONObject jobj = new JSONObject(response.result);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");
								Gson gson = new Gson();
								List<Quanzi_List> new_list = gson.fromJson(data.toString(),new TypeToken<List<Quanzi_List>>() {}.getType());
								// Footer is shown again before the result is checked; an empty
								// page then changes its text and hides only the spinner.
								tv_load_more.setVisibility(View.VISIBLE);
								pb_load_progress.setVisibility(View.VISIBLE);
								// A non-empty page is appended and page advances (page 2 loaded
								// means page 3 next); an empty page leaves page unchanged, so the
								// next scroll onto the footer asks for the same page again.
								if (new_list.size() > 0) {
									if (new_list != null&& new_list.size() > 0) {
										Log.e("00",quanzi_list0.size() + "");
										quanzi_list0.addAll(new_list);
									}
									page = page + 1;
								} else {
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}
								adapter_info.notifyDataSetChanged();
								listView_quznzi.requestLayout();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error,String message) {
						loading = false;
					}
				});
	}
	
	/**
	 * Posts uid, pid and type to the second endpoint; with rcode 0 it broadcasts the refresh
	 * action. The getActivity check returns early when the fragment is no longer attached.
	 */
	private void setSelect(String pid, String type) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("pid", pid);
		params.addBodyParameter("type", type);
		util.send(HttpRequest.HttpMethod.POST,"http://api.example/td_muying/?m=appface&c=wodequanzi&a=pub",params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (getActivity() == null) {
							return;
						}
						try {
							LogUtils.d(response.result);
							JSONObject jobj = new JSONObject(response.result);
							if (jobj.optInt("rcode") == 0) {
								JSONObject data = jobj.optJSONObject("data");
								Intent intent = new Intent("com.cj.add_quanzi_Broadcastreceiver");
			    				getActivity().sendBroadcast(intent);
			    				System.out.println("可以发送"+jobj.toString());
							} else {
								LogUtils.d("请求错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error,
							String message) {
					}
				});
	}
	
	/**
	 * Reads the outer quanzi_list0 field on each call, so it follows both in-place changes and
	 * list replacement.
	 */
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder itemHolder;
			// Inflates and caches child views only for new rows; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_quanzi_list_item1, null);
				itemHolder = new ViewHolder();
				itemHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				itemHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				itemHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				itemHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				itemHolder.rel_add = (RelativeLayout) convertView.findViewById(R.id.rel_add);
				itemHolder.rel_add1 = (RelativeLayout) convertView.findViewById(R.id.rel_add1);
				itemHolder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}
			final Quanzi_List item = (Quanzi_List) getItem(position);
			//地址
			itemHolder.tv_address.setText(item.getAddress());
			//名称
			itemHolder.tv_name.setText(item.getName());
			//简介
			itemHolder.tv_desc.setText(item.getDesc());
			// A BitmapUtils is built per bind; the same placeholder drawable shows while loading
			// and when loading fails.
			BitmapUtils bit = new BitmapUtils(mContext);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(mContext.getResources().getDrawable(R.drawable.zhanweitu2));
			config.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.zhanweitu2));
			bit.display(itemHolder.iv_pic, item.getPics(),config);
			// Each bind resets the row to rel_add shown and rel_add1 hidden, so a toggled look is
			// lost when the row is rebound, for example after the refresh that a successful
			// setSelect triggers.
			itemHolder.rel_add.setVisibility(View.VISIBLE);
			itemHolder.rel_add1.setVisibility(View.GONE);
			// Listeners are set again on every bind so a recycled row acts on the entry now at its
			// position.
			itemHolder.rel_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Both controls send the same request with the same id and type; only which
					// control is visible differs. The swap happens at once, without waiting for
					// the reply.
					setSelect(item.getId(), item.getType());
					itemHolder.rel_add1.setVisibility(View.VISIBLE);
					itemHolder.rel_add.setVisibility(View.GONE);
				}
			});
			
			itemHolder.rel_add1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setSelect(item.getId(), item.getType());
					itemHolder.rel_add.setVisibility(View.VISIBLE);
					itemHolder.rel_add1.setVisibility(View.GONE);					
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			TextView tv_address,tv_add;
			TextView tv_name,tv_desc;
			ImageView iv_pic;
			RelativeLayout rel_add,rel_add1;
		}
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated.
        getActivity().unregisterReceiver(refrsh);
    }

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 500 ms, marks the header refresh done with a month-day hour:minute stamp, then
		// runs the full first-page reload.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");      
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
				String str = formatter.format(curDate); 
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:"+str);
				getlist_Quanzi();
			}
		}, 500);
	}
}
