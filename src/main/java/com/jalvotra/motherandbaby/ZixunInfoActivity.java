/*
 * Shows one question, identified by the "pcode" extra, with its author, text, pictures, an
 * optional web page and a paged list of replies. onCreate reads the extras and calls setView,
 * which starts getproductinfo; only when that detail request returns rcode "0" does it chain into
 * getlist_Rsponse_Liste for the first page of replies. The replies live in rensponse_List_Infos,
 * which adapter_info shows. The first load replaces that list, a broadcast-triggered refresh
 * clears and refills it in place, and a footer pull appends the next page using the page counter.
 * First-page loads set page to 2; the initial load does this only when it returned replies.
 */
package com.jalvotra.motherandbaby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvotra.motherandbaby.adapter.Picture_List_Adapter;
import com.jalvotra.motherandbaby.adapter.Rensponse_List_Adapter;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.AskInfo_Details;
import com.jalvotra.motherandbaby.bean.Rensponse_List_Info;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.jalvotra.motherandbaby.view.MyListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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
import com.loveplusplus.demo.image.ImagePagerActivity;
import com.jalvotra.motherandbaby.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 詳情
 */
public class ZixunInfoActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * pcode identifies the question and is sent with every request. username and userpic show the
	 * author before the detail response arrives.
	 */
	private String pcode,username,userpic;
	private TextView ask_describe, tv_fabu_name, tv_timer, tv_nodata,tv_load_more;
	private ImageView iv_face_fabu;
	private int lastItem;
	private ListView listView_quznzi;
	private Rensponse_List_Adapter adapter_info;
	private MyListView listview_picture;
	private Picture_List_Adapter picture_List_Adapter;
	/**
	 * Backing list for adapter_info. getlist_Rsponse_Liste swaps in a new list object and rebuilds
	 * the adapter on it. The refresh and load-more paths change this object in place and only
	 * notify the adapter.
	 */
	private List<Rensponse_List_Info> rensponse_List_Infos = new ArrayList<Rensponse_List_Info>();
	/**
	 * Registered in onCreate for the reply-refresh action. Each broadcast reloads the first page
	 * of replies for the current pcode.
	 */
	private BroadcastReceiver refrsh_RESPOND = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			getlist_Rsponse_Fresh_Liste(pcode);
		}
	};
	/**
	 * Inflated in setView. Only its label and progress bar are used, to show the empty and
	 * end-of-list states.
	 */
	private View moreView;
	private AskInfo_Details details;
	PullToRefreshView mPullToRefreshView;
	private String url;
	private WebView webView;
	private ProgressBar pb_load_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun_info);
		// url may be absent. In that case the web view can still be filled from the URL in the
		// detail response.
		pcode = getIntent().getStringExtra("pcode");
		username=getIntent().getStringExtra("username");
		userpic=getIntent().getStringExtra("userpic");
		url=getIntent().getStringExtra("url");
		new TitleUtil(this).setTitle("问题详情").setRightTxt("举报")
				.setOnRightTextClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(ZixunInfoActivity.this,
								ReportActivity.class).putExtra("type", "advice").putExtra("pid", pcode));
					}
				});
		listView_quznzi = (ListView) findViewById(R.id.listView_zixun);
		// setView must run before the setText below, because it assigns tv_fabu_name and the other
		// view fields. It also starts the detail request.
		setView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cj.fresh_REPOND_Broadcastreceiver");
		// Balanced by unregisterReceiver in onDestroy.
		registerReceiver(refrsh_RESPOND, filter);
		// Shows the author passed in the intent right away. getproductinfo overwrites the name and
		// avatar when the response carries uinfo.
		tv_fabu_name.setText(username);
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
		config.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
		BitmapUtils bit = new BitmapUtils(this);
		bit.display(iv_face_fabu, userpic);
	}

	private void setView() {
		ask_describe = (TextView) findViewById(R.id.ask_describe);
		listview_picture = (MyListView) findViewById(R.id.listview_picture);
		iv_face_fabu = (ImageView) findViewById(R.id.iv_face_fabu);
		tv_fabu_name = (TextView) findViewById(R.id.tv_fabu_name);
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		webView=(WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// Only http or https URLs are loaded. Otherwise the web view keeps its layout visibility,
		// and the detail response may supply a URL later.
		if(URLUtil.isNetworkUrl(url)){
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(url);
		}
		listView_quznzi.setFocusable(false);
		// The request is asynchronous. Its callback fills the views assigned above and then
		// requests the replies.
		getproductinfo(pcode);
		moreView = LayoutInflater.from(this).inflate(R.layout.footer_more, null);
		tv_load_more=(TextView)moreView.findViewById(R.id.tv_load_more);
		pb_load_progress=(ProgressBar) moreView.findViewById(R.id.pb_load_progress);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		String str = formatter.format(curDate);
		// Seeds the pull header's "last updated" label with the current time as month-day
		// hour:minute. onHeaderRefresh refreshes this label.
		mPullToRefreshView.modifyUpdated("最近更新:" + str);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * Posts pcode and the current user id to the detail endpoint. rcode is compared as the string
	 * "0", and any other code leaves the screen unchanged without loading replies. JSON errors are
	 * only printed. Gson or state errors also show the data-error toast.
	 */
	private void getproductinfo(String pcode) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("searchfor[pcode]", pcode);
		params.addBodyParameter("uid", Dapplication.userId);
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=advice&a=pinfo", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> objectResponseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									objectResponseInfo.result);
							String rcode = jsonObject.getString("rcode");
							if ("0".equals(rcode)) {
								System.out.println("------"
										+ jsonObject.toString());
								JSONObject obj = jsonObject
										.getJSONObject("data");

								// The whole data object maps onto AskInfo_Details and is kept in
								// details.
								details = new Gson().fromJson(obj.toString(),
										AskInfo_Details.class);
								if (!TextUtils.isEmpty(details.getContent())) {
									ask_describe.setText(details.getContent());
								}
								if (details.getUinfo() != null) {
									tv_fabu_name.setText(details.getUinfo().getUsername());
									BitmapDisplayConfig config = new BitmapDisplayConfig();
									config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
									config.setLoadingDrawable(getResources().getDrawable(R.drawable.zhanweitu2));
									BitmapUtils bit = new BitmapUtils(ZixunInfoActivity.this);
									bit.display(iv_face_fabu, details.getUinfo().getFace(),config);
								}
								// A URL from the intent takes priority. The detail URL is loaded
								// only when the intent supplied none.
								if(TextUtils.isEmpty(url)){
									if (URLUtil.isNetworkUrl(details.getUrl())) {
										webView.setVisibility(View.VISIBLE);
										webView.loadUrl(details.getUrl());
									}
								}
								
								
								picture_List_Adapter = new Picture_List_Adapter(
										ZixunInfoActivity.this, details
												.getPic_arr());
								listview_picture.setFocusable(false);
								listview_picture
										.setAdapter(picture_List_Adapter);
								
								 // Copies the picture URLs into an array for ImagePagerActivity.
								 // The pager receives the whole set plus the tapped position. For
								 // example, tapping the second of three pictures sends all three
								 // URLs with image_index 1.
								 String strings[] = new String[details.getPic_arr().size()];
								 int size =details.getPic_arr().size();
									for (int i = 0; i < size; i++) {
										strings[i] = details.getPic_arr().get(i);		
										
									}	
								 listview_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view,
												int position, long id) {
											Intent  intent_picture = new Intent(ZixunInfoActivity.this, ImagePagerActivity.class);
									    			    	
									    			    	intent_picture.putExtra("image_urls", strings);
									    			    	intent_picture.putExtra("image_index", position);
									    			    	startActivity(intent_picture);
											
										}
									});
								// Replies are requested only after the detail response succeeds.
								getlist_Rsponse_Liste(pcode);
							}
						} catch (IllegalStateException | JsonSyntaxException e) {
							e.printStackTrace();
							T.showShort(getApplicationContext(), "数据异常");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A network failure leaves the screen without details or replies.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	/**
	 * Loads the first page of replies, 10 per request, without a page parameter. optInt gives 0
	 * when rcode is missing, so that case takes the success branch. Any exception while parsing is
	 * caught and reported with the data-error toast.
	 */
	private void getlist_Rsponse_Liste(String pcode) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("searchfor[pcode]", pcode);
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "10");
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=advice_reply&a=plist", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jobj = new JSONObject(arg0.result);

							if (jobj.optInt("rcode") == 0) {
								
								JSONArray data = jobj.optJSONArray("data");

								List<Rensponse_List_Info> new_list = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<Rensponse_List_Info>>() {
												}.getType());

								// The list reference is replaced, which is why a new adapter is
								// built below on the new list.
								rensponse_List_Infos = new_list;
								if (rensponse_List_Infos.size() > 0) {
									tv_nodata.setVisibility(View.GONE);
									// A non-empty first page means the next footer pull asks for
									// page 2.
									page = 2;
								}else {
									// An empty first page hides the footer controls and shows the
									// no-data text instead.
									tv_load_more.setVisibility(View.GONE);
									pb_load_progress.setVisibility(View.GONE);
									tv_nodata.setVisibility(View.VISIBLE);
								}
								adapter_info = new Rensponse_List_Adapter(
										ZixunInfoActivity.this,
										rensponse_List_Infos);
								listView_quznzi.setFocusable(false);
								listView_quznzi.setAdapter(adapter_info);
							}
						} catch (Exception e) {
							e.printStackTrace();
							T.showShort(getApplicationContext(), "数据异常");
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.d("网络异常");
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. The WebView is destroyed afterwards to release
		// it with the activity.
		unregisterReceiver(refrsh_RESPOND);
		if(webView!=null){
			webView.destroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the activity lifecycle so the web page resumes and pauses with the screen.
		if(webView!=null){
			webView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(webView!=null){
			webView.onPause();
		}
	}
	/**
	 * Refetches the first page when the refresh broadcast arrives. It clears and refills the
	 * existing list so adapter_info keeps pointing at the same object. It builds the adapter
	 * itself if the first load has not done so yet, and always resets page to 2.
	 */
	private void getlist_Rsponse_Fresh_Liste(String pcode) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("searchfor[pcode]", pcode);
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "10");
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=advice_reply&a=plist", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jobj = new JSONObject(arg0.result);
							if (jobj.optInt("rcode") == 0) {
								if (rensponse_List_Infos.size() > 0) {
									// Clearing instead of reassigning keeps the list shared with
									// adapter_info.
									rensponse_List_Infos.clear();
								}
								JSONArray data = jobj.optJSONArray("data");

								List<Rensponse_List_Info> new_list = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<Rensponse_List_Info>>() {
												}.getType());

								rensponse_List_Infos.addAll(new_list);
								page = 2;
								if (adapter_info == null) {
									adapter_info = new Rensponse_List_Adapter(ZixunInfoActivity.this, rensponse_List_Infos);
									listView_quznzi.setAdapter(adapter_info);
								}
								adapter_info.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.d("网络异常");
					}

					@Override
					public void onCancelled() {

					}
				});
	}

	/**
	 * The next page number for getMoreDate. It starts at 2 because the first load covers page 1
	 * without a page parameter, and it grows only when a page returns items.
	 */
	int page = 2;

	/**
	 * Appends one page of up to 10 replies. For example, after the first load page is 2, so a pull
	 * requests page 2. If that returns 10 items, they are appended and page becomes 3. If it
	 * returns an empty page, page stays put and the footer reads "no more data".
	 */
	private void getMoreDate(String pcode) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("searchfor[pcode]", pcode);
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("num", "10");
		params.addBodyParameter("page", String.valueOf(page));
		util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=advice_reply&a=plist", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jobj;
						try {
							jobj = new JSONObject(arg0.result);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");

								List<Rensponse_List_Info> new_list = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<Rensponse_List_Info>>() {
												}.getType());

								if (new_list.size() > 0) {

									if (new_list != null
											&& new_list.size() > 0) {
										Log.e("00",rensponse_List_Infos.size()+"");
										rensponse_List_Infos
												.addAll(new_list);
									}
									page++;
								} else {
									tv_load_more.setText("没有更多数据");
									pb_load_progress.setVisibility(View.GONE);
								}

								// The adapter is notified even for an empty page. requestLayout
								// re-measures the list, whose height may have grown.
								adapter_info.notifyDataSetChanged();
								listView_quznzi.requestLayout();
									
						

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onCancelled() {

					}
				});
	}

	/**
	 * A header pull reloads no data. After 500 ms it only ends the refresh animation with a new
	 * "last updated" time.
	 */
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
				String str = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + str);
			}
		}, 500);
	}
	/**
	 * A footer pull ends its animation after 100 ms. It fetches the next page only once
	 * adapter_info exists, that is, after a first-page load has built it.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (adapter_info != null) {
					getMoreDate(pcode);
				}
				
			}
		}, 100);
	}
}
