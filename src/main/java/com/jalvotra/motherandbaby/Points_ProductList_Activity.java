/*
 * Shows a paged list of products that can be bought with points. The list is fetched by POST ten
 * rows at a time, refreshed by pulling the header and extended when the user scrolls to its footer
 * row. onResume and onHeaderRefresh reset pageNum to 1 and call getlist_date(true), which replaces
 * listdata. Scrolling until the footer is in view and letting the list go idle calls loadMoreData,
 * which advances pageNum and calls getlist_date(false) to append the next page. listdata, pageNum
 * and date_adapter are shared by the request callback, the scroll listener and the adapter.
 * Tapping a product opens its detail screen, and the title's right text opens the redemption
 * history.
 */
package com.jalvotra.motherandbaby;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Points_ProductList_bean;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.jalvotra.motherandbaby.view.ImgListView;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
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

public class Points_ProductList_Activity extends BaseActivity implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener{

	private List_dateAdapter date_adapter;
	private RelativeLayout rel_meishuju;
	private ImgListView listView_quznzi;
	private BitmapUtils bitmap;
	/**
	 * Rows the adapter reads directly; a refresh replaces them and load-more appends to them.
	 */
	List<Points_ProductList_bean> listdata;
	PullToRefreshView mPullToRefreshView;
	private View moreView;
	/**
	 * Index of the last visible row, counting the footer row, as last reported by onScroll.
	 */
	private int lastItem;
	private ProgressBar pb_load_progress;
	private TextView tv_load_more;
	
	/**
	 * Page number, starting at 1, sent as the page body field.
	 */
	int pageNum = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points__product_list);
		new TitleUtil(this).setTitle("积分商城").setRightTxt("兑换记录").setOnRightTextClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Points_ProductList_Activity.this,Points_history_Activity.class));
			}
		});
		bitmap = new BitmapUtils(Points_ProductList_Activity.this);
		listView_quznzi = (ImgListView) findViewById(R.id.listView_quznzi);
		rel_meishuju = (RelativeLayout) findViewById(R.id.rel_meishuju);
		// 底部加载更多
		moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView
				.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView
				.findViewById(R.id.pb_load_progress);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// The widget's own footer pull is turned off, because paging is driven by the list's
		// footer row instead.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView
				.setOnHeaderRefreshListener(this);
		listView_quznzi.setOnScrollListener(this);
		listView_quznzi.addFooterView(moreView);
		listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With the footer added, a position equal to listdata.size() is the footer row:
				// with 10 products, position 10 is the footer and is ignored.
				if (position != listdata.size()) {
					Intent intent = new Intent(Points_ProductList_Activity.this,
							Points_product_detailsActivity.class);
					intent.putExtra("pid", listdata.get(position).getCode());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads from the first page, including the first start right after
		// onCreate.
		pageNum = 1;
		getlist_date(true);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first 5 with 6 visible gives 10, which equals getCount() for 10 products
		// exactly when the footer at position 10 is on screen.
		lastItem = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) {
		// lastItem equals getCount() only when the footer row is visible, which means the user has
		// scrolled past the last product. date_adapter stays null until the first non-empty page
		// arrives, and until then there is nothing to page.
		if (date_adapter != null && lastItem == date_adapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadMoreData();
		}
	}
	
	private void loadMoreData() {
		// pageNum is advanced before the request so the POST asks for the next page. It steps back
		// if that page comes back empty or fails, so the same page is asked for again.
		pageNum++;
		tv_load_more.setText("加载中...");
		pb_load_progress.setVisibility(View.GONE);
		new Thread(){
			public void run() {
				getlist_date(false);
			};
		}.start();
	}

	private void getlist_date(final boolean isRefresh) {
		final HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// num 10 matches the page-size checks below, where a page of fewer than 10 rows counts as
		// the last one.
		params.addBodyParameter("page", pageNum+"");
		params.addBodyParameter("num", "10");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://shop.example/td_muying/?m=appface&c=product&a=filter", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						LogUtils.d("message---->>>"+data.result);
						try {
							JSONObject jobj = new JSONObject(data.result);
							// rcode 0 means success; any other value shows a short error toast and
							// leaves the list as it was.
							if (jobj.optInt("rcode")==0) {
								// Clearing here means that a refresh returning no rows leaves the
								// list empty instead of showing the old rows.
								if (isRefresh && listdata != null
										&& listdata.size() > 0) {
									listdata.clear();
								}
								JSONArray data2 = jobj.optJSONArray("data");
								// Gson needs a TypeToken to build a list of beans, because the
								// generic list type is erased at runtime.
								List<Points_ProductList_bean> listTemp = new Gson()
										.fromJson(
												data2.toString(),
												new TypeToken<List<Points_ProductList_bean>>() {
												}.getType());
								if (listTemp.size() > 0) {
									rel_meishuju.setVisibility(View.GONE);
									listView_quznzi.setVisibility(View.VISIBLE);
									// The first non-empty page creates the adapter and adopts
									// listTemp as listdata.
									if (date_adapter == null) {
										date_adapter = new List_dateAdapter();
										listdata = listTemp;
										listView_quznzi.setAdapter(date_adapter);
										// A first page shorter than 10 rows, say 7, is also the
										// last one, so the footer switches to the no-more-data
										// text.
										if (listTemp.size() < 10) {
											tv_load_more
											.setText("没有更多数据");
											pb_load_progress
											.setVisibility(View.GONE);
										}
									}else {
										if (listTemp.size() < 10) {
											tv_load_more
											.setText("没有更多数据");
											pb_load_progress
											.setVisibility(View.GONE);
										}
										// A refresh swaps in the new page, while load-more appends
										// it: pages of 10 and then 4 rows leave 14 rows in the
										// list.
										if (isRefresh) {
											listdata = listTemp;
											date_adapter.notifyDataSetChanged();
										} else {
											listdata.addAll(listTemp);
											date_adapter.notifyDataSetChanged();
										}
									}
								} else {
									// An empty first page means the shop has no products, so the
									// empty-state view replaces the list. An empty later page steps
									// pageNum back and marks the end in the footer.
									if (pageNum==1) {
										rel_meishuju.setVisibility(View.VISIBLE);
										listView_quznzi.setVisibility(View.GONE);
									}else {
										pageNum--;
										rel_meishuju.setVisibility(View.GONE);
										listView_quznzi.setVisibility(View.VISIBLE);
										tv_load_more.setText("没有更多数据");
										pb_load_progress.setVisibility(View.GONE);
									}
								}
								
								
							}else {
								T.showShort(getApplicationContext(), "数据异常");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						

					}

					// Network failures are dropped silently, and the footer keeps its loading
					// text; a failed load-more steps pageNum back.
					@Override
					public void onFailure(HttpException error, String msg) {
						if (!isRefresh) {
							pageNum--;
						}
					}
				});

	}
	
	/**
	 * Reads rows straight from the activity's listdata, so every change to listdata needs
	 * notifyDataSetChanged before it appears on screen.
	 */
	public class List_dateAdapter extends BaseAdapter {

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
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are recycled. A new row is inflated and its child views cached in a
			// ViewHolder tag only when no convertView is passed in.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						Points_ProductList_Activity.this).inflate(
						R.layout.activity_points_product_list_item, null);
				// 初始化viewholder
				holder = new ViewHolder();
				holder.iv_points_product_pic = (ImageView) convertView
						.findViewById(R.id.iv_points_product_pic);
				holder.tv_points_product_name = (TextView) convertView
						.findViewById(R.id.tv_points_product_name);
				holder.tv_points_product_price = (TextView) convertView
						.findViewById(R.id.tv_points_product_price);
				// 设置viewholder
				convertView.setTag(holder);
			} else {
				// 取出viewholder
				holder = (ViewHolder) convertView.getTag();
			}
			Points_ProductList_bean item = (Points_ProductList_bean) getItem(position);
			// BitmapUtils loads the picture from the bean's pic value into the image view.
			bitmap.display(holder.iv_points_product_pic, item.getPic());
			holder.tv_points_product_name.setText(item.getName());
			// Appends the points suffix to the value, so 200 shows as 200积分.
			holder.tv_points_product_price.setText(item.getPoint()+"积分");
			return convertView;
		}

		class ViewHolder {
			ImageView iv_points_product_pic;
			TextView tv_points_product_name;
			TextView tv_points_product_price;
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// The reload runs after 500 ms. The header closes with the current time formatted as MM-dd
		// HH:mm before page 1 is requested, so it closes before the data arrives.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"MM-dd HH:mm", Locale.getDefault());
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
				pageNum = 1;
				getlist_date(true);
			}
		}, 500);

	}

}
