/*
 * Shows a paged list of circle entries fetched from the server with xUtils HTTP POSTs and parsed
 * by Gson into the shared quanzi_list0, which backs the inner adapter. onViewCreated wires up the
 * status view, the list footer, the pull-to-refresh header and a broadcast receiver, then loads
 * the first batch. Letting the list come to rest on the footer appends further pages through
 * getMoreDate, with page holding the next page number to ask for. Tapping a row's toggle posts to
 * a second endpoint through setSelect, and its success broadcasts the action this fragment listens
 * for, so the list is reloaded in place by getlist_Quanzi_fresh. Pulling down and tapping retry
 * both rerun the full initial load.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class Quanzi_AllFragment extends Fragment implements OnScrollListener, OnHeaderRefreshListener {
	
	/**
	 * getlist_Quanzi switches this between its loading, content, empty and error states, and its
	 * retry button reruns that same load.
	 */
	MultipleStatusView mMultipleStatusView;// 状态页面
	private ListView listView_quznzi;
	/**
	 * Backing list for the adapter. getlist_Quanzi replaces the reference, while refresh and
	 * load-more change it in place; the adapter reads this field on every call, so it sees
	 * whichever list is current.
	 */
	private List<Quanzi_List> quanzi_list0 = new ArrayList<Quanzi_List>();
	/**
	 * Stays null until the first successful full load, and onScrollStateChanged checks for that
	 * before it allows load-more.
	 */
	private ProductAdapter_Tuijian adapter_info;
	/**
	 * Footer added after the data rows, so its adapter position equals quanzi_list0.size(); item
	 * clicks and scroll checks use that to recognize it.
	 */
	private View moreView;// 加载更多视图
	private TextView tv_load_more;// 加载更多文本
	private ProgressBar pb_load_progress;// 进度条
	private Context mContext;// 上下文对象
	/**
	 * Adapter position of the last visible row, updated by onScroll and read when scrolling stops.
	 */
	private int lastItem;// 最后显示的条目
	/**
	 * Blocks overlapping load-more requests: set before getMoreDate runs and cleared in both of
	 * its callbacks.
	 */
	private boolean loading;// 下一页请求中
	PullToRefreshView mPullToRefreshView;
	/**
	 * Next page for load-more. It is reset to 2 after each full load or refresh because page 1 is
	 * already shown, and it only advances when a page returns items.
	 */
	int page = 2;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_quan, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		mMultipleStatusView=(MultipleStatusView)getView().findViewById(R.id.simple2_multiple_status_view);
		mMultipleStatusView.setOnRetryClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				getlist_Quanzi();
			}
		});
	
		listView_quznzi = (ListView) getView().findViewById(R.id.listView_quznzi);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		mContext = getActivity();
		
		moreView = inflater.inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		
		mPullToRefreshView= (PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
		
		// Pulling up from the bottom is turned off; paging goes through the ListView footer and
		// the scroll listener instead.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		//第十五步，为ListView添加滚动监听事件
		listView_quznzi.setOnScrollListener(this);
		//第十六步，为ListView添加Footer
		listView_quznzi.addFooterView(moreView);
		// 设置ListView条目的监听
		listView_quznzi.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳转到详情页
				if ( position != quanzi_list0.size()) {// 判断是否是最后一个Item

					// Passes the tapped entry's id, picture, name and description to the detail
					// screen as extras.
					Intent intent = new Intent(getActivity(), Tianzi_listActivity.class);
					intent.putExtra("cat_id", quanzi_list0.get(position).getId());
					intent.putExtra("iv_face", quanzi_list0.get(position).getPics());
					intent.putExtra("title",quanzi_list0.get(position).getName());
					intent.putExtra("content",quanzi_list0.get(position).getDesc());
					startActivity(intent);
				}
				
			}
		});
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cj.add_quanzi_Broadcastreceiver");
		// Registered on the host activity, so it must be matched by the unregisterReceiver in
		// onDestroyView.
		getActivity().registerReceiver(refrsh, filter);//注册接收广播
		
		getlist_Quanzi();
	}

	/**
	 * Reloads the list in place when setSelect broadcasts a change, without switching the status
	 * view to loading.
	 */
	private BroadcastReceiver refrsh = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getlist_Quanzi_fresh();

		}

	};

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Worked example: if firstVisibleItem is 3 and 8 rows are visible, lastItem is 10, which
		// with 10 entries is the footer's position.
		lastItem = firstVisibleItem + visibleItemCount - 1;// 减1是减去FooterView
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the footer as the last visible row, an adapter
		// exists and no page request is pending.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItem == quanzi_list0.size()
				&& adapter_info != null && !loading) {// 当停止滚动在底部加载视图时
			loading = true;
			loadMoreData();
			return;
		}
	}

	private void loadMoreData() {// 加载更多数据

		new Thread() {
			@Override
			public void run() {
				getMoreDate();

			}
		}.start();
	}

	

	/**
	 * Full load: shows the loading state, requests ten entries with no page parameter, then
	 * replaces both the list and the adapter.
	 */
	private void getlist_Quanzi() {
		
		mMultipleStatusView.showLoading();
		//联网请求网路数据
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("num", "10");
		params.addBodyParameter("uid", Dapplication.userId);
	
		util.send(HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=wodequanzi&a=alllist", params, new RequestCallBack<String>() {
			// 网络请求成功
			@Override
			public void onSuccess(ResponseInfo<String> response) {

				try {

					// Only rcode 0 is handled; any other code leaves the status view as it was.
					JSONObject jobj = new JSONObject(response.result);
					int rcode = jobj.optInt("rcode");
					if (rcode == 0) {
						JSONArray data = jobj.optJSONArray("data");
						// Gson builds a new list and this replaces the field's reference, which is
						// why a new adapter is created below.
						quanzi_list0 = new Gson().fromJson(data.toString(),
								new TypeToken<List<Quanzi_List>>() {
								}.getType());

						if (quanzi_list0.size() > 0) {
							// The first page is now shown, so the next load-more asks for page 2.
							page = 2;
							mMultipleStatusView.showContent();
						} else {
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
							mMultipleStatusView.showEmpty();
						}
						// A short batch means there is no next page. For example, 7 entries hide
						// the footer's text and spinner, while exactly 10 show them.
						if (quanzi_list0.size() < 10) {
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
						} else {
							tv_load_more.setVisibility(View.VISIBLE);
							pb_load_progress.setVisibility(View.VISIBLE);
						}

						// 第十八步，为ListView设置适配器
						adapter_info = new ProductAdapter_Tuijian();
						listView_quznzi.setFocusable(false);
						// A fresh adapter is set on every full load, so older adapter instances
						// are dropped.
						listView_quznzi.setAdapter(adapter_info);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.d("网络异常");
				// Error state, whose retry button calls getlist_Quanzi again.
				mMultipleStatusView.showError();
			}

		});
		
	
	}
	/**
	 * Refresh triggered by the broadcast: it sends no num parameter and refills the existing list
	 * object, so the current adapter only needs a notify call.
	 */
	private void getlist_Quanzi_fresh() {
		
		//联网请求网路数据
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("uid", Dapplication.userId);
	
		util.send(HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=wodequanzi&a=alllist", params, new RequestCallBack<String>() {
			// 网络请求成功
			@Override
			public void onSuccess(ResponseInfo<String> response) {

				try {

					JSONObject jobj = new JSONObject(response.result);
					int rcode = jobj.optInt("rcode");
					if (rcode == 0) {
						JSONArray data = jobj.optJSONArray("data");
						
						if (quanzi_list0.size() > 0) {
							// Clearing and then refilling keeps the same list instance that the
							// adapter reads.
							quanzi_list0.clear();
						}
						
						List<Quanzi_List> new_list = new Gson().fromJson(data.toString(),
								new TypeToken<List<Quanzi_List>>() {
								}.getType());

						quanzi_list0.addAll(new_list);
						page = 2;
						// The adapter is still null if no full load has succeeded yet.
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

		});
		
	
	}
	/**
	 * Appends the page numbered by page to the list.
	 */
	private void getMoreDate() {// 加载更多网络数据

		// 联网请求网路数据
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", String.valueOf(page));
	
		util.send(HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=wodequanzi&a=alllist", params, new RequestCallBack<String>() {
			// 网络请求成功
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Cleared before parsing, so a bad response still lets a later scroll try again.
				loading = false;
				try {

					JSONObject jobj = new JSONObject(response.result);
					int rcode = jobj.optInt("rcode");
					if (rcode == 0) {
						JSONArray data = jobj.optJSONArray("data");
						final List<Quanzi_List> new_list = new Gson().fromJson(data.toString(),
								new TypeToken<List<Quanzi_List>>() {
								}.getType());

						tv_load_more.setVisibility(View.VISIBLE);
						pb_load_progress.setVisibility(View.VISIBLE);
						
						// A non-empty page is appended and page advances (page 2 returning 10
						// items makes page 3). An empty page changes the footer to its
						// no-more-data text, hides the spinner and leaves page as it was.
						if(new_list.size()>0){
						if (new_list != null && new_list.size() > 0) {
							Log.e("00", quanzi_list0.size()+"");
							
							
							quanzi_list0.addAll(new_list);

							
						}
						page++;
						
						}
						else {
							tv_load_more.setText("没有更多数据");
							pb_load_progress.setVisibility(View.GONE);
						}
						// Must follow the change to quanzi_list0 so the ListView picks up the
						// appended rows.
						adapter_info.notifyDataSetChanged();
						// 要求listview重设控件大小
						listView_quznzi.requestLayout();
						

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Clearing the flag on failure lets the next idle scroll on the footer request the
				// same page again.
				loading = false;
			}

		});
		
	}

	
	/**
	 * Posts uid, pid and type to the second endpoint; on rcode 0 it broadcasts the refresh action
	 * this fragment registered for.
	 */
	private void setSelect(String pid,String type) {

		// 联网请求网路数据
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("pid",pid);
		params.addBodyParameter("type",type);
		util.send(HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=wodequanzi&a=pub", params, new RequestCallBack<String>() {
			// 网络请求成功
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The fragment may be detached by the time the response arrives, and the broadcast
				// below needs an activity.
				if (getActivity() == null) {
					return;
				}
				try {
					LogUtils.d(response.result);
					JSONObject jobj = new JSONObject(response.result);
					int rcode = jobj.optInt("rcode");
					
					if (rcode == 0) {
						
						jobj.optJSONObject("data");
						
						// This action string must match the filter registered in onViewCreated, or
						// the list will not refresh.
						Intent intent = new Intent("com.cj.add_quanzi_Broadcastreceiver");
						getActivity().sendBroadcast(intent);
						
						 System.out.println("可以发送"+jobj.toString());
						
					}
					else{
						LogUtils.d("请求错误");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {

			}

		});
	
	}


	// 第七步，编写listview适配器
	public class ProductAdapter_Tuijian extends BaseAdapter {

		/**
		 * The footer is not counted here; the ListView places it after these rows.
		 */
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
			ViewHolder holder;
			// Standard holder pattern: child views are looked up once per inflated row and reused
			// through the tag.
			if (convertView == null) {
				// Inflated with a null parent, which is why the lint warning is suppressed.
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

			// 2.为孩子们设置内容

			final Quanzi_List item = (Quanzi_List) getItem(position);
			
			holder.tv_address.setText(item.getAddress());
			holder.tv_name.setText(item.getName());
			holder.tv_desc.setText(item.getDesc());


			BitmapUtils bit = new BitmapUtils(mContext);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			// The same placeholder drawable is shown while loading and when loading fails.
			config.setLoadFailedDrawable(mContext.getResources().getDrawable(R.drawable.zhanweitu2));
			config.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.zhanweitu2));
			bit.display(holder.iv_pic, item.getPics(), config);
			// Each bind resets the toggle so rel_add is shown, so a recycled or rebound row
			// returns to that state.
			holder.rel_add.setVisibility(View.VISIBLE);
			holder.rel_add1.setVisibility(View.GONE);

			// Final copy so the click listeners below can reach the holder.
			final ViewHolder finalHolder = holder;
			
			
			// Both halves of the toggle send the same id and type to setSelect; they differ only
			// in which half they show afterwards.
			holder.rel_add.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setSelect(item.getId(),item.getType());
					finalHolder.rel_add1.setVisibility(View.VISIBLE);
					finalHolder.rel_add.setVisibility(View.GONE);
				}
			});
			
			
			holder.rel_add1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setSelect(item.getId(),item.getType());
					finalHolder.rel_add.setVisibility(View.VISIBLE);
					finalHolder.rel_add1.setVisibility(View.GONE);
				}
			});
				
			return convertView;
		}
		

		

		// 定义类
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
	
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Matches the registerReceiver in onViewCreated, so the receiver stops when the view is
    	// torn down.
    	getActivity().unregisterReceiver(refrsh);//在onDestroyView中注销广播
    	
    }

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// After 500 ms it stamps the header with the current time in MM-dd HH:mm form, then runs
		// the full reload, which shows the loading state again.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());
				String dateText = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + dateText);
				
				getlist_Quanzi();

			}
		}, 500);

	}

	
}
