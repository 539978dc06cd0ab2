/*
 * Shows one article, identified by the "pcode" extra. It loads the article's detail record from
 * the server, renders the record's show URL in a WebView, and fills the title, read count, share
 * fields and favourite icons from that record. getproductinfo1 runs from onCreate and on retry,
 * under a status view. Only after the page finishes loading does it reveal the comment area and
 * fetch the two comment lists. getproductinfo runs on every onResume and only syncs the favourite
 * icons. Posting a comment, toggling the favourite and the refresh broadcast each start further
 * requests that rebuild the lists or the icons.
 */
package com.jalvotra.motherandbaby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.motherandbaby.adapter.List_dateAdapter;
import com.jalvotra.motherandbaby.adapter.Shouye_Class_List_dateAdapter;
import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Comment_List;
import com.jalvotra.motherandbaby.bean.Product_info_details;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.helper.ReWebChomeClient;
import com.jalvotra.motherandbaby.view.MultipleStatusView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also implements the WebView chrome client's file-chooser callback, because ReWebChomeClient is
 * constructed with this activity.
 */
public class HeadlineInfoActivity extends BaseActivity implements View.OnClickListener , ReWebChomeClient.OpenFileChooserCallBack{
	private String data_title;
	private ImageView img_left,img_right,img_right2,iv_pinlun;
	private WebView wenzhang_web;
	ProgressBar bar;
	private TextView tv_details_title, txt_center,tv_report,tv_article_num;
	private List_dateAdapter date_adapter;
	String intent_name = "账户余额",intent_url="http://www.baidu.com";
	private Shouye_Class_List_dateAdapter adapter_info,adapter_info1;
	private EditText et_content;
	private String pcode;
	private String type;
	Product_info_details details;
	private ListView listView_comment,listView_comment1;// 评论内容列表
	private LinearLayout lin_pinlun, lin_bottom,lin_bottem,ll_shareAndarticle;// 评论列表主键点 底部两个按键
	private LinearLayout lin_pinlun_list,ll_article_share;//评论list
	/**
	 * Each successful comment fetch replaces these lists with freshly parsed ones rather than
	 * adding to them, so a repeated fetch never duplicates entries.
	 */
	private List<Comment_List> comment_list0 = new ArrayList<>();
	private List<Comment_List> comment_list1 = new ArrayList<>();
	//底部分享为标题使用
	private ShareAction mShareAction;
	private UMShareListener mShareListener;

	/**
	 * Placeholder share values. They are sent only if the share board is used before a detail load
	 * succeeds; getproductinfo1 overwrites all four from the article record.
	 */
	private String share_targetUrl = "http://www.app.example";
	private String share_title = "新妈新宝贝";
	private String share_content = "新妈新宝贝的文章";
	private String share_imageUrl = "";

	/**
	 * Reloads both comment lists whenever the action registered in onCreate is broadcast.
	 * Registration and the unregister in onDestroy must stay paired, or onDestroy will throw.
	 */
	private BroadcastReceiver fresh_comment_list = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getlist_Comment(pcode);
			getlist_Comment_mine(pcode);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headline_info);
		data_title = getIntent().getStringExtra("data_title");
		// The article id. It is sent as "id" to the detail and comment-list requests, as
		// "article_id" when posting, and as "pid" to the collect and report screens.
		pcode=getIntent().getStringExtra("pcode");
		type=getIntent().getStringExtra("type");
		// Views must be looked up before the first request, because its callbacks write to them.
		Setview();
		// Assigned before getproductinfo1 runs, because that method calls showLoading
		// synchronously. Retry reruns the same detail load.
		mMultipleStatusView = (MultipleStatusView) findViewById(R.id.simple2_multiple_status_view);
		mMultipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getproductinfo1(pcode);
			}
		});
		getproductinfo1(pcode);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cj.fresh_comment_list_Broadcastreceiver");
		registerReceiver(fresh_comment_list, intentFilter);

		txt_center = (TextView) findViewById(R.id.txt_center);
		txt_center.setText("资讯");

		// The listener holds the activity only weakly, so a share still in progress does not keep
		// a finished activity alive.
		mShareListener = new CustomShareListener(this);

		// The board builds a new ShareAction on every platform tap and reads the share fields at
		// that moment. A share therefore uses whatever the last successful detail load stored, and
		// falls back to the placeholders before that.
		mShareAction = new ShareAction(HeadlineInfoActivity.this).setDisplayList(
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
						UMWeb web = new UMWeb(share_targetUrl);
						web.setTitle(share_title);//标题
						web.setDescription(share_content);//描述
						web.setThumb(new UMImage(HeadlineInfoActivity.this, share_imageUrl));
						new ShareAction(HeadlineInfoActivity.this).withMedia(web)
								.setPlatform(share_media).setCallback(mShareListener)
								.share();

					}
				});
	}

	private void Setview() {

		wenzhang_web = (WebView) findViewById(R.id.wenzhang_web);
		bar = (ProgressBar)findViewById(R.id.myProgressBar1);
		tv_details_title = (TextView) findViewById(R.id.tv_details_title);
		listView_comment = (ListView)findViewById(R.id.listView_comment);
		listView_comment1 = (ListView)findViewById(R.id.listView_comment_mine);
		et_content = (EditText) findViewById(R.id.et_content1);
		lin_pinlun_list = (LinearLayout) findViewById(R.id.lin_pinlun_list);
		iv_pinlun = (ImageView) findViewById(R.id.iv_pinlun);
		lin_pinlun = (LinearLayout) findViewById(R.id.lin_pinlun);
		lin_bottom = (LinearLayout) findViewById(R.id.lin_bottom);
		img_left = (ImageView) findViewById(R.id.img_left);
		lin_bottem= (LinearLayout) findViewById(R.id.lin_bottem);
		ll_shareAndarticle= (LinearLayout) findViewById(R.id.ll_shareAndarticle);

		tv_article_num= (TextView) findViewById(R.id.tv_article_num);
		ll_article_share= (LinearLayout) findViewById(R.id.ll_article_share);
		ll_article_share.setOnClickListener(this);
		tv_report = (TextView) findViewById(R.id.tv_report);
		tv_report.setOnClickListener(this);

		img_right = (ImageView) findViewById(R.id.img_right);
		img_right2 = (ImageView) findViewById(R.id.img_right2);

		img_left.setOnClickListener(this);
		img_right.setOnClickListener(this);
		img_right2.setOnClickListener(this);

		lin_pinlun_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				Intent intent = new Intent(HeadlineInfoActivity.this, MyCommentListActivity.class);
				intent.putExtra("id", pcode);

				startActivity(intent);
			}
		});
		iv_pinlun.setOnClickListener(new View.OnClickListener()

		{
			@Override
			public void onClick(final View v) {
				// An empty userId means nobody is logged in, so a toast replaces the post. For
				// example, a user who is not logged in and taps send gets the login prompt, even
				// with text typed.
				if(Dapplication.userId.length()==0){
					Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
				}else{
					// This check uses the untrimmed text, while PublishComment sends the trimmed
					// text. Input of only spaces therefore gets past this check and is posted as
					// an empty string.
					if (et_content.getText().toString().isEmpty()) {
						Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
					} else {
						// Hides the keyboard before the request so the refreshed lists are visible
						// when they arrive.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						PublishComment(pcode);



					}
				}
			}

		});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(fresh_comment_list);
		if (wenzhang_web != null) {
			// Destroying the WebView releases its renderer. The null check guards the case where
			// Setview never ran.
			wenzhang_web.destroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including right after onCreate. The first display
		// therefore sends two detail requests: this one only updates the favourite icons.
		getproductinfo(pcode);
		if (wenzhang_web != null) {
			wenzhang_web.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wenzhang_web != null) {
			wenzhang_web.onPause();
		}
	}





	MultipleStatusView mMultipleStatusView;
	/**
	 * Full detail load. It shows loading, and on rcode "0" fills the title, read count and share
	 * fields and loads the article page. A non-zero rcode, a network failure or malformed JSON
	 * each switch the status view to its error state, whose retry calls this method again.
	 */
	private void getproductinfo1(String id) {

		mMultipleStatusView.showLoading();
		HttpUtils util = new HttpUtils();

		RequestParams params = new RequestParams();

		params.addBodyParameter("id",id);
		params.addBodyParameter("uid",Dapplication.userId);
		util.send(HttpRequest.HttpMethod.POST,"http://api.server.example/td_muying/?m=appface&c=article&a=detail", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> objectResponseInfo) {
						//请求成功
						try {
							JSONObject jsonObject = new JSONObject(objectResponseInfo.result);
							String rcode=jsonObject.getString("rcode");
							// rcode is read as a string, so a reply without rcode throws and lands
							// in the error branch below.
							if("0".equals(rcode)){

								mMultipleStatusView.showContent();

							System.out.println("------"+jsonObject.toString());
							JSONObject obj=jsonObject.getJSONObject("data");

								Gson gson=new Gson();
								details=	gson.fromJson(obj.toString(),Product_info_details.class);

							tv_details_title.setText(details.getTitle());
								wenzhang_web.setVisibility(View.VISIBLE);
								WebSettings settings=	wenzhang_web.getSettings();
							// JavaScript is enabled before loadUrl, so the article page runs its
							// scripts from the first load.
							settings.setJavaScriptEnabled(true);

								// The chrome client is given the progress bar so it can show
								// page-load progress.
								wenzhang_web.setWebChromeClient(new ReWebChomeClient(HeadlineInfoActivity.this , bar));

								share_title =details.getTitle();
								share_content = details.getMdesc();
								share_targetUrl =details.getShow_url();
								share_imageUrl = details.getPic();
								// loadUrl is asynchronous. The WebViewClient set just below is
								// therefore in place before onPageFinished can fire.
								wenzhang_web.loadUrl(details.getShow_url());
								tv_article_num.setText(details.getReadnum());
								if (wenzhang_web != null) {
									// onPageFinished fires for each page this WebView finishes,
									// including later navigations inside the article. Each finish
									// reveals the bottom bars and refetches both comment lists.
									wenzhang_web.setWebViewClient(new WebViewClient() {
										@Override
										public void onPageFinished(WebView view, String url) {

											lin_pinlun.setVisibility(View.VISIBLE);
											lin_bottom.setVisibility(View.VISIBLE);
											lin_bottem.setVisibility(View.VISIBLE);
											ll_shareAndarticle.setVisibility(View.VISIBLE);
											getlist_Comment(pcode);
											getlist_Comment_mine(pcode);
										}

									});
								}
							}else {
							mMultipleStatusView.showError();							
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mMultipleStatusView.showError();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						//请求失败
						mMultipleStatusView.showError();
					}
				});
	}

	/**
	 * Silent detail reload, used on resume and after a collect request. It only updates the
	 * favourite icons from is_collect; a failure or a non-zero rcode leaves the screen unchanged.
	 */
	private void getproductinfo(String id) {

		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id",id);
		params.addBodyParameter("uid",Dapplication.userId);

		util.send(HttpRequest.HttpMethod.POST,"http://api.server.example/td_muying/?m=appface&c=article&a=detail", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> objectResponseInfo) {
						//请求成功
						try {
							JSONObject jsonObject = new JSONObject(objectResponseInfo.result);
							String rcode=jsonObject.getString("rcode");
							if("0".equals(rcode)){
							System.out.println("------"+jsonObject.toString());
							JSONObject obj=jsonObject.getJSONObject("data");

							Gson gson=new Gson();
							details=	gson.fromJson(obj.toString(),Product_info_details.class);


								//进入页面调用接口判断是否收藏
								if(details.getIs_collect().equals("1")){
									img_right2.setVisibility(View.VISIBLE);
									img_right.setVisibility(View.GONE);
								}else if(details.getIs_collect().equals("0")){
									img_right2.setVisibility(View.GONE);
									img_right.setVisibility(View.VISIBLE);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						//请求失败

					}
				});
	}

	/**
	 * Posts the trimmed input as a comment on article id. On success the input is cleared and both
	 * lists are refetched; a failure is only logged.
	 */
	private void PublishComment(String id) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("comment",et_content.getText().toString().trim());
		params.addBodyParameter("article_id",id);
		util.send(HttpRequest.HttpMethod.POST, "http://api.server.example/td_muying/?m=appface&c=article_comment&a=pub", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					LogUtils.d(response.result);
					JSONObject jobj = new JSONObject(response.result);
					// optInt returns 0 when rcode is absent or not numeric, so such a reply is
					// treated as success here, as in the other comment and collect callbacks.
					if (jobj.optInt("rcode") == 0) {
						T.showShort(HeadlineInfoActivity.this, "发表评论成功");
						et_content.setText("");
						getlist_Comment(pcode);
						getlist_Comment_mine(pcode);
						LogUtils.d("发表评论成功");
						System.out.println("接口操作成功"+jobj.toString());
					} else {

						LogUtils.d("发表评论失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				LogUtils.d("网络异常");
			}

		});
	}

	/**
	 * Fetches a short preview of the article's comments, asking for 3. Each success builds a new
	 * adapter over the new list instead of updating the old one.
	 */
	private void getlist_Comment(String id) {

		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("id",id);
		params.addBodyParameter("num","3");
		util.send(HttpRequest.HttpMethod.POST,"http://api.server.example/td_muying/?m=appface&c=article_comment&a=plist", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject jobj = new JSONObject(response.result);
							if (jobj.optInt("rcode") == 0){

								// optJSONArray returns null when "data" is missing or not an
								// array. The later data.toString() would then throw a
								// NullPointerException, which this catch does not handle.
								JSONArray data = jobj.optJSONArray("data");

								comment_list0 = new Gson().fromJson(data.toString(), new TypeToken<List<Comment_List>>() {
								}.getType());
								adapter_info = new Shouye_Class_List_dateAdapter(HeadlineInfoActivity.this, comment_list0);
								// Stops the list from taking focus, so attaching an adapter does
								// not move focus away from the page.
								listView_comment.setFocusable(false);
								listView_comment.setAdapter(adapter_info);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException exception, String message) {
						LogUtils.d("网络异常");
					}

					@Override
					public void onCancelled() {

					}
				});
	}

	/**
	 * Same flow as getlist_Comment, but for the current user's own comments, asking for up to 10
	 * and filling the second list.
	 */
	private void getlist_Comment_mine(String id) {

		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("id",id);
		params.addBodyParameter("num","10");
		util.send(HttpRequest.HttpMethod.POST,"http://api.server.example/td_muying/?m=appface&c=article_comment&a=mylist", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject jobj = new JSONObject(response.result);
							if (jobj.optInt("rcode") == 0){

								JSONArray data = jobj.optJSONArray("data");

								comment_list1 = new Gson().fromJson(data.toString(), new TypeToken<List<Comment_List>>() {
								}.getType());
								adapter_info1 = new Shouye_Class_List_dateAdapter(HeadlineInfoActivity.this, comment_list1);
								listView_comment1.setFocusable(false);
								listView_comment1.setAdapter(adapter_info1);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException exception, String message) {
						LogUtils.d("网络异常");
					}

					@Override
					public void onCancelled() {

					}
				});
	}



	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
	}


	/**
	 * Sends the same collect request for both icons. After success, getproductinfo re-reads
	 * is_collect, so the icons end up matching the server's state. On failure they keep the
	 * switched state set in onClick.
	 */
	private void setGuanzhu(String id) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("pid",id);
		util.send(HttpRequest.HttpMethod.POST, "http://api.server.example/td_muying/?m=appface&c=article&a=collect", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					LogUtils.d(response.result);
					JSONObject jobj = new JSONObject(response.result);
					if (jobj.optInt("rcode") == 0) {
						jobj.optJSONObject("data");

						// Re-reads is_collect. For example, a tap on img_right shows img_right2 at
						// once; if the server then reports "0", this reload switches the icons
						// back.
						getproductinfo(pcode);
						System.out.println("可以发送"+jobj.toString());

					} else {


						LogUtils.d("请求错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String message) {

			}

		});
	}
	@Override
	public void onClick(View view) {

		switch (view.getId()){
			case R.id.img_left:
				finish();
				break;
			// Tapping the uncollected icon without a login opens the login screen. Otherwise the
			// icons switch at once, before the server replies, and setGuanzhu then confirms them.
			case R.id.img_right:


				if (Dapplication.userId.length() == 0) {

					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}else{
					img_right.setVisibility(View.GONE);
					img_right2.setVisibility(View.VISIBLE);
					setGuanzhu(pcode);
				}

				break;
			// Mirror of the case above for removing the favourite; it sends the same request with
			// the same pid.
			case R.id.img_right2:
				if (Dapplication.userId.length() == 0) {

					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}else{
					img_right2.setVisibility(View.GONE);
					img_right.setVisibility(View.VISIBLE);
					setGuanzhu(pcode);
				}
				break;
			case R.id.tv_report:
				// The report screen receives the content kind and the article id under "type" and
				// "pid".
				startActivity(new Intent(this, ReportActivity.class).putExtra("type","article").putExtra("pid",pcode));
				break;
			case R.id.ll_article_share:
				// Opens the platform board configured in onCreate. The actual share starts from
				// the board's click callback.
				mShareAction.open();
				break;

			default:
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the share SDK so that a platform returning to this screen
		// can complete and call back the share listener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Closes the share board on a configuration change, so it does not stay open with the old
		// layout.
		mShareAction.close();
	}
	//分享回调

	private static class CustomShareListener implements UMShareListener {

		private WeakReference<HeadlineInfoActivity> mActivity;

		private CustomShareListener(HeadlineInfoActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			// WeChat favourites gets its own "collected" toast instead of the share-success text.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
			} else {
				// No success toast for the listed platforms. Every other platform, including the
				// four on the board, gets one.
				if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
						&& platform != SHARE_MEDIA.EMAIL
						&& platform != SHARE_MEDIA.FLICKR
						&& platform != SHARE_MEDIA.FOURSQUARE
						&& platform != SHARE_MEDIA.TUMBLR
						&& platform != SHARE_MEDIA.POCKET
						&& platform != SHARE_MEDIA.PINTEREST

						&& platform != SHARE_MEDIA.INSTAGRAM
						&& platform != SHARE_MEDIA.GOOGLEPLUS
						&& platform != SHARE_MEDIA.YNOTE
						&& platform != SHARE_MEDIA.EVERNOTE) {

					Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

				}
			}

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// Failure toasts skip the same platform list as onResult. The error message is logged
			// only when a throwable is supplied.
			if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
					&& platform != SHARE_MEDIA.EMAIL
					&& platform != SHARE_MEDIA.FLICKR
					&& platform != SHARE_MEDIA.FOURSQUARE
					&& platform != SHARE_MEDIA.TUMBLR
					&& platform != SHARE_MEDIA.POCKET
					&& platform != SHARE_MEDIA.PINTEREST

					&& platform != SHARE_MEDIA.INSTAGRAM
					&& platform != SHARE_MEDIA.GOOGLEPLUS
					&& platform != SHARE_MEDIA.YNOTE
					&& platform != SHARE_MEDIA.EVERNOTE) {
				Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
				if (t != null) {
					Log.d("throw", "throw:" + t.getMessage());
				}
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			// Cancellation always shows a toast, whatever the platform.
			Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	}
	
}
