/*
 * Lists prenatal check items for the current user from the server and lets the user mark each one
 * as booked. onCreate starts the first load through getlist_date and the next-check-time request
 * through setTime, then attaches a "no more data" footer and the pull-to-refresh header. setTime
 * runs again on every onResume and after each successful booking, so tv_time follows the server.
 * ProductAdapter1 reads chan_jian_list0 on every call, so replacing or appending to that list and
 * then notifying the adapter is what refreshes the rows. Ticking a row's check box flips its
 * is_book flag locally at once and posts the change through checkItem, which flips the flag back
 * if the request fails.
 */
package com.jalvotra.motherandbaby;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Chanjian_Info;
import com.jalvotra.motherandbaby.bean.T;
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
 * 孕期产检!!!
 *
 */
public class YunqiChanjianActivity extends BaseActivity implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	private ListView listView_quznzi;
	/**
	 * Shared by the loaders, which replace or extend it, the adapter, which reads it, and the item
	 * click handler, whose positions index into it.
	 */
	private List<Chanjian_Info> chan_jian_list0 = new ArrayList<Chanjian_Info>();
	private PopupWindow popuWindow1;
	/**
	 * Index of the last visible row, updated on every scroll and compared with the adapter count
	 * when scrolling stops.
	 */
	private int lastItem;
	private ProductAdapter1 adapter;
	private View moreView;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	private LinearLayout lin_shouye;
	private String checktime;
	private RelativeLayout rel_meishuju;
	PullToRefreshView mPullToRefreshView;
	/**
	 * The next page number to request; the first load asks for 30 items and resets this to 2 when
	 * it gets any.
	 */
	int page = 2;
	private TextView tv_time;
	private ImageView img_left,img_right2;
	private LinearLayout lin_jubao;
	private View contentView1, view;
	private RelativeLayout rel_dissmiss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yunqi_chanjian);
		new TitleUtil(this).setTitle("孕期产检");
		listView_quznzi = (ListView) findViewById(R.id.listView_yunqi_chanjian);
		getlist_date();
		setTime();
		moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Only the header pull is used; the footer pull of PullToRefreshView is turned off, and
		// the list footer is a plain view instead.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView_quznzi.setOnScrollListener(this);
		listView_quznzi.addFooterView(moreView);
		rel_meishuju = (RelativeLayout) findViewById(R.id.rel_meishuju);
		tv_time = (TextView) findViewById(R.id.tv_time);
		listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer view occupies the position just after the last item, so position
				// equal to the list size is the footer and is ignored; for example, with 30 items,
				// a tap at 30 opens nothing.
				if (position != chan_jian_list0.size()) {
					Intent intent = new Intent(YunqiChanjianActivity.this, Chanjian_ZhiNanActivity.class);
					intent.putExtra("show_url", chan_jian_list0.get(position).getShow_url());
					startActivity(intent);
				}

			}
		});

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Subtracts one to turn the visible count into a row index; for example first 22 with 9
		// visible gives 30.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTime();
	}

	private void setTime() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		// Posts the user id and, on rcode 0, shows the checktime field of the data object in
		// tv_time; any other code is only logged, and transport failures are ignored.
		params.addBodyParameter("uid", Dapplication.userId);
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=user&a=checktime", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.d(responseInfo.result);
							JSONObject jobj = new JSONObject(responseInfo.result);
							if (jobj.optInt("rcode") == 0) {
								JSONObject data = jobj.optJSONObject("data");
								checktime = data.optString("checktime");
								tv_time.setText(checktime);
								System.out.println("可以发送"+jobj.toString());
							} else {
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		/* 根据lastItem的值与adapter中item的数目相比较得到的结果即可判断是否滑动到底部 */
		if (adapter == null) {
			adapter = new ProductAdapter1();
		}
		// With n items the footer sits at index n, so lastItem equal to the count means the footer
		// is on screen once scrolling stops; for example 30 items, first 22 and 9 visible gives
		// 30, and the footer switches to the "no more data" text with its spinner hidden.
		if (lastItem == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			tv_load_more.setText("没有更多数据");
			pb_load_progress.setVisibility(View.GONE);

		}
	}

	/** 加载更多数据 **/
	private void loadMoreData() {
		tv_load_more.setText("没有更多数据");
		pb_load_progress.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				getMoreDate();
			};
		}.start();
	}

	/**
	 * 首次加载数据
	 */
	private void getlist_date() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		// The first request asks for 30 items and sends no page number.
		params.addBodyParameter("num", "30");
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=prenatal_examination&a=elist", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jobj = new JSONObject(responseInfo.result);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");
								// Replaces the whole list rather than appending, so a
								// pull-to-refresh discards earlier rows before the new adapter is
								// attached.
								chan_jian_list0 = new Gson().fromJson(data.toString(),
										new TypeToken<List<Chanjian_Info>>() {
										}.getType());
								if (chan_jian_list0.size() > 0) {
									rel_meishuju.setVisibility(View.GONE);
									page = 2;
								} else {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
									rel_meishuju.setVisibility(View.VISIBLE);
								}
								// A new adapter is set after every successful load, even an empty
								// one; responses whose rcode is not 0 leave the old list and
								// adapter in place.
								adapter = new ProductAdapter1();
								listView_quznzi.setAdapter(adapter);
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

	private void getMoreDate() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "10");
		// Sends the current page with 10 items per page; on a non-empty reply the items are
		// appended and page advances, for example from 2 to 3.
		params.addBodyParameter("page", String.valueOf(page));
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=prenatal_examination&a=elist", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jobj = new JSONObject(responseInfo.result);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");
								List<Chanjian_Info> new_list = new Gson().fromJson(data.toString(),
										new TypeToken<List<Chanjian_Info>>() {
										}.getType());
								tv_load_more.setVisibility(View.VISIBLE);
								pb_load_progress.setVisibility(View.VISIBLE);

								if (new_list.size() > 0) {
									if (new_list != null && new_list.size() > 0) {
										chan_jian_list0.addAll(new_list);
									}
									page++;
								} else {
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}
								adapter.notifyDataSetChanged();
								listView_quznzi.requestLayout();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancelled() {
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
					}
				});
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Waits 500 ms, stamps the header with the current month, day, hour and minute, and then
		// reloads the first page; the header is marked complete before that request returns.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
					mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
				getlist_date();
			}
		}, 500);

	}

	private void checkItem(String id, String zhou, final Chanjian_Info item) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		// Sends the item id as book and its pregnancy week as huaiyunzhou; a success refreshes the
		// next-check time shown at the top.
		params.addBodyParameter("book", id);
		params.addBodyParameter("huaiyunzhou", zhou);
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=prenatal_examination&a=book", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jobj = new JSONObject(responseInfo.result);
							if (jobj.optInt("rcode") == 0) {
								T.showShort(getApplicationContext(), "操作成功");
								setTime();
							} else {
								T.showShort(getApplicationContext(), "操作失败");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// The click handler has already flipped is_book locally by the time this
						// runs, so this flips it back and redraws the row to undo the tick.
						item.setIs_book(TextUtils.equals("0", item.getIs_book()) ? "1" : "0");
						adapter.notifyDataSetChanged();
					}
				});
	}

	public class ProductAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			return chan_jian_list0.size();
		}

		@Override
		public Object getItem(int position) {
			return chan_jian_list0.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered and caches its child views in a
			// ViewHolder tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_yunqi_chanjian,
						null);
				holder = new ViewHolder();
				holder.tv_huaiyun_num = (TextView) convertView.findViewById(R.id.tv_huaiyun_num);
				holder.tv_week_num = (TextView) convertView.findViewById(R.id.tv_week_num);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_yunjian_time = (TextView) convertView.findViewById(R.id.tv_yunjian_time);
				holder.lin_main = (LinearLayout) convertView.findViewById(R.id.lin_main);
				holder.iv_shixiao = (ImageView) convertView.findViewById(R.id.iv_shixiao);
				holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Chanjian_Info item = (Chanjian_Info) getItem(position);
			if (!item.getZhongdian().isEmpty()) {
				holder.tv_title.setText(item.getZhongdian());
			} else {
				holder.tv_title.setText("");
			}
			holder.tv_week_num.setText("怀孕第" + item.getHuaiyunzhou() + "周");
			holder.tv_huaiyun_num.setText(item.getTitle());
			holder.tv_yunjian_time.setText(item.getChecktime());
			// A valid value of "0" replaces the check box with the iv_shixiao image; otherwise the
			// box shows and is ticked only when is_book is exactly "1".
			if (item.getValid().equals("0")) {
				holder.check_box.setVisibility(View.GONE);
				holder.iv_shixiao.setVisibility(View.VISIBLE);
			} else {
				holder.check_box.setVisibility(View.VISIBLE);
				holder.iv_shixiao.setVisibility(View.GONE);
				if (TextUtils.equals("1", item.getIs_book())) {
					holder.check_box.setChecked(true);
				} else {
					holder.check_box.setChecked(false);
				}
			}
			// Tapping the row body opens the guide page at the item's show_url, the same target as
			// the list's item click handler.
			holder.lin_main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(YunqiChanjianActivity.this, Chanjian_ZhiNanActivity.class);
					intent.putExtra("show_url", item.getShow_url());
					startActivity(intent);
				}
			});
			holder.check_box.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The request starts first and the local flag is flipped at once after it, so
					// the box changes without waiting for the server; is_book values other than
					// "0" become "0".
					checkItem(item.getId(), item.getHuaiyunzhou(), item);
					if (TextUtils.equals("0", item.getIs_book())) {
						item.setIs_book("1");
					} else {
						item.setIs_book("0");
					}
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_huaiyun_num, tv_week_num, tv_title, tv_yunjian_time;
			LinearLayout lin_main;
			CheckBox check_box;
			ImageView iv_shixiao;
		}
	}
}
