/*
 * Shows a paged list of doctors fetched by POST from a server, ten per request, in a
 * pull-to-refresh ListView with a load-more footer row. onViewCreated requests page 1 and wires
 * the scroll, refresh and click listeners. The page-1 response replaces info and installs a new
 * adapter, while later pages are appended to info and advance page. onScroll records lastItem, and
 * onScrollStateChanged compares it with the adapter count to start the next request, guarded by
 * loading. With a non-empty Dapplication.userId, tapping a row opens a dialog whose three choices
 * start the picture, video or voice screen with that doctor's id; otherwise taps open the login
 * screen.
 */
package com.jalvotra.motherandbaby.fragmnet;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.jalvotra.motherandbaby.LoginActivity;
import com.jalvotra.motherandbaby.R;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Doctor_List;
import com.jalvotra.motherandbaby.view.PullToRefreshView;
import com.jalvotra.motherandbaby.view.RoundImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.photo.activity.MainActivity_picture;
import com.king.photo.activity.MainActivity_video;
import com.king.photo.activity.MainActivity_voice;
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

public class Zixun_list_DieticianListFragment extends Fragment implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Backing list read directly by ProductAdapter1; getlist_date swaps in a new list, getMoreDate
	 * appends to the current one.
	 */
	List<Doctor_List> info = new ArrayList<Doctor_List>();
	private ListView listView_quznzi;
	private TextView tv_load_more;

	private View moreView;

	/**
	 * Position of the last visible row, footer included, written by onScroll.
	 */
	private int lastItem;
	/**
	 * Set by loadMoreData and cleared in getMoreDate's success or failure callback, so only one
	 * load-more request runs at a time.
	 */
	private boolean loading;

	private ProgressBar pb_load_progress;

	private ProductAdapter1 date_adapter;
	PullToRefreshView mPullToRefreshView;

	/**
	 * Next page to request. It starts at 2 because getlist_date always fetches page 1, is reset to
	 * 2 after a non-empty first page, and grows by one per non-empty later page: page 2 returning
	 * rows makes it 3.
	 */
	int page = 2;
	private String department;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_doctor__yisheng_list1, container, false);
		Bundle args = getArguments(); // 获取通过getArguments()传递过来的参数
		// Without arguments the department is the empty string.
		department = args != null ? args.getString("department") : "";
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		listView_quznzi = (ListView) getView().findViewById( R.id.listView_yunqi_chanjian);

		// Page 1 is requested here; its callback uses tv_load_more and pb_load_progress, which are
		// assigned just below.
		getlist_date();

		moreView = LayoutInflater.from(getActivity()).inflate(
				R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView
				.findViewById(R.id.pb_load_progress);

		
		mPullToRefreshView = (PullToRefreshView) getView().findViewById(
				R.id.main_pull_refresh_view);
		// Pulling up is disabled; further pages come only from the footer row and the scroll
		// listener.
		mPullToRefreshView.setFooterViewEnable(false);

		mPullToRefreshView.setOnHeaderRefreshListener(this);

		listView_quznzi.setOnScrollListener(this);
		// The footer sits after every info row, so its position always equals info.size().
		listView_quznzi.addFooterView(moreView);
		listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty userId is treated as not logged in.
				if (Dapplication.userId.length() == 0) {
					Intent loginIntent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(loginIntent);
				}
				else{
					// The footer row's position; taps on doctor rows are handled by the lin_main
					// listener that ProductAdapter1 sets, not here.
					if (position == info.size()) {
						
						return;
					}
					
				}
				
			}
		});

	}

	

	/**
	 * Counts and items are read live from the outer info field, so notifyDataSetChanged after
	 * info.addAll shows the appended rows.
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up only when a row is first inflated; recycled rows take them
			// from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate( R.layout.list_item_doctor, null);
				holder = new ViewHolder();
				holder.tv_doc_content = (TextView) convertView.findViewById(R.id.tv_doc_content);
				holder.tv_doc_name = (TextView) convertView.findViewById(R.id.tv_doc_name);
				holder.lin_main = (LinearLayout) convertView.findViewById(R.id.lin_main);
				
				holder.iv_doc_face = (RoundImageView) convertView
						.findViewById(R.id.iv_doc_face);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			Doctor_List item = (Doctor_List) getItem(position);
			// Empty fields clear the text, so a recycled row keeps no text from an earlier doctor.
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

			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(getResources().getDrawable(
					R.drawable.zhanweitu2));
			config.setLoadingDrawable(getResources().getDrawable(
					R.drawable.zhanweitu2));
			// A new BitmapUtils is created for each bind, and the face image is loaded only when
			// its URL is non-empty. Otherwise the row shows the placeholder, as a new row does.
			BitmapUtils bit = new BitmapUtils(getActivity());

			if (!TextUtils.isEmpty(item.getFace())) {

				bit.display(holder.iv_doc_face,
						item.getFace(), config);
			} else {
				holder.iv_doc_face.setImageResource(R.drawable.zhanweitu2);
			}

			// The listener is replaced on every bind and captures the current position, so a
			// recycled row opens the dialog for the doctor it now shows.
			holder.lin_main.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (Dapplication.userId.length() == 0) {
						Intent loginIntent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(loginIntent);
					}
					else{
						showDialog(position);
				}
			}
			});
			return convertView;
		}
		
		
		
		

		class ViewHolder {
			TextView tv_doc_name,tv_doc_content;
			RoundImageView iv_doc_face;
			LinearLayout lin_main;
		}
	}

	/**
	 * The flag is set on the calling thread before the request thread starts, so the next idle
	 * scroll already sees a load in progress.
	 */
	private void loadMoreData() {
		loading = true;
		new Thread() {
			public void run() {
				getMoreDate();

			};
		}.start();

	}

	/**
	 * Loads page 1 and replaces the whole list. The department is sent as the fixed value "4"
	 * (营养师), here as in getMoreDate.
	 */
	private void getlist_date() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("page", "1");
		params.addBodyParameter("num", "10");
		params.addBodyParameter("department", "4");
		util.send(HttpRequest.HttpMethod.POST,
				"http://app-server.example/td_muying/?m=appface&c=doctor&a=plist",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jobj;
						try {
							jobj = new JSONObject(responseInfo.result);
							// Only rcode 0 is acted on; other codes leave the list and adapter
							// unchanged.
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj
										.optJSONArray("data");
								List<Doctor_List> new_list = new Gson()
										.fromJson(data.toString(),
												new TypeToken<List<Doctor_List>>() {
												}.getType());
								// All earlier rows are dropped, so after a pull-to-refresh the
								// list holds only page 1 again.
								info = new_list;
								if (info.size() > 0) {
									page = 2;
								} else {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
								}
								// Fewer than ten rows means no further page, so the footer text
								// and spinner are hidden; an empty result meets both checks. Seven
								// rows, for example, set page to 2 and hide the footer.
								if (info.size() < 10) {
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
								}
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

	private void getMoreDate() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", String.valueOf(page));
		params.addBodyParameter("department", "4");
		util.send(HttpRequest.HttpMethod.POST,
				"http://app-server.example/td_muying/?m=appface&c=doctor&a=plist",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Cleared before parsing, so a bad response or a nonzero rcode still lets
						// a later scroll try again.
						loading = false;
						JSONObject jobj;
						try {
							jobj = new JSONObject(responseInfo.result);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj
										.optJSONArray("data");
								List<Doctor_List> new_list = new Gson()
										.fromJson(data.toString(),
												new TypeToken<List<Doctor_List>>() {
												}.getType());
								// An empty page leaves page unchanged and puts a no-more-data
								// message in the footer; an idle scroll at the footer asks for the
								// same page again.
								if (new_list.size() > 0) {
									if (new_list != null
											&& new_list.size() > 0) {
										Log.e("00",
												info.size()
														+ "");

										info.addAll(new_list);

									}

									page++;
								} else {
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}

								// Redraws rows from info, which now includes the appended doctors.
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
	 * position indexes info when a choice is clicked. For position 3, each choice sends
	 * info.get(3).getId() as "doctorid" with "type" set to "2".
	 */
	private void showDialog(final int position) {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create();

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_fabu, null);

		view.findViewById(R.id.ll_pic).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(getActivity(),
								MainActivity_picture.class);
						intent.putExtra("type", "2");
						intent.putExtra("doctorid", info.get(position).getId());
						startActivity(intent);
					}
				});

		view.findViewById(R.id.ll_video).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(getActivity(),
								MainActivity_video.class);
						intent.putExtra("type", "2");
						intent.putExtra("doctorid", info.get(position).getId());
						startActivity(intent);
					}
				});

		view.findViewById(R.id.ll_voice).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(getActivity(),
								MainActivity_voice.class);
						intent.putExtra("type", "2");
						intent.putExtra("doctorid", info.get(position).getId());
						startActivity(intent);
					}
				});
		dialog.show();
		// AlertDialog installs its own layout when first shown, so the custom view is set after
		// show() to replace it.
		dialog.getWindow().setContentView(view);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// With firstVisibleItem 5 and 6 rows visible, lastItem is 10; with ten doctors that is the
		// footer, and it equals getCount().
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer is added to the list, so lastItem equals getCount() exactly when the footer
		// row is visible. date_adapter stays null until the first page has loaded, and nothing
		// is asked for before that.
		if (date_adapter != null && lastItem == date_adapter.getCount() && !loading
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// An idle scroll that leaves the footer in view starts a request, unless one is still
			// running.
			loadMoreData();

		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 500 ms the header shows the current time as "MM-dd HH:mm" and page 1 is requested
		// again.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);

				// The header is marked complete before the reload is sent, so the indicator does
				// not wait for the response.
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);

				getlist_date();
			}
		}, 500);
	}

	private PopupWindow popuWindow1;
	private ImageView img_right2, img_left;
	private LinearLayout lin_shouye, lin_jubao;
	private RelativeLayout rel_dissmiss;
	private View contentView1;
	private String title;

}
