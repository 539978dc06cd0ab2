/*
 * Shows the current user's groups in a list, fetched page by page from a POST endpoint keyed by
 * the user id. getlist_Quanzi loads the first page, replaces quanzi_list0 and installs a fresh
 * adapter, while getMoreDate appends the next page when scrolling stops. Pull-to-refresh, the
 * retry button and a broadcast receiver all lead back to getlist_Quanzi. Each row's button calls
 * setSelect, which on success sends the same broadcast the receiver listens for, so the list
 * reloads. All requests touch views found in onViewCreated, so they can only run after it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.Tianzi_listActivity;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.My_Quanzi_Info;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanZi_MineFragment extends Fragment implements
		AbsListView.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener 
		{
	
	/**
	 * Switches the screen between loading, content, empty and error states depending on the
	 * outcome of the first-page request.
	 */
	MultipleStatusView mMultipleStatusView;
	private Context mContext;
	private ListView listView_quznzi;
	/**
	 * Footer layout inflated in onViewCreated; both list requests and loadMoreData toggle its text
	 * and progress bar.
	 */
	private View  moreView;	
	private 	ProgressBar pb_load_progress;
	private TextView tv_load_more;
	  private ProductAdapter1 adapter_info;
	  /**
	   * Backing data for ProductAdapter1 and the item click handler, both of which index it by
	   * list position; getlist_Quanzi replaces it and getMoreDate appends to it.
	   */
	  private List<My_Quanzi_Info> quanzi_list0 = new ArrayList<My_Quanzi_Info>();
	  private View  contentView1;
	  private PopupWindow popuWindow1;
//	刷新加载更多
	PullToRefreshView mPullToRefreshView;
	/**
	 * Next page number to request. It starts at 2 because the first request sends no page
	 * parameter. It is reset to 2 after each non-empty reload and incremented after each non-empty
	 * next page; for example, after a reload the next request sends page=2, and if that returns
	 * rows page becomes 3.
	 */
	int page=2;
	/**
	 * Index of the last visible row, computed in onScroll; with first visible row 5 and 4 rows
	 * visible it is 5 + 4 - 1 = 8.
	 */
	private int lastItem;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_quan, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		 // The adapter uses mContext for inflating rows and loading images, so it must be set
		 // before any adapter is attached.
		 mContext = getActivity();
		 mMultipleStatusView = (MultipleStatusView) getView().findViewById(R.id.simple2_multiple_status_view);
		 // Retry repeats the full first-page load rather than the next-page load.
		 mMultipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getlist_Quanzi();
				}});
		 listView_quznzi = (ListView) getView().findViewById(R.id.listView_quznzi);
			moreView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_more, null);
			tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
			pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
//			刷新加载更多
			mPullToRefreshView = (PullToRefreshView)  getView().findViewById(R.id.main_pull_refresh_view);
		    // Only the header pull is used; paging is driven by the list's scroll state instead of
		    // the pull view's footer.
		    mPullToRefreshView.setFooterViewEnable(false);
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			listView_quznzi.setOnScrollListener(this);
			
			listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position,
						long id) {
					Intent intent = new Intent(getActivity(),Tianzi_listActivity.class);
					// The clicked position indexes quanzi_list0 directly; the extras are taken
					// from that row's pinfo, and is_joy is always sent as "1".
					intent.putExtra("cat_id", quanzi_list0.get(position).getPinfo().getId());
					intent.putExtra("iv_face", quanzi_list0.get(position).getPinfo().getPics());
					intent.putExtra("title", quanzi_list0.get(position).getPinfo().getName());
					intent.putExtra("content", quanzi_list0.get(position).getPinfo().getDesc());
					intent.putExtra("is_joy", "1");  
					startActivity(intent);
				}
			});
			//注册广播接收者
			IntentFilter filter = new IntentFilter();
			// This action matches the one setSelect broadcasts, so a successful request there
			// triggers a reload here.
			filter.addAction("com.cj.add_quanzi_Broadcastreceiver");
			// Registered when the view is created and unregistered in onDestroyView, so the
			// receiver lives exactly as long as the view.
			getActivity().registerReceiver(refrsh, filter);
		    getlist_Quanzi();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount - 1;
		
	}
	 private BroadcastReceiver refrsh = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				getlist_Quanzi();
				
			}
		};
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			getActivity().unregisterReceiver(refrsh);
		}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Every transition to idle asks for the next page, whatever rows are visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			    loadMoreData();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Shows the loading state, then requests up to 10 rows with no page parameter. If rcode is not
	 * 0, or the JSON fails to parse, nothing further changes and the loading state stays on
	 * screen.
	 */
	private void getlist_Quanzi() {
		mMultipleStatusView.showLoading();
		HttpUtils util = new HttpUtils();
		RequestParams params  = new RequestParams();
		// The user id is read from a static field on the application class at request time.
		params.addBodyParameter("searchfor[uid]",Dapplication.userId);
		params.addBodyParameter("num", "10");
		util.send(HttpRequest.HttpMethod.POST, "http://api.babyapp.example/td_muying/?m=appface&c=wodequanzi&a=plist", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					if (jobj.optInt("rcode")==0) {
						JSONArray data = jobj.optJSONArray("data");
						quanzi_list0 = new Gson().fromJson(data.toString(), new TypeToken<List<My_Quanzi_Info>>(){}.getType());
						if (quanzi_list0.size()>0) {
							page = 2;
							mMultipleStatusView.showContent();
						}else{
//							没数据显示
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
							mMultipleStatusView.showEmpty();
						}
						// Fewer than 10 rows (the requested num) means there is no further page,
						// so the footer is hidden; 10 or more rows keep it visible.
						if (quanzi_list0.size()<10) {
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
						}else{
							tv_load_more.setVisibility(View.VISIBLE);
							pb_load_progress.setVisibility(View.VISIBLE);
						}
						// A new adapter is created after each reload; it reads quanzi_list0
						// through the enclosing fragment, so it always sees the list that was just
						// assigned.
						adapter_info = new ProductAdapter1();
						listView_quznzi.setFocusable(false);
						listView_quznzi.setAdapter(adapter_info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("网络异常");
				mMultipleStatusView.showError();
			}
		});
	}
	/**
	 * 请求下一页数据
	 */
	private void getMoreDate() {
			// Same endpoint and parameters as the first-page load, plus the current page value; on
			// rcode 0 the rows are appended rather than replacing the list.
			HttpUtils util = new HttpUtils();
			RequestParams params  = new RequestParams();
			params.addBodyParameter("searchfor[uid]",Dapplication.userId);
			params.addBodyParameter("num", "10");
			params.addBodyParameter("page", String.valueOf(page));
			util.send(HttpRequest.HttpMethod.POST, "http://api.babyapp.example/td_muying/?m=appface&c=wodequanzi&a=plist", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jobj = new JSONObject(responseInfo.result);
						if (jobj.optInt("rcode")==0) {
							JSONArray data = jobj.optJSONArray("data");
							List<My_Quanzi_Info>new_list = new Gson().fromJson(data.toString(), new TypeToken<List<My_Quanzi_Info>>(){}.getType());
							// The footer is made visible before the result is checked. An empty
							// page then switches the text to the no-more-data message, hides the
							// spinner and leaves page unchanged, so the next idle scroll asks for
							// the same page again.
							tv_load_more.setVisibility(View.VISIBLE);
							pb_load_progress.setVisibility(View.VISIBLE);
							if (new_list.size()>0) {
								if (new_list!=null) {
									if (new_list.size()>0) {
										quanzi_list0.addAll(new_list);
									}
								}
								page++;
							}else{
								tv_load_more.setText("没有更多数据");
								pb_load_progress.setVisibility(View.GONE);
							}
							// adapter_info is created only by getlist_Quanzi, so this step assumes
							// a first-page response with rcode 0 has already arrived.
							adapter_info.notifyDataSetChanged();
							listView_quznzi.requestLayout();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
	}

	/**
	 * 分页加载
	 */
	private void loadMoreData() {
		// The footer shows the no-more-data message and hides the spinner before the request
		// starts; getMoreDate's success handler later makes both visible again.
		tv_load_more.setText("没有更多数据");
		pb_load_progress.setVisibility(View.GONE);
		// getMoreDate is started on a new plain Thread rather than called directly.
		new Thread() {
			@Override
			public void run() {
				getMoreDate();
			}
		}.start();
	}


	//	刷新加载更多
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a 500 ms delay the header is closed with a label of "最近更新:" followed by the
		// current month-day and hour:minute, and then the first page is reloaded. The header
		// therefore closes before the reload's response arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				 SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("MM-dd HH:mm",Locale.getDefault());     
			     Date curDate   =   new   Date(System.currentTimeMillis());//获取当前时间     
			     String   str   =   formatter.format(curDate);  
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:"+str);
				getlist_Quanzi();
			}
		}, 500);
	}
	
	
	/**
	 * Binds each My_Quanzi_Info in quanzi_list0 to a row and wires the row's button to setSelect.
	 */
	public class ProductAdapter1 extends BaseAdapter {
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

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled: a new layout is inflated only when convertView is null, and
			// its child views are cached in a ViewHolder stored as the view's tag.
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fragment_quanzi_list_item1, null);
				holder = new ViewHolder();
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_desc = (TextView) convertView
						.findViewById(R.id.tv_desc);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
			    holder.rel_add = (RelativeLayout) convertView.findViewById(R.id.rel_add);
			    holder.rel_add1 = (RelativeLayout) convertView.findViewById(R.id.rel_add1);
			    holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

		final	My_Quanzi_Info item = (My_Quanzi_Info) getItem(position);
			// Rows whose pinfo is null skip all binding, so they keep whatever a recycled view
			// last showed or the layout's defaults.
			if (item.getPinfo() != null) {
				holder.tv_address.setText(item.getPinfo().getAddress());

				holder.tv_name.setText(item.getPinfo().getName());
				holder.tv_desc.setText(item.getPinfo().getDesc());
				// A new BitmapUtils is created for each bind, and the same placeholder drawable is
				// shown while loading and on failure.
				BitmapUtils bit = new BitmapUtils(mContext);
				BitmapDisplayConfig config = new BitmapDisplayConfig();
				config.setLoadFailedDrawable(mContext.getResources().getDrawable(R.drawable.zhanweitu2));
				config.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.zhanweitu2));
				bit.display(holder.iv_pic, item.getPinfo().getPics(),config);
				// Only rel_add is shown, labelled "退出"; clicking it sends this row's pid and type
				// to setSelect.
				holder.rel_add1.setVisibility(View.GONE);
				holder.rel_add.setVisibility(View.VISIBLE);
				holder.tv_add.setText("退出");
				holder.rel_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSelect(item.getPid(),item.getType());
					}
				});
			}
			return convertView;
		}
		/**
		 * Caches a row's child views so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			ImageView iv_pic;
			TextView  tv_name;
			TextView  tv_desc;
			TextView  tv_address;
			RelativeLayout rel_add;
			RelativeLayout rel_add1;
			TextView  tv_add;
		}
	}
	/**
	 * 提交加入或退出圈子的请求，成功后广播刷新列表
	 */
	private void setSelect(String pid, String type) {
		// Posts uid, pid and type to the pub endpoint. On rcode 0 it broadcasts the refresh
		// action, which the fragment's receiver turns into a getlist_Quanzi reload; other codes
		// are only logged, and network failures are ignored.
		HttpUtils util = new HttpUtils();
		RequestParams params  = new RequestParams();
		params.addBodyParameter("uid",Dapplication.userId);
		params.addBodyParameter("pid", pid);
		params.addBodyParameter("type", type);
		util.send(HttpRequest.HttpMethod.POST, "http://api.babyapp.example/td_muying/?m=appface&c=wodequanzi&a=pub", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					LogUtils.d(responseInfo.result);
					JSONObject jobj = new JSONObject(responseInfo.result);
					if (jobj.optInt("rcode")==0) {
						jobj.optJSONObject("data");
						// The broadcast itself carries no extras; the receiver only needs the
						// action to trigger a full reload.
						Intent intent = new Intent("com.cj.add_quanzi_Broadcastreceiver");
						getActivity().sendBroadcast(intent);
						System.out.println("可以发送"+jobj.toString());
					}else{
					    LogUtils.d("请求错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}
