/*
 * Lists the doctors of one department, fetched by POST from a paged endpoint, with pull-down
 * refresh and loading of later pages on scroll. getlist_date fetches page 1 and replaces info, and
 * getMoreDate appends later pages. ProductAdapter1 reads info directly, so each path only has to
 * set or notify the adapter. The loading flag and the footer row link scrolling to paging: when
 * the list stops with the footer in view, one more request starts. A row tap opens the login
 * screen when the user id is empty; otherwise it opens the photo MainActivity with type "2" and
 * the doctor id, then closes this list.
 */
package com.jalvotra.motherandbaby;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Doctor_List;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
import com.jalvotra.motherandbaby.view.RoundImageView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Doctor_Yisheng_listActivity extends BaseActivity implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
	private ImageView img_left, img_right2;
	private LinearLayout lin_jubao, lin_shouye;
	private View contentView1, view;
	private String title;
	private String department;
	/**
	 * Shared by both loaders and the adapter: page 1 replaces this list, and later pages are
	 * appended to it.
	 */
	List<Doctor_List> info = new ArrayList<Doctor_List>();
	private View moreView = null;
	private ListView listView_quznzi;
	private ProgressBar pb_load_progress;
	private TextView tv_load_more;
	/**
	 * Index of the last visible row, footer included, updated on every scroll event.
	 */
	private int lastItem;
	/**
	 * True from the start of a load-more until its request succeeds or fails, so idle scroll
	 * events cannot start a second request.
	 */
	private boolean loading;
	PullToRefreshView mPullToRefreshView;
	private ProductAdapter1 date_adapter;
	private PopupWindow popuWindow1;
	private RelativeLayout rel_dissmiss;
	/**
	 * Number of the next page to request; page 1 always comes from getlist_date, so paging starts
	 * at 2.
	 */
	int page = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor__yisheng_list1);
		title = getIntent().getStringExtra("title");
		new TitleUtil(this).setTitle(title);
		// Sent with every request, so the page-1 list and the later pages all come from the same
		// department.
		department = getIntent().getStringExtra("department");
		listView_quznzi = (ListView) findViewById(R.id.listView_yunqi_chanjian);
		getlist_date();
		moreView = LayoutInflater.from(this)
				.inflate(R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView
				.findViewById(R.id.pb_load_progress);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Pulling from the bottom is disabled because later pages come from the scroll listener
		// instead.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView_quznzi.setOnScrollListener(this);
		listView_quznzi.addFooterView(moreView);
		listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty user id sends the user to the login screen and keeps this list open.
				if (Dapplication.userId.length() == 0) {
					Intent loginIntent = new Intent(Doctor_Yisheng_listActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
				} else if (position != info.size()) {
				Intent intent = new Intent(Doctor_Yisheng_listActivity.this,
				com.king.photo.activity.MainActivity.class);
				intent.putExtra("type", "2");
				intent.putExtra("doctorid", info.get(position).getId());
				startActivity(intent);
				// Finishing here means back from the doctor screen skips this list.
				finish();
				}
			}
		});

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with first row 5 and 6 rows visible, lastItem is 10, which equals getCount()
		// for 10 doctors, so the footer is in view.
		lastItem = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// the footer is the last visible row once scrolling stops: fetch the next page
		if (date_adapter != null && lastItem == date_adapter.getCount() && !loading
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadMoreData();
		}
	}

	/**
	 * Starts load-more off the UI thread. Each call makes a new request; loading keeps a second
	 * one from starting while the first is still running.
	 */
	private void loadMoreData() {
		loading = true;

		new Thread() {
			@Override
			public void run() {
				getMoreDate();
			};
		}.start();
	}

	/**
	 * Fetches page 1 and replaces info instead of appending, so a pull-down refresh shows a fresh
	 * list rather than duplicates.
	 */
	private void getlist_date() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		// 添加post参数
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("page", "1");
		params.addBodyParameter("department", department);
		util.send(HttpRequest.HttpMethod.POST,
				"http://service.example/td_muying/?m=appface&c=doctor&a=plist",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject jobj = new JSONObject(
									responseInfo.result);

							// Only rcode 0 changes anything; any other code, and any network
							// failure, leaves the current list on screen.
							int rcode = jobj.optInt("rcode");
							if (rcode == 0) {
								JSONArray data = jobj.optJSONArray("data");
								List<Doctor_List> doctorList = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<Doctor_List>>() {
												}.getType());
								info = doctorList;

								if (info.size() > 0) {
									// Reset to 2 so that after a refresh, paging restarts after
									// page 1 even if page had already advanced, for example to 5.
									page = 2;
								} else {
									// An empty first page hides the footer's text and spinner,
									// leaving a blank footer row.
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
								}
								// A new adapter each time is enough, because it reads the info
								// field and so sees the replaced list.
								date_adapter = new ProductAdapter1();
								listView_quznzi.setAdapter(date_adapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onCancelled() {

					}

				});

	}

	/**
	 * Requests page number page, 10 rows at a time; it is called on the worker thread that
	 * loadMoreData starts.
	 */
	private void getMoreDate() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		// 添加post参数
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page",String.valueOf(page));
		params.addBodyParameter("department", department);
		util.send(HttpRequest.HttpMethod.POST,
				"http://service.example/td_muying/?m=appface&c=doctor&a=plist",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared before parsing, so a JSON error below still lets a later scroll
						// start another load.
						loading = false;
						try {
							JSONObject jobj = new JSONObject(
									responseInfo.result);

							int rcode = jobj.optInt("rcode");
							if (rcode == 0) {
								JSONArray data = jobj.optJSONArray("data");
								List<Doctor_List> doctorList = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<Doctor_List>>() {
												}.getType());
								// page advances only when rows came back, so after an empty page
								// the next idle scroll asks for the same page again.
								if (doctorList.size() > 0) {
									if (doctorList != null
											&& doctorList.size() > 0) {
										Log.e("00", String.valueOf(info.size()));
										info.addAll(doctorList);
									}
									page++;
								} else {
									// Marks the end of the data in the footer text and hides the
									// spinner.
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}
								// Notifying the existing adapter shows the appended rows without
								// losing the scroll position.
								date_adapter.notifyDataSetChanged();
								listView_quznzi.requestLayout();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure clears the flag without advancing page, so the next idle
						// scroll on the footer retries the same page.
						loading = false;
					}

					@Override
					public void onCancelled() {

					}

				});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 500 ms the header is stamped with the current time in the MM-dd HH:mm pattern and
		// marked done. Only then does the page-1 reload start, so the header closes before the
		// reload's response arrives.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());
				// 获取当前时间
				String dateText = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + dateText);
				getlist_date();
			}
		}, 500);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_group, menu);
		return true;
	}

	/**
	 * Counts only the doctors; the ListView adds the footer row itself, one index after the last
	 * doctor.
	 */
	public class ProductAdapter1 extends BaseAdapter {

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
			// The row position doubles as the id, so ids are not tied to doctors.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in; its child views are kept
			// in a ViewHolder on the tag and reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.list_item_doctor, null);
				holder = new ViewHolder();
				holder.tv_doc_content = (TextView) convertView
						.findViewById(R.id.tv_doc_content);
				holder.tv_doc_name = (TextView) convertView
						.findViewById(R.id.tv_doc_name);
				holder.lin_main = (LinearLayout) convertView
						.findViewById(R.id.lin_main);
				holder.iv_doc_face = (RoundImageView) convertView
						.findViewById(R.id.iv_doc_face);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Doctor_List item = (Doctor_List) getItem(position);

			// Empty name or profile text clears the field, so a recycled row keeps no text from the
			// doctor it showed before.
			if (!item.getUsername().isEmpty()) {
				holder.tv_doc_name.setText(item.getUsername());
			} else {
				holder.tv_doc_name.setText("");
			}
			if (!item.getProfile().isEmpty()) {
				holder.tv_doc_content.setText(item.getProfile());
			} else {
				holder.tv_doc_content.setText("");
			}
			// The same placeholder is shown while the image loads and if it fails.
			BitmapDisplayConfig config = new BitmapDisplayConfig(); // 显示配置
			// 加载出错时显示的图片
			config.setLoadFailedDrawable(getResources().getDrawable(
					R.drawable.zhanweitu2));
			// 正在加载时显示的图片
			config.setLoadingDrawable(getResources().getDrawable(
					R.drawable.zhanweitu2));
			// A new BitmapUtils is created for each bound row.
			BitmapUtils bit = new BitmapUtils(Doctor_Yisheng_listActivity.this);
			// A row with no photo address starts no image load and shows the placeholder, as a new
			// row does.
			if (!TextUtils.isEmpty(item.getFace())) {

				bit.display(holder.iv_doc_face, item.getFace(), config);

			} else {
				holder.iv_doc_face.setImageResource(R.drawable.zhanweitu2);
			}
			// The listener is set again on every bind, so position always refers to the row now
			// shown; the doctor id is read from info at tap time.
			holder.lin_main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Dapplication.userId.length() == 0) {
						Intent loginIntent = new Intent(
								Doctor_Yisheng_listActivity.this,
								LoginActivity.class);
						startActivity(loginIntent);
					} else {
						Intent intent = new Intent(Doctor_Yisheng_listActivity.this,
								com.king.photo.activity.MainActivity.class);
						intent.putExtra("type", "2");
						intent.putExtra("doctorid", info.get(position).getId());
						startActivity(intent);
						finish();
					}
				}
			});

			return convertView;
		}

		/**
		 * Caches the four child views of one row so they are looked up only once per inflated
		 * view.
		 */
		class ViewHolder {
			RoundImageView iv_doc_face;
			TextView tv_doc_content, tv_doc_name;
			LinearLayout lin_main;
		}
	}
}
