/*
 * Shows the signed-in user's own consultation list in a pull-to-refresh ListView, loading pages
 * from a remote service and letting the user open or delete entries. The first page is fetched by
 * getlist_date when the view is created and again on each header pull, which replaces the shared
 * info list and installs a fresh adapter. Stopping a scroll with the footer row in view triggers
 * getMoreDate, which appends the next page and advances page. The loading flag keeps a second page
 * request from starting until the previous one answers, and every row index in the click handlers
 * is measured against info, which the adapter also reads.
 */
package com.jalvotra.motherandbaby.fragmnet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.ZixunInfoActivity;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Ask_List;
import com.jalvotra.motherandbaby.bean.T;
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

public class FragmentAsk_on extends Fragment implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener{
	/**
	 * Reads the outer info field directly, so it always reflects whatever list that field
	 * currently points to.
	 */
	private List_dateAdapter date_adapter;
	private ListView listView_quznzi;
	/**
	 * Index of the last row visible on screen, counting the footer; set by onScroll and compared
	 * with the adapter count to detect that the footer has been reached.
	 */
	private int lastItem;
	private View moreView;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	private RelativeLayout rel_meishuju;
	/**
	 * Backing data for the adapter and both click handlers; getlist_date replaces it with a new
	 * list, getMoreDate appends to it and delItem removes from it.
	 */
	List<Ask_List> info=new ArrayList<Ask_List>();
	PullToRefreshView mPullToRefreshView;
	/**
	 * Next page number to request when paging; it starts at 2 because the initial load asks for
	 * page 1.
	 */
	int page = 2;
	/**
	 * True from the moment a more-data request starts until its success or failure callback runs,
	 * so onScrollStateChanged won't start a duplicate.
	 */
	private boolean loading;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ask_on, container, false);
		return view;
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView_quznzi = (ListView) getView().findViewById(R.id.listView_quznzi);
		date_adapter = new List_dateAdapter();
		// The callback of this request uses tv_load_more, pb_load_progress and rel_meishuju, which
		// are assigned a few lines further on.
		getlist_date();
		moreView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		rel_meishuju = (RelativeLayout) getView().findViewById(R.id.rel_meishuju);
		mPullToRefreshView = (PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
		// Only the header pull is used; paging is driven by the list footer instead.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView_quznzi.setOnScrollListener(this);
		// The footer sits at index info.size(), one past the last data row; the click handlers and
		// onScrollStateChanged depend on that position.
		listView_quznzi.addFooterView(moreView);
		listView_quznzi.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Skips the footer row, whose position equals info.size().
				if (position != info.size()) {
					Intent intent = new Intent(getActivity(),ZixunInfoActivity.class);
					intent.putExtra("pcode", info.get(position).getPcode());
					startActivity(intent);
				}
			}
		});
	
		listView_quznzi.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final int positions = position;
				if (position != info.size()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("是否删除该条咨询？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delItem(info.get(positions).getPcode(), positions);
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
				// Returning true consumes the long press, so the short-click handler does not also
				// fire for it.
				return true;
			}
		});
	}
	
	
	/**
	 * 滑动列表
	 */


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with rows 5 to 9 on screen, firstVisibleItem 5 and visibleItemCount 5 give
		// lastItem 9.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount excludes the footer, so lastItem equals it exactly when the footer is the last
		// visible row; with 10 entries the footer is index 10, and stopping with it showing
		// requests the next page.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem == date_adapter.getCount() && !loading) {
			loadMoreData();
		}
	}
	
	
	private void loadMoreData() {
		// Set before the thread starts so that another scroll stop arriving before the request is
		// sent cannot start a second one.
		loading = true;
		// The thread only issues the request; HttpUtils then runs it asynchronously and reports
		// through the callback.
		new Thread(){
			public void run() {
				getMoreDate();
			};
		}.start();
	}
	
	
	/**
	 * 删除我的提交
	 */
	private void delItem(String pcode,final int positions) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.loading_dialog, null);
		// A modal loading dialog covers the screen until either callback dismisses it.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		HttpUtils util=new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("pcode", pcode);
		util.send(HttpRequest.HttpMethod.POST,
				"http://service.example/td_muying/?m=appface&c=advice&a=del", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.d("delItem", response.result);
						try {
							JSONObject jobj = new JSONObject(response.result);
							// An rcode of 0 means the server accepted the deletion; any other
							// value is reported as failure and leaves the list unchanged.
							if (jobj.optInt("rcode") == 0) {
								T.showShort(getActivity(), "操作成功");
								// Removes by the row index captured at the long press, then
								// redraws the list.
								info.remove(positions);
								date_adapter.notifyDataSetChanged();
							} else {
								T.showShort(getActivity(), "操作失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after a JSON parse error as well, so the dialog closes whatever
						// the response body was.
						dialog.dismiss();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("网络异常");
						dialog.dismiss();
					}
				});
	}
	
	
	/**
	 * 我的咨询
	 */
	private void getlist_date() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.loading_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		HttpUtils util=new HttpUtils();
		RequestParams params = new RequestParams();
		// Only page 1 is requested here; unlike getMoreDate, no num parameter is sent.
		params.addBodyParameter("uid",Dapplication.userId);
		params.addBodyParameter("page","1");
		util.send(HttpRequest.HttpMethod.POST, "http://service.example/td_muying/?m=appface&c=advice&a=mylist2", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					if (jobj.optInt("rcode") == 0) {
						JSONArray data = jobj.optJSONArray("data");
						List<Ask_List> new_list = new Gson().fromJson(data.toString(), new TypeToken<List<Ask_List>>() {}.getType());
						// The list is replaced rather than cleared, so entries appended by earlier
						// paging are dropped and the adapter's next read sees only this page.
						info = new_list;
						if (info.size() > 0) {
							// Resets paging so that after a refresh the next scroll to the footer
							// fetches page 2.
							page = 2;
							rel_meishuju.setVisibility(View.GONE);
						} else {
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
							rel_meishuju.setVisibility(View.VISIBLE);
						}
						// Fewer than 10 results, the size later pages ask for through num, hides
						// the footer text and spinner; 10 or more keeps them visible.
						if (info.size() < 10) {
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
						} else {
							tv_load_more.setVisibility(View.VISIBLE);
							pb_load_progress.setVisibility(View.VISIBLE);
						}
						// A new adapter is attached on every successful load; until the first one,
						// the list has no adapter set.
						date_adapter = new List_dateAdapter();
						listView_quznzi.setAdapter(date_adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("网络异常");
				dialog.dismiss();
			}
			
			@Override
			public void onCancelled() {
				dialog.dismiss();
			}
		});
	}

	private void getMoreDate() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",Dapplication.userId);
		// Asks for 10 entries per page, the same count the footer check in getlist_date compares
		// against.
		params.addBodyParameter("num","10");
		params.addBodyParameter("page",String.valueOf(page));
		util.send(HttpRequest.HttpMethod.POST, "http://service.example/td_muying/?m=appface&c=advice&a=mylist2", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Cleared before parsing so a later scroll can page again even if the body fails
				// to parse.
				loading = false;
				try {
					JSONObject jobj = new JSONObject(response.result);
					if (jobj.optInt("rcode") == 0) {
						JSONArray data = jobj.optJSONArray("data");
						List<Ask_List> new_list = new Gson().fromJson(data.toString(), new TypeToken<List<Ask_List>>() {}.getType());
						// The footer is shown again before the result is examined, undoing the
						// hiding done by getlist_date for a short first page.
						tv_load_more.setVisibility(View.VISIBLE);
						pb_load_progress.setVisibility(View.VISIBLE);
						if (new_list.size() > 0) {
							if (new_list != null && new_list.size() > 0) {
								Log.e("00", info.size()+"");
								info.addAll(new_list);
							}
							// Advances only when rows arrived; for example, page 2 returning 4
							// rows grows info from 10 to 14 and makes page 3, while an empty page
							// keeps page and swaps the footer text for a no-more-data message.
							page++;
						} else {
							tv_load_more.setText("没有更多数据");
							pb_load_progress.setVisibility(View.GONE);
						}
						date_adapter.notifyDataSetChanged();
						listView_quznzi.requestLayout();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				loading = false;
			}
			@Override
			public void onCancelled() {
			}
		});
	}

	
	/**
	 * 刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Waits 500 ms before finishing the header animation and reloading, so the pull indicator
		// stays visible briefly.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				// The completion label shows the current time as month-day hour:minute, and
				// getlist_date then reloads page 1 behind its loading dialog.
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
				getlist_date();
			}
		}, 500);
		
	}
	
	
	/**
	 * 适配器
	 */
	public class List_dateAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return info.size();
		}

		@Override
		public Object getItem(int position) {
			return info.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they shift when a row is removed.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) { // 重写getView方法将返回一个布局
			ViewHolder holder = null;
			// Recycles row views: a new row is inflated and its three TextViews cached in a
			// ViewHolder tag, while a reused row takes the holder from its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_ask_info, null);// 将xml转换成View
				holder = new ViewHolder();
				holder.tv_desc = (TextView) convertView .findViewById(R.id.tv_desc);
				holder.tv_ask_type = (TextView) convertView.findViewById(R.id.tv_ask_type);
				holder.tv_ask_time = (TextView) convertView.findViewById(R.id.tv_ask_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Ask_List item = (Ask_List) getItem(position); // 获取List对象
			// An empty content string leaves tv_desc untouched, so a recycled row keeps the text
			// it last showed.
			if (!item.getContent().isEmpty()) {
				holder.tv_desc.setText(item.getContent());
			}
			// Department codes 1, 2 and 3 each select one label; any other code leaves the label
			// as it was on the recycled view.
			if(item.getDoctorinfo().getDepartment().equals("1")){
				holder.tv_ask_type.setText("答疑解惑");
			}else if(item.getDoctorinfo().getDepartment().equals("2")){
				holder.tv_ask_type.setText("心理疏导");
			}else if(item.getDoctorinfo().getDepartment().equals("3")){
				holder.tv_ask_type.setText("身体咨询");
			}
			// The date is shown as year, month and day joined with hyphens, only when the year is
			// non-empty.
			if (!item.getYear().isEmpty()) {
				holder.tv_ask_time.setText(item.getYear() + "-"
						+ item.getMonth() + "-"
						+ item.getDay());
			}
			BitmapUtils utils = new BitmapUtils(getActivity());
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(getResources()
					.getDrawable(R.drawable.zhanweitu2));
			config.setLoadingDrawable(getResources().getDrawable(
					R.drawable.zhanweitu2));
			return convertView;
		}

		class ViewHolder {
			TextView tv_desc;
			TextView tv_ask_type;
			TextView tv_ask_time;
		}
	}

}
