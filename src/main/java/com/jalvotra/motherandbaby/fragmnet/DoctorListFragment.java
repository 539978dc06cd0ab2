/*
 * Lists doctors for one department with pull-to-refresh and scroll-triggered paging, and lets a
 * logged-in user choose a picture, video or voice consultation with a doctor. The department comes
 * from the fragment arguments and is sent with every request. getlist_date loads page 1 and
 * replaces the shared info list under a new adapter, while getMoreDate appends later pages to the
 * same list and advances page. onScroll records the last visible position, and
 * onScrollStateChanged requests the next page once the footer row is reached and the list comes to
 * rest; the loading flag blocks a second request until the previous one answers.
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

public class DoctorListFragment extends Fragment implements AbsListView.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener {
	private ListView listView_quznzi;
	private View view;
	private View contentView1;
	private String title;
	private PopupWindow popuWindow1;
	private LinearLayout lin_shouye, lin_jubao;
	private ImageView img_left,img_right2;
	private RelativeLayout rel_dissmiss;
	private ProductAdapter1 date_adapter;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Filter sent with each request; it is an empty string when the fragment was created without
	 * arguments.
	 */
	private String department;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_doctor__yisheng_list1, container, false);
		Bundle  bundle = getArguments();//从activity传过来的Bundle
		if(bundle!=null){
		    // If the bundle has no "department" key, getString returns null and that null is
		    // stored.
		    department = bundle.getString("department");
		}else{
		    department = "";
		}
		
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView_quznzi = (ListView) getView().findViewById(R.id.listView_yunqi_chanjian);
		getlist_date();
		moreView = LayoutInflater.from(getActivity()).inflate(
				R.layout.footer_more, null);
		tv_load_more = (TextView) moreView.findViewById(R.id.tv_load_more);
		pb_load_progress = (ProgressBar) moreView
				.findViewById(R.id.pb_load_progress);
		mPullToRefreshView = (PullToRefreshView)getView().findViewById(R.id.main_pull_refresh_view);
		// The pull view's own footer loading is turned off; paging is driven instead by the list's
		// footer and the scroll listener.
		mPullToRefreshView.setFooterViewEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		listView_quznzi.setOnScrollListener(this);
		// The footer takes one extra list position after the adapter's rows, which is what lets
		// onScrollStateChanged compare lastItem with getCount.
		listView_quznzi.addFooterView(moreView);
		listView_quznzi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty user id means the user is not logged in, so a tap opens the login
				// screen instead.
				if (Dapplication.userId.length()==0) {//没有登录
					Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
					startActivity(loginIntent);
				}else{
					if (position ==info.size()) {
					}
					
				}
				
			}
		});
	}

	/**
	 * Adapter position of the last visible row, updated on every scroll callback.
	 */
	private int lastItem;
	/**
	 * True from the start of a page request until its success or failure callback, so repeated
	 * idle scroll events do not send duplicate requests.
	 */
	private boolean loading;

	/**
	 * For example, a first visible position of 5 with 6 rows on screen gives a lastItem of 10.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 到了最后一个item
		lastItem = firstVisibleItem + visibleItemCount - 1;

	}
	private View moreView;
	private TextView tv_load_more;
	private ProgressBar pb_load_progress;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 10 doctors the footer sits at position 10, so lastItem equals getCount() exactly
		// when the footer is the last visible row. The adapter must exist first, so no further
		// page loads before page 1 arrives.
		if (date_adapter != null && lastItem == date_adapter.getCount() && !loading
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadMoreData();
		}
		
	}

	 /**
	  * Shared by both loaders and the adapter: getlist_date replaces it and getMoreDate appends to
	  * it.
	  */
	 List<Doctor_List> info = new ArrayList<>();

	private void loadMoreData() {
		// The flag is set before the thread starts, so a scroll event arriving in the meantime
		// already sees a request in progress.
		loading = true;
		new Thread() {
			@Override
			public void run() {
				getMoreDate();
			};
		}.start();
	}

	private void getlist_date() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",Dapplication.userId);

		// The first page is requested without the "num" page size that later pages send.
		params.addBodyParameter("page", "1");
		params.addBodyParameter("department",department);
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=doctor&a=plist",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						JSONObject jobj;
						try {
							jobj = new JSONObject(response.result);
							if (jobj.optInt("rcode")==0) {
								JSONArray data = jobj.optJSONArray("data");
								List<Doctor_List> doctorList = new Gson().fromJson(data.toString(), new TypeToken<List<Doctor_List>>(){}.getType());
								// Replacing the list drops every page loaded earlier, so a refresh
								// starts over from page 1.
								info = doctorList;
								if(info.size()>0) {
									// Resets paging so the next scroll load asks for page 2,
									// whatever page had been reached before.
									page = 2;
								} else {
									// With no doctors, the footer's text and spinner are hidden,
									// leaving an empty footer row.
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
								}
								// A new adapter is built on each load; it reads info through the
								// fragment, so it sees later appends.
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
	 * Next page for getMoreDate; it starts at 2 because page 1 comes from getlist_date.
	 */
	int page = 2;

	private void getMoreDate() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",Dapplication.userId);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page",String.valueOf(page));
		params.addBodyParameter("department",department);

		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=doctor&a=plist",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Cleared before parsing, so a parse error or a non-zero rcode still
						// allows a later scroll to request again.
						loading = false;
						JSONObject jobj;
						try {
							jobj = new JSONObject(response.result);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");

								List<Doctor_List> list = new Gson().fromJson(data.toString(), new TypeToken<List<Doctor_List>>(){}.getType());
								if(list.size()>0){
									if(list != null && list.size()>0){
										Log.e("00", info.size()+"");
										info.addAll(list);
									}
									// The page number advances only when rows came back; after an
									// empty page it stays the same, so a later scroll asks for
									// that page again.
									page++;
								}else{
									// An empty page marks the end of the list: the footer shows a
									// no-more-data message and hides its spinner.
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}

								// Runs after every rcode 0 response, even an empty one, so the
								// list redraws along with the new footer state.
								date_adapter.notifyDataSetChanged();
								listView_quznzi.requestLayout();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only the flag is cleared; page is unchanged, so the next idle
						// scroll at the footer requests the same page again.
						loading = false;
					}

					@Override
					public void onCancelled() {
					}
				});
	}

	/**
	 * Reads directly from the fragment's info field, so its count and rows follow whichever list
	 * is current.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their views cached in a ViewHolder stored as the tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_doctor,null);
				holder = new ViewHolder();
				holder.tv_doc_content = (TextView) convertView.findViewById(R.id.tv_doc_content);
				holder.tv_doc_name = (TextView) convertView.findViewById(R.id.tv_doc_name);
				holder.lin_main = (LinearLayout) convertView.findViewById(R.id.lin_main);
				holder.iv_doc_face = (RoundImageView) convertView.findViewById(R.id.iv_doc_face);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			 Doctor_List doctor_List = (Doctor_List) getItem(position);
			 
			// Blank text is set explicitly so a recycled row does not keep the previous doctor's
			// name or profile.
			if (!doctor_List.getUsername().isEmpty()) {
				holder.tv_doc_name.setText(doctor_List.getUsername());
			} else {
				holder.tv_doc_name.setText("");
			}
			if (!doctor_List.getProfile().isEmpty()) {
				holder.tv_doc_content.setText(doctor_List.getProfile());
			} else {
				holder.tv_doc_content.setText("");
			}
			// The same placeholder drawable is shown while loading, when loading fails, and when
			// the doctor has no face URL.
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
			config.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
			BitmapUtils bit = new BitmapUtils(getActivity());
			if (!TextUtils.isEmpty(doctor_List.getFace())) {
				bit.display(holder.iv_doc_face, doctor_List.getFace(),config);
			} else {
				holder.iv_doc_face.setImageResource(R.drawable.zhanweitu2);
			}
			
			// The listener is set again on every bind, so the captured position always matches the
			// doctor now shown in the row.
			holder.lin_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (Dapplication.userId.length()==0) {//没有登录
						Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
						startActivity(loginIntent);
					}else{
						showDialog(position);
					}
					
				}
			});
			
			return convertView;
		}

		class ViewHolder {
			TextView tv_doc_name;
			TextView tv_doc_content;
			LinearLayout lin_main;
			RoundImageView iv_doc_face;
		}
	}

	/**
	 * Each of the three options closes the dialog and opens its own screen with type "2" and the
	 * chosen doctor's id; position indexes info as it stands at the moment of the tap.
	 */
	private void showDialog(final int position) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fabu, null);
		view.findViewById(R.id.ll_pic).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(getActivity(),MainActivity_picture.class);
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
						Intent intent=new Intent(getActivity(),MainActivity_video.class);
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
						Intent intent=new Intent(getActivity(),MainActivity_voice.class);
						intent.putExtra("type", "2");
						intent.putExtra("doctorid", info.get(position).getId());
	                    startActivity(intent);
					}
				});
		dialog.show();
		// The custom layout is set after show() because showing an AlertDialog installs its
		// default content, which this call then replaces.
		dialog.getWindow().setContentView(view);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a 500 ms delay, ends the header animation with a "MM-dd HH:mm" time label and then
		// reloads page 1.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				Date date = new Date(System.currentTimeMillis());
				String curTime = formatter.format(date);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:"+ curTime);
				getlist_date();
			}
		}, 500);
	}
	
	

}
