/*
 * Shows the user's messages from a server as a paged list, with pull-down refresh and loading more
 * when scrolled to the bottom. onResume and onHeaderRefresh reset pageNum to 1 and call
 * getlist_date(true); onScrollStateChanged calls loadMoreData, which increments pageNum and calls
 * getlist_date(false). getlist_date posts uid, page and a page size of 10, then replaces or
 * appends listdata and notifies the adapter, stepping pageNum back when a load-more page brings
 * nothing. Tapping a row with state "0" also posts a read mark, and every tap opens
 * WebView_Details with the row's title and code. The inner adapter draws each message in one of
 * three layout sections chosen by its type.
 */
package com.jalvotra.motherandbaby;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Messages;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.jalvotra.motherandbaby.view.ImgListView;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Created on the first non-empty response and null until then, which is why
	 * onScrollStateChanged checks it first.
	 */
	private List_dateAdapter date_adapter;
	/**
	 * Null until the first non-empty page arrives; the adapter reads this field directly, so
	 * reassigning it on refresh changes what the list shows.
	 */
	List<Messages> listdata;
	/**
	 * Shared by every getView call to print each message's regtime.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
	
	PullToRefreshView mPullToRefreshView;// 顶部刷新	
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	/**
	 * Incremented before a load-more request and decremented when that page fails, errors or comes
	 * back empty, so the next scroll asks for the same page again.
	 */
	int pageNum=1; //请求的页码
	/**
	 * Index of the last visible row, footer included, kept up to date by onScroll.
	 */
	private int lastItem;
	private ImgListView listView_quznzi;
	private RelativeLayout rel_meishuju;
	private View moreView;
	/**
	 * True while a list request is pending, so scrolling cannot start a second load-more.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		new TitleUtil(this).setTitle("消息");
		listView_quznzi = (ImgListView) findViewById(R.id.listView_quznzi);
		rel_meishuju=(RelativeLayout) findViewById(R.id.rel_meishuju);
		// The footer is inflated once and added as the list's last row; its text is later switched
		// between "加载中..." and "没有更多数据".
		moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setFooterViewEnable(false);       //注意点，上下拉刷新的封装；这里禁用底部
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView_quznzi.setOnScrollListener(this);
		listView_quznzi.addFooterView(moreView); 
		listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The footer follows all data rows, so with 10 messages positions 0 to 9 are
				// messages and position 10 is the footer.
				if (position!=listdata.size()) { //最后一个是footerview，不处理
					// The read mark is sent without waiting; the local item is not updated, but
					// onResume reloads page 1 when the user returns from the detail screen.
					if (TextUtils.equals("0", listdata.get(position).getState())) {
						markReaded(listdata.get(position).getId());										
					}
					Intent intent=new Intent(MessageActivity.this, WebView_Details.class);
					intent.putExtra("data", listdata.get(position).getTitle());
					intent.putExtra("url", listdata.get(position).getCode());
					startActivity(intent);
				}
			}
		});		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to this screen, always starting again from page
		// 1.
		pageNum=1;
		getlist_date(true);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with rows 5 to 10 on screen, firstVisibleItem 5 plus visibleItemCount 6
		// minus 1 gives lastItem 10.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount excludes the footer, so lastItem equals it only when the footer is visible:
		// with 10 messages the footer sits at index 10.
		if (date_adapter != null && lastItem == date_adapter.getCount()&& scrollState == SCROLL_STATE_IDLE && !loading) {
			loadMoreData();
		}
	}
	private void loadMoreData() {
		// Advanced first so the request asks for the next page; getlist_date undoes this if the
		// page is not obtained.
		pageNum++;
		tv_load_more.setText("加载中...");
		pb_load_progress.setVisibility(View.GONE);
		// 加载对话框必须在主线程创建
		getlist_date(false);
	}
	/**
	 * Posts the message id; a network failure is ignored, and a reply whose rcode is not 0 only
	 * shows a toast.
	 */
	private void markReaded(String id){	
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app-server.example/td_muying/?m=appface&c=user_information&a=read", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtils.d("mark---->>>" + arg0.result);
						try {
							JSONObject jobj = new JSONObject(arg0.result);
							if (jobj.optInt("rcode") != 0) {		
								T.showShort(getApplicationContext(),"数据异常");								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});		
	}
	/**
	 * isRefresh chooses between replacing and appending rows, and whether pageNum is stepped back
	 * on failure. The dialog and loading flag are set before the request, and both callbacks clear
	 * them before any parsing.
	 */
	private void getlist_date(final boolean isRefresh){
		View view = LayoutInflater.from(MessageActivity.this).inflate(R.layout.loading_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(MessageActivity.this).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		loading = true;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);	//发送账号
		params.addBodyParameter("page", pageNum+"");	
		// Page size 10; the size < 10 checks below rely on this to detect the last page.
		params.addBodyParameter("num", "10");	
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app-server.example/td_muying/?m=appface&c=user_information&a=plist",params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loading = false;
						// A refresh always asks for page 1, so there is no increment to undo.
						if (!isRefresh) {
							pageNum--;	//这一页没拿到，下次再请求
						}
						dialog.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LogUtils.d("message---->>>" + arg0.result);
						loading = false;
						dialog.dismiss();
						   try {
							JSONObject jobj = new JSONObject(arg0.result);
							if (jobj.optInt("rcode") == 0) {								
								if (isRefresh) {
									// listdata is still null before the first page has been shown;
									// if the refresh then returns no rows, the cleared list stays
									// empty and pageNum 1 brings up the empty view.
									if (listdata!=null && listdata.size()>0) {
										listdata.clear();	
									}								
								}
								JSONArray data =jobj.optJSONArray("data");							
								List<Messages> listTemp = new Gson().fromJson(data.toString(),
										new TypeToken<List<Messages>>() {}.getType());	
								if (listTemp.size()>0) {
									rel_meishuju.setVisibility(View.GONE);
									listView_quznzi.setVisibility(View.VISIBLE);
									// First non-empty page: the adapter is created and listdata
									// bound before setAdapter, since getCount reads
									// listdata.size().
									if (date_adapter==null) {
										date_adapter=new List_dateAdapter();
										listdata=listTemp;
										listView_quznzi.setAdapter(date_adapter);
										// Fewer than 10 rows, for example 7, means no further page
										// exists, so the footer says so.
										if (listTemp.size()<10) {
											tv_load_more.setText("没有更多数据");
											pb_load_progress.setVisibility(View.GONE);
										}
									}else{
										if (listTemp.size()<10) {
											tv_load_more.setText("没有更多数据");
											pb_load_progress.setVisibility(View.GONE);
										}
										// A refresh swaps in the new list object; appending keeps
										// the existing one and grows it.
										if (isRefresh) {
											listdata=listTemp;
											date_adapter.notifyDataSetChanged();						
										}else{
											listdata.addAll(listTemp);
											date_adapter.notifyDataSetChanged();	
										}
										
									}
								} else {
									// An empty first page shows the empty-state layout in place of
									// the list.
									if (pageNum==1) {
										rel_meishuju.setVisibility(View.VISIBLE);
										listView_quznzi.setVisibility(View.GONE);
									}else{
										// The footer is switched to "没有更多数据" so the user sees the
										// end, yet the list stays visible with the rows already
										// loaded.
										pageNum--;	//没有这一页，下次还请求它
										rel_meishuju.setVisibility(View.GONE);
										listView_quznzi.setVisibility(View.VISIBLE);
										tv_load_more.setText("没有更多数据");
										pb_load_progress.setVisibility(View.GONE);
									}							
								}
							} else {
								// Server error on a load-more: undo the increment made in
								// loadMoreData.
								if (!isRefresh) {
									pageNum--;
								}
								T.showShort(getApplicationContext(),"数据异常");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a 500 ms delay the header is closed with the current time as "MM-dd HH:mm", then
		// page 1 is reloaded; the header closes before the request returns.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() { 
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());     
				Date   curDate = new Date(System.currentTimeMillis());            
				String str = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
				pageNum=1;
				getlist_date(true);
			}
		}, 500);		
	}
	
	/**
	 * Reads the outer listdata field directly, so it may only be attached once listdata is
	 * non-null.
	 */
	public class List_dateAdapter extends BaseAdapter{
		/**
		 * Holds the views of all three sections, because a recycled row may have to switch from
		 * one message type to another.
		 */
		class ViewHolder {
			LinearLayout ll_chanjian,lin_yinyang,ll_common;
			View view_circle1,view_circle2,view_circle3;
			TextView tv_title1,tv_title2,tv_title3,
					tv_content1,tv_content2,tv_content3,
					tv_time1,tv_time2,tv_time3;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, not message ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// saved in its tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.list_item_message,null);
				holder = new ViewHolder();
				holder.ll_chanjian=(LinearLayout) convertView.findViewById(R.id.ll_chanjian);
				holder.lin_yinyang=(LinearLayout) convertView.findViewById(R.id.lin_yinyang);
				holder.ll_common=(LinearLayout) convertView.findViewById(R.id.ll_common);
				holder.tv_title1=(TextView) convertView.findViewById(R.id.tv_title1);
				holder.tv_title2=(TextView) convertView.findViewById(R.id.tv_title2);
				holder.tv_title3=(TextView) convertView.findViewById(R.id.tv_title3);
				holder.tv_content1=(TextView) convertView.findViewById(R.id.tv_content1);
				holder.tv_content2=(TextView) convertView.findViewById(R.id.tv_content2);
				holder.tv_content3=(TextView) convertView.findViewById(R.id.tv_content3);
				holder.tv_time1=(TextView) convertView.findViewById(R.id.tv_time1);
				holder.tv_time2=(TextView) convertView.findViewById(R.id.tv_time2);
				holder.tv_time3=(TextView) convertView.findViewById(R.id.tv_time3);
				holder.view_circle1=convertView.findViewById(R.id.view_circle1);
				holder.view_circle2=convertView.findViewById(R.id.view_circle2);
				holder.view_circle3=convertView.findViewById(R.id.view_circle3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Messages message =(Messages) getItem(position);
			// Each type shows one section and hides the other two: "check" uses the first,
			// "suggest" the second, "common" the third; any other type matches no branch and
			// leaves the row as inflated or recycled.
			if (TextUtils.equals("check", message.getType())) {//产检
				holder.ll_chanjian.setVisibility(View.VISIBLE);
				holder.lin_yinyang.setVisibility(View.GONE);
				holder.ll_common.setVisibility(View.GONE);
				
				// State "0" shows the dot; any other state hides it, which must be set both ways
				// because rows are recycled.
				if (TextUtils.equals("0", message.getState())) {
					holder.view_circle1.setVisibility(View.VISIBLE);	
				} else {
					holder.view_circle1.setVisibility(View.GONE);	
				}
				holder.tv_title1.setText(message.getTitle());
				holder.tv_content1.setText(message.getText());
				// regtime is a string of seconds, multiplied by 1000 to get milliseconds for Date;
				// a non-numeric string makes Long.parseLong throw NumberFormatException.
				String time = sdf.format(new Date(Long.parseLong(message.getRegtime()) * 1000L));
				holder.tv_time1.setText(time);
			}else if (TextUtils.equals("suggest", message.getType())) {//食物
				holder.ll_chanjian.setVisibility(View.GONE);
				holder.lin_yinyang.setVisibility(View.VISIBLE);
				holder.ll_common.setVisibility(View.GONE);
				
				if (TextUtils.equals("0", message.getState())) {
					holder.view_circle2.setVisibility(View.VISIBLE);	
				} else {
					holder.view_circle2.setVisibility(View.GONE);	
				}
				holder.tv_title2.setText(message.getTitle());
				holder.tv_content2.setText(message.getText());
				// Same seconds-to-milliseconds conversion as in the first section.
				String time = sdf.format(new Date(Long.parseLong(message.getRegtime()) * 1000L));
				holder.tv_time2.setText(time);															
			}else if (TextUtils.equals("common", message.getType())) {//育儿
				holder.ll_chanjian.setVisibility(View.GONE);
				holder.lin_yinyang.setVisibility(View.GONE);
				holder.ll_common.setVisibility(View.VISIBLE);
				
				if (TextUtils.equals("0", message.getState())) {
					holder.view_circle3.setVisibility(View.VISIBLE);	
				} else {
					holder.view_circle3.setVisibility(View.GONE);	
				}
				holder.tv_title3.setText(message.getTitle());
				holder.tv_content3.setText(message.getText());
				// Same conversion again, for the third section.
				String time = sdf.format(new Date(Long.parseLong(message.getRegtime()) * 1000L));
				holder.tv_time3.setText(time);															
			}
			
			return convertView;
		}

	}
}
