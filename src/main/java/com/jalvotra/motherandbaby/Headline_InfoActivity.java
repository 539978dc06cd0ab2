/*
 * Searches articles for a keyword passed in the launching Intent and shows the results as a paged
 * list. The first request asks for page 1 with ten items behind a modal loading dialog and
 * replaces the shared list info. Scrolling to the last row while the list is idle requests the
 * current page number, appends the results and advances the page. The loading flag and the page
 * counter coordinate these paging requests. Pulling the header down reruns the first-page search
 * after half a second, and tapping a row opens a detail screen with that item's id.
 */
package com.jalvotra.motherandbaby;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.HeadLine;
import com.jalvotra.motherandbaby.utils.TitleUtil;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Headline_InfoActivity extends BaseActivity implements OnScrollListener, PullToRefreshView.OnHeaderRefreshListener{

	/**
	 * Rows shown by the adapter; replaced whole by a first-page load and appended to by later
	 * pages.
	 */
	private List<HeadLine> info = new ArrayList<HeadLine>();
	
	/**
	 * Recreated and set on the list after each successful first-page load, so the list has no
	 * adapter until the first response.
	 */
	private List_dateAdapter adapter;
	ListView listView_quznzi;
	
	private ProgressBar pb_load_progress;//加载圈
	/**
	 * Empty-state panel, made visible only when the first page comes back with no items.
	 */
	private RelativeLayout rel_meishuju;
	private TextView tv_load_more;//加载查看更多
	
	/**
	 * Footer layout holding tv_load_more and pb_load_progress, whose visibility and text the page
	 * responses switch.
	 */
	private View moreView;
	private String title_data;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Read once from the Intent extra "keyword" and reused by every first-page, next-page and
	 * refresh request.
	 */
	private String keyword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headline__info);
		keyword = getIntent().getStringExtra("keyword");
		new TitleUtil(this).setTitle("搜索结果");
		setView();
	}

	private void setView() {
		listView_quznzi = (ListView) findViewById(R.id.listView_woman_headline);
		listView_quznzi.setFocusable(false);

		moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
		formatter.format(curDate); 
		// Pulling the footer is turned off; further pages are fetched from scroll events instead.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView_quznzi.setOnScrollListener(this);
		rel_meishuju = (RelativeLayout) findViewById(R.id.rel_meishuju);
		adapter = new List_dateAdapter();
		// Starts the first search; the adapter built just above is replaced when the response
		// arrives.
		getlist_date(keyword);
		listView_quznzi.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(Headline_InfoActivity.this,HeadlineInfoActivity.class);
				// The click position indexes info directly, so row positions must match list
				// indexes.
				intent.putExtra("pcode", info.get(position).getId());
				startActivity(intent);
			}

		});
	}
	 /**
	  * Index of the last visible row, updated on every scroll callback and read when scrolling
	  * stops.
	  */
	 private int lastItem;
	/**
	 * True from the moment a next-page request starts until its success or failure callback clears
	 * it, so extra idle events don't send the same page twice.
	 */
	private boolean loading;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With rows 5 to 10 visible (first 5, count 6), this gives 5 + 6 - 1 = 10.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A return to the idle state asks for the next page only when the last row is visible (the
		// list has no footer) and no page is on its way.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItem == adapter.getCount() - 1 && !loading) {
			loadMoreData();
		}

	}
	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// Set before the thread starts so an idle event that arrives before the response is
		// ignored.
		loading = true;
		new Thread(){
			public void run() {
				getMoreDate(keyword);
			}
		}.start();
	}
	
	private void getlist_date(String keyword) {

		// The custom loading layout becomes the dialog window's content after show(); the dialog
		// is dismissed in every callback.
		View view = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null);
		final AlertDialog dialog = new Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(view);
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		// The first request is always page 1 with ten items; later pages use the same size.
		params.addBodyParameter("page", "1");
		params.addBodyParameter("num", "10");
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("searchfor", "article");
		util.send(HttpMethod.POST, "http://search.example/td_muying/?m=appface&c=search", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					// Any rcode other than 0 leaves the current list and indicators unchanged,
					// though the dialog is still dismissed.
					if (jobj.optInt("rcode") == 0) {
						JSONArray data = jobj.optJSONArray("data");
						List<HeadLine> new_list = new Gson().fromJson(data.toString(), new TypeToken<List<HeadLine>>() {}.getType());
						// The list is replaced, not appended, so a refresh drops every page loaded
						// before it.
						info=new_list;
						if(info.size() > 0){
							rel_meishuju.setVisibility(View.GONE);
							// After a non-empty first page the next scroll request asks for page
							// 2.
							page=2;
						}
						else{
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
							rel_meishuju.setVisibility(View.VISIBLE);
						}
						// A short page means the server has nothing more; for example 7 results
						// hide both indicators, while exactly 10 shows them.
						if(info.size() < 10){
							tv_load_more.setVisibility(View.GONE);
							pb_load_progress.setVisibility(View.GONE);
						}else{
							tv_load_more.setVisibility(View.VISIBLE);
							pb_load_progress.setVisibility(View.VISIBLE);
						}
						adapter = new List_dateAdapter();
						listView_quznzi.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the parse whether rcode matched or JSON parsing failed.
				dialog.dismiss();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.d("网络异常");
				dialog.dismiss();
			}

			@Override
			public void onCancelled() {
				dialog.dismiss();
			}
		});
	}
	/**
	 * 加载更多,返回到接口
	 */
	int page = 2;

	/**
	 * Next-page request, without a dialog; page starts at 2, is reset to 2 by a non-empty first
	 * page and grows by one after each non-empty later page.
	 */
	private void getMoreDate(String keyword) {

		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", String.valueOf(page));
		params.addBodyParameter("searchfor", "article");
		params.addBodyParameter("keyword", keyword);
		util.send(HttpMethod.POST, "http://search.example/td_muying/?m=appface&c=search", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Cleared before parsing, so even unreadable JSON lets the next idle scroll try
				// again.
				loading = false;
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					if (jobj.optInt("rcode") == 0) {
					JSONArray data = jobj.optJSONArray("data");
					List<HeadLine> new_list = new Gson().fromJson(data.toString(), new TypeToken<List<HeadLine>>() {}.getType());
					tv_load_more.setVisibility(View.VISIBLE);
					pb_load_progress.setVisibility(View.VISIBLE);
					// A non-empty page is appended and the counter advances; for example, 10 items
					// from page 2 grow info from 10 to 20 rows, and the next request asks for page
					// 3.
					if (new_list.size() > 0) {
						if (new_list != null && new_list.size() > 0) {
							info.addAll(new_list);
						}
						page ++;
					}
					else {
						// An empty page leaves page unchanged, so later scrolls ask for the same
						// page again.
						tv_load_more.setText("没有更多数据");
						pb_load_progress.setVisibility(View.GONE);
					}
					// The adapter reads the same info list that was just appended to, so a change
					// notice is enough to redraw it.
					adapter.notifyDataSetChanged();
					listView_quznzi.requestLayout();
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancelled() {}

			@Override
			public void onFailure(HttpException e, String s) {
				// A failed request clears loading so a later scroll can retry the same page.
				loading = false;
				LogUtils.d("网络异常");
			}
		});
	}
	/**
	 * Reads the outer info field on every call, so replacing that list in the first-page load is
	 * picked up without copying.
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
			// Row id is just the position; the item's own id is used only in the click handler.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for new rows; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(Headline_InfoActivity.this).inflate(R.layout.fragment_shouye_list_item1,
						null);
				holder = new ViewHolder();
				holder.lin_type1 = (LinearLayout) convertView.findViewById(R.id.lin_type1);
				holder.lin_type2 = (LinearLayout) convertView.findViewById(R.id.lin_type2);
				holder.type2_tv_comment = (TextView) convertView.findViewById(R.id.type2_tv_comment);
				holder.type1_tv_comment = (TextView) convertView.findViewById(R.id.type1_tv_comment);
				holder.type1_tv_title = (TextView) convertView.findViewById(R.id.type1_tv_title);
				holder.type2_tv_title = (TextView) convertView.findViewById(R.id.type2_tv_title);
				holder.type2_tv_mdesc = (TextView) convertView.findViewById(R.id.type2_tv_mdesc);
				holder.type1_iv_image1 = (ImageView) convertView.findViewById(R.id.type1_iv_image1);
				holder.type1_iv_image2 = (ImageView) convertView.findViewById(R.id.type1_iv_image2);
				holder.type1_iv_image3 = (ImageView) convertView.findViewById(R.id.type1_iv_image3);
				holder.type2_iv_image1 = (ImageView) convertView.findViewById(R.id.type2_iv_image1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HeadLine item = (HeadLine) getItem(position);
			// Rows pick a layout by picture count: one or two pictures use the single-image row
			// (lin_type2), three or more use the three-image row (lin_type1), and none (or no list)
			// falls through to the single-image row showing the placeholder.
			if(item.getPic_arr() != null && item.getPic_arr().size() >= 1 && item.getPic_arr().size() < 3){
				holder.lin_type1.setVisibility(View.GONE);
				holder.lin_type2.setVisibility(View.VISIBLE);
				holder.type2_tv_comment.setText(item.getCommentnum()+"人跟帖");
				holder.type2_tv_title.setText(item.getTitle());
				holder.type2_tv_mdesc.setText(item.getMdesc());
				// A new image loader is built on every bind; the placeholder shows while loading
				// and if loading fails.
				BitmapUtils bit = new BitmapUtils(Headline_InfoActivity.this);
				BitmapDisplayConfig config = new BitmapDisplayConfig();
				config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
				config.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
				// Only the first picture is shown in the single-image row, even when there are
				// two.
				bit.display(holder.type2_iv_image1, item.getPic_arr().get(0), config);	
			}else if(item.getPic_arr() != null && item.getPic_arr().size() >= 3){
				holder.lin_type1.setVisibility(View.VISIBLE);
				holder.lin_type2.setVisibility(View.GONE);
				holder.type1_tv_comment.setText(item.getCommentnum()+"人跟帖");
				holder.type1_tv_title.setText(item.getTitle());
				
				BitmapUtils bit = new BitmapUtils(Headline_InfoActivity.this);
				BitmapDisplayConfig config = new BitmapDisplayConfig();
				config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu));
				config.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu));
				// Exactly the first three pictures fill the three image slots; any beyond three
				// are not shown.
				bit.display(holder.type1_iv_image1, item.getPic_arr().get(0), config);
				bit.display(holder.type1_iv_image2, item.getPic_arr().get(1), config);
				bit.display(holder.type1_iv_image3, item.getPic_arr().get(2), config);	
			}else{
				holder.lin_type1.setVisibility(View.GONE);
				holder.lin_type2.setVisibility(View.VISIBLE);
				holder.type2_tv_comment.setText(item.getCommentnum()+"人跟帖");
				holder.type2_tv_title.setText(item.getTitle());
				holder.type2_tv_mdesc.setText(item.getMdesc());
				BitmapUtils bit = new BitmapUtils(Headline_InfoActivity.this);
				BitmapDisplayConfig config = new BitmapDisplayConfig();
				config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
				config.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
				item.getPic_arr();
				bit.display(holder.type2_iv_image1, null, config);
			}
			return convertView;
		}

		/**
		 * Holds the views of both row layouts, because a recycled row can switch between them
		 * depending on the next item's picture count.
		 */
		class ViewHolder {
			LinearLayout lin_type1;
			LinearLayout lin_type2;
			TextView type1_tv_comment;
			TextView type1_tv_title;
			TextView type2_tv_comment;
			TextView type2_tv_title;
			TextView type2_tv_mdesc;
			ImageView type1_iv_image1,type1_iv_image2,type1_iv_image3;
			ImageView type2_iv_image1;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
			// Waits 500 ms before ending the header animation and reloading.
			mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
				String str = formatter.format(curDate); 
				// Labels the header with the refresh time, formatted as month-day hour:minute.
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:"+str);
				// Reruns the first-page search with its dialog, which replaces the list and resets
				// paging to page 2.
				getlist_date(keyword);
				}
			}, 500);
	}
}
