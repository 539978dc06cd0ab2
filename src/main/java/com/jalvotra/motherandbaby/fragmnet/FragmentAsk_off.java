/*
 * Shows the signed-in user's list of consultation entries fetched from a server, with pull-down
 * refresh, paging when scrolled to the footer, tap to open an entry and long-press to delete one.
 * onViewCreated wires the views and starts the first load; getlist_date replaces the shared info
 * list with page 1 and installs a new adapter, while getMoreDate appends later pages, guarded by
 * the loading flag and counted by page. delItem removes a row locally only after the server
 * accepts the deletion. The adapter reads info directly, so each change to info is followed by
 * notifyDataSetChanged or a new adapter.
 */
package com.jalvotra.motherandbaby.fragmnet;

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

public class FragmentAsk_off extends Fragment implements AbsListView.OnScrollListener,
		PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Created early in onViewCreated so onScrollStateChanged can ask for a count before the first
	 * response; getlist_date swaps in a fresh instance on each full reload.
	 */
	private List_dateAdapter date_adapter;
	private ListView listView_quznzi;
	/**
	 * Index of the last visible row, footer included, kept up to date by onScroll.
	 */
	private int lastItem;
	/**
	 * Set by loadMoreData and cleared in getMoreDate's success and failure callbacks, so a second
	 * idle scroll cannot start an overlapping page request.
	 */
	private boolean loading;
	PullToRefreshView mPullToRefreshView;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;
	/**
	 * Footer row; because it follows every item, its list position equals info.size(), which both
	 * click handlers exclude.
	 */
	private View moreView;
	private RelativeLayout rel_meishuju;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ask_off, container,
				false);
		return view;
	}

	/**
	 * The one list behind the adapter and click handlers: getlist_date replaces the reference,
	 * getMoreDate appends and delItem removes by index.
	 */
	List<Ask_List> info = new ArrayList<Ask_List>();

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView_quznzi = (ListView) getView()
				.findViewById(R.id.listView_quznzi);
		date_adapter = new List_dateAdapter();
		// The request completes asynchronously, and its callback uses the footer views and
		// rel_meishuju assigned below, so it relies on the response arriving after this method
		// finishes.
		getlist_date();
		moreView = LayoutInflater.from(getActivity()).inflate(
				R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView
				.findViewById(R.id.pb_load_progress);

		mPullToRefreshView = (PullToRefreshView) getView().findViewById(
				R.id.main_pull_refresh_view);
		// Pulling up at the bottom is disabled; paging is driven by the scroll listener instead.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView_quznzi.setOnScrollListener(this);
		// The footer is added here, before getlist_date calls setAdapter, which older ListView
		// versions require.
		listView_quznzi.addFooterView(moreView);

		rel_meishuju = (RelativeLayout) getView().findViewById(
				R.id.rel_meishuju);
		listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Skips the footer: with 10 items, positions 0 to 9 open details and position 10
				// is the footer.
				if (position != info.size()) {

					Intent intent = new Intent(getActivity(),
							ZixunInfoActivity.class);
					// pcode identifies the entry both for the detail screen and for deletion.
					intent.putExtra("pcode", info.get(position).getPcode());
					startActivity(intent);
				}

			}
		});
		listView_quznzi
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						final int positions = position;
						if (position != info.size()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle("是否删除该条咨询？");

							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// Passes the server key and the list index, so the row
											// can be removed locally once the server confirms.
											delItem(
													info.get(positions)
															.getPcode(),
													positions);

										}
									});
							builder.setNegativeButton("取消", null);
							builder.show();

						}
						// Returning true consumes the long press, so onItemClick does not also
						// fire.
						return true;
					}
				});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 5 and 6 visible gives lastItem 10; with 10 items the adapter
		// count is 10, so the footer is on screen and the idle check loads more.
		lastItem = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when the list comes to rest on the footer row and no page request is pending.
		if (scrollState == SCROLL_STATE_IDLE && lastItem == date_adapter.getCount() && !loading) {

			loadMoreData();
		}
	}

	private void loadMoreData() {
		loading = true;
		new Thread() {
			public void run() {
				getMoreDate();
			};
		}.start();
	}

	/**
	 * Next page to request; page 1 comes from getlist_date, which resets this to 2, and each
	 * non-empty page advances it.
	 */
	int page = 2;

	/**
	 * Shows a loading dialog, posts the pcode and, when rcode is 0, removes index positions from
	 * info; the dialog is dismissed on both success and network failure.
	 */
	private void delItem(String pcode, final int positions) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();

		dialog.getWindow().setContentView(v);

		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("pcode", pcode);
		util.send(HttpRequest.HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=advice&a=del",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jobj = new JSONObject(arg0.result);
							// optInt yields 0 when rcode is absent, so such a response takes the
							// success branch.
							int rcode = jobj.optInt("rcode");
							if (rcode == 0) {
								T.showShort(getActivity(), "操作成功");
								// Removing shifts later rows down one index; the adapter refresh
								// on the next line redraws them.
								info.remove(positions);
								date_adapter.notifyDataSetChanged();
							} else {
								T.showShort(getActivity(), "操作失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.d("网络异常");
						dialog.dismiss();
					}
				});
	}

	private void getlist_date() {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();

		dialog.getWindow().setContentView(v);

		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		// The first page is requested without num; the later check treats fewer than 10 rows as
		// the last page, matching the num of 10 sent by getMoreDate.
		params.addBodyParameter("page", "1");
		util.send(HttpRequest.HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=advice&a=mylist1", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jobj = new JSONObject(arg0.result);
							int rcode = jobj.optInt("rcode");
							if (rcode == 0) {

								JSONArray data = jobj.optJSONArray("data");
								List<Ask_List> new_list = new Gson()
										.fromJson(data.toString(),
												new TypeToken<List<Ask_List>>() {
												}.getType());
								// The adapter reads the info field, so the new list is what the
								// adapter created below shows.
								info = new_list;
								// An empty result shows the rel_meishuju view and hides the footer
								// indicators; any rows reset paging to page 2.
								if (info.size() > 0) {
									page = 2;
									rel_meishuju.setVisibility(View.GONE);
								} else {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
									rel_meishuju.setVisibility(View.VISIBLE);
								}
								// Example: 7 rows hide the footer as there are no more pages; 10
								// rows show it so scrolling to it loads page 2.
								if (info.size() < 10) {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
								} else {
									tv_load_more.setVisibility(View.VISIBLE);
									pb_load_progress.setVisibility(View.VISIBLE);
								}
								// Installing a new adapter redraws the list from info and returns
								// it to the top.
								date_adapter = new List_dateAdapter();
								listView_quznzi.setAdapter(date_adapter);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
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
	 * Requests the current page of 10 and appends it; loading is cleared before parsing, so a
	 * malformed response still allows another attempt.
	 */
	private void getMoreDate() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", String.valueOf(page));
		util.send(HttpRequest.HttpMethod.POST, "http://app.example/td_muying/?m=appface&c=advice&a=mylist1", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loading = false;
						try {
							JSONObject jobj = new JSONObject(arg0.result);
							int rcode = jobj.optInt("rcode");
							if (rcode == 0) {
								JSONArray data = jobj.optJSONArray("data");
								List<Ask_List> new_list = new Gson()
										.fromJson(data.toString(),
												new TypeToken<List<Ask_List>>() {
												}.getType());
								// Indicators are shown again before the result decides whether to
								// hide the progress bar.
								tv_load_more.setVisibility(View.VISIBLE);
								pb_load_progress.setVisibility(View.VISIBLE);
								if (new_list.size() > 0) {
									if (new_list != null
											&& new_list.size() > 0) {
										Log.e("00", info.size() + "");

										info.addAll(new_list);
									}

									// Only a non-empty page advances page; an empty one changes
									// the footer text to the no-more message and leaves page
									// unchanged.
									page++;

								} else {
									tv_load_more.setText("没有更多数据");

									pb_load_progress.setVisibility(View.GONE);
								}
								// Refreshes the adapter in both branches so appended rows or the
								// new footer state appear.
								date_adapter.notifyDataSetChanged();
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

					@Override
					public void onCancelled() {
					}

				});
	}

	/**
	 * Counts and items come straight from info, so the adapter follows whichever list the field
	 * holds at the moment.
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its text views cached in a ViewHolder; recycled rows reuse
			// the cached holder from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_ask_info, null);
				holder = new ViewHolder();
				holder.tv_desc = (TextView) convertView
						.findViewById(R.id.tv_desc);
				holder.tv_ask_type = (TextView) convertView
						.findViewById(R.id.tv_ask_type);

				holder.tv_ask_time = (TextView) convertView
						.findViewById(R.id.tv_ask_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Ask_List item = (Ask_List) getItem(position);
			// Text is set only when content is non-empty; otherwise the view keeps the text it
			// already had.
			if (!item.getContent().isEmpty()) {
				holder.tv_desc.setText(item.getContent());
			}
			// Department codes 1, 2 and 3 each choose a label; any other code leaves the label
			// unchanged.
			if (item.getDoctorinfo().getDepartment().equals("1")) {
				holder.tv_ask_type.setText("答疑解惑");
			} else if (item.getDoctorinfo().getDepartment().equals("2")) {
				holder.tv_ask_type.setText("心理疏导");
			} else if (item.getDoctorinfo().getDepartment().equals("3")) {
				holder.tv_ask_type.setText("身体咨询");
			}
			// date
			if (!item.getYear().isEmpty()) {
				// Year, month and day are joined with dashes, only when the year is non-empty.
				holder.tv_ask_time.setText(item.getYear() + "-"
						+ item.getMonth() + "-" + item.getDay());

			}
			// icon
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			// 当加载失败时，显示的图片
			config.setLoadFailedDrawable(getResources().getDrawable(
					R.drawable.zhanweitu2));
			// 在加载时显示的默认图片
			config.setLoadingDrawable(getResources().getDrawable(
					R.drawable.zhanweitu2));
			return convertView;
		}

		/**
		 * Holds the three text views looked up once per inflated row.
		 */
		class ViewHolder {
			TextView tv_desc;

			TextView tv_ask_type;
			TextView tv_ask_time;
		}

	}

	/**
	 * After a 500 ms delay, marks the header as refreshed with the current time in MM-dd HH:mm
	 * form, then reloads page 1, which also resets page.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
				getlist_date();
			}
		}, 500);
	}
}
