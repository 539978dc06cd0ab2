/*
 * Shows a screen that loads a server page into a WebView and, below it, a grid of categories
 * fetched by a POST request. onCreate sets up the grid, then calls setview to configure and load
 * the page, then getClassfy_data to fetch the entries. The network callback rebuilds
 * product_list2, and the adapter and the grid's click handler both read from it. Back actions from
 * the title bar's left button, img_left and the hardware key go back in WebView history first and
 * leave the page only when there is none.
 */
package com.jalvotra.motherandbaby;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Home_et;
import com.jalvotra.motherandbaby.helper.ReWebChomeClient;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.ServerUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jiedu_B_chaoActivity extends BaseActivity implements ReWebChomeClient.OpenFileChooserCallBack {
	private int screenWidth;
	private WebView wenzhang_web;
	private GridView gv;
	/**
	 * Grid positions map directly to indices in this list, so the adapter and the click handler
	 * rely on it only being replaced inside onSuccess.
	 */
	private List<Home_et> product_list2 = new ArrayList<Home_et>();
	private FenlleiAdapter adapter3;
	/**
	 * Built when the instance is constructed, so it holds Dapplication.userId as it was at that
	 * moment. It is passed through ServerUrl.rewrite before loading.
	 */
	String mm="http://service.example/td_muying/?m=m&c=jiedubchao&uid="+Dapplication.userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiedu__b_chao);
		new TitleUtil(this).setTitle("解读B超");

		gv = (GridView) findViewById(R.id.manager_gridview_xingzuo);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		// Gives three columns across the screen, e.g. 1080 pixels wide makes each column 360.
		gv.setColumnWidth(screenWidth / 3);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Jiedu_B_chaoActivity.this, WebView_Details.class);
				// The detail screen receives the fourth field of the entry's server row as "url"
				// and the first field as "data".
				intent.putExtra("url", product_list2.get(position).getClassfy_message());
				intent.putExtra("data", product_list2.get(position).getclassfy_name());
				startActivity(intent);

			}
		});
		wenzhang_web = (WebView) findViewById(R.id.wenzhang_web);
		setview();
		getClassfy_data();
		// The right image closes the screen at once, while the left button steps back through page
		// history first.
		new TitleUtil(this).setRightImg1(R.drawable.wangyecha).setOnRightImg1ClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}).setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wenzhang_web.canGoBack()) {
					wenzhang_web.goBack();
				}else {
					finish();
				}
			}
		});
	}
	private void setview() {

		ProgressBar myProgressBar1 = (ProgressBar) findViewById(R.id.myProgressBar1);
		wenzhang_web.getSettings().setJavaScriptEnabled(true);
		ReWebChomeClient reWebChomeClient = new ReWebChomeClient(this, myProgressBar1);
		wenzhang_web.setWebChromeClient(reWebChomeClient);

//当点击新链接时,调用该方法
		wenzhang_web.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load clicked links itself instead of handing
				// them to another app.
				return false;
			}
		});

		wenzhang_web.loadUrl(ServerUrl.rewrite(mm));
		findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wenzhang_web.canGoBack()) {
					wenzhang_web.goBack();
				}else {
					finish();
				}
			}
		});
	}


	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {

	}

	/**
	 * 覆写返回时的方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while the page has history; otherwise the default handling
		// runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wenzhang_web.canGoBack()) {
			wenzhang_web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void getClassfy_data() {
		// 获取分类
		final HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", "D00000012");

		util.send(HttpRequest.HttpMethod.POST, "http://service.example/td_muying/?m=appface&c=patch&a=get", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jobj;
						try {
							jobj = new JSONObject(arg0.result);
							System.out.println("-------result--------" + jobj.toString());

							// optInt yields 0 when "rcode" is absent, so a reply without it takes
							// the success branch; any other code leaves the list and grid
							// unchanged.
							int code = jobj.optInt("rcode");
							switch (code) {
								case 0:
									// Cleared before refilling so a repeated response does not
									// duplicate entries.
									if (product_list2.size() > 0) {
										product_list2.clear();
									}
									JSONObject jo = jobj.getJSONObject("data");
									JSONArray arraydata = jo.optJSONArray("desc_arr");
									for (int i = 0; i < arraydata.length(); i++) {
										// Each entry is an inner array read as name, picture,
										// label, message; a shorter array makes getString throw,
										// which skips the rest of the loop and the adapter update.
										JSONArray label = arraydata.getJSONArray(i);
										Home_et clfy = new Home_et();
										clfy.setClassfy_name(label.getString(0));
										clfy.setClassfy_pic(label.getString(1));
										clfy.setClassfy_label(label.getString(2));
										clfy.setClassfy_message(label.getString(3));
										product_list2.add(clfy);
									}
									// A fresh adapter is attached on each success instead of
									// notifying an existing one.
									adapter3 = new FenlleiAdapter();
									gv.setAdapter(adapter3);
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// Failures are ignored, so the grid simply stays as it was.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}
	class FenlleiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return product_list2.size();
		}

		@Override
		public Object getItem(int position) {
			return product_list2.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, since entries carry no id of their own.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered, and keeps its TextView in a
			// ViewHolder tag to avoid repeated lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(Jiedu_B_chaoActivity.this).inflate(R.layout.list_item_b_chao, null);
				holder = new ViewHolder();
				holder.classfy_name = (TextView) convertView.findViewById(R.id.menu_text1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Home_et item = product_list2.get(position);
			holder.classfy_name.setText(item.getclassfy_name());
			return convertView;
		}

		class ViewHolder {

			TextView classfy_name;
		}
	}
}
