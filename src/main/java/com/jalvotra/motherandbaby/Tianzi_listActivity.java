/*
 * Shows one circle: a header with its picture, name, description and a join/leave toggle, up to
 * three post titles fetched from the server, a three-tab ViewPager of fragments, a search entry
 * and a dialog for creating a post. onCreate reads the intent extras first, because setView, the
 * title bar and initUI all use them. setView binds the header and starts the async getlist_Tianzi
 * request, whose callback fills product_list for the title click handlers. cat_id links
 * everything: it goes into both server requests, the fragment arguments and the post-creation
 * intents. The radio tabs and the pager keep each other in step through two listeners.
 */
package com.jalvotra.motherandbaby;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.baseactivity.SystemBarTintManager;
import com.jalvotra.motherandbaby.bean.Tianzi_Info;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Adapter_Quanzi1;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Adapter_Quanzi2;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Adapter_Quanzi3;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.jalvotra.motherandbaby.view.MyListView;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.calvedor.adapter.NewsFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Tianzi_listActivity extends BaseActivity {
	private Button btn_trip_freeRide;
	private Button btn_trip_closeTheCar;
	private Button btn_trip_model;
	private TextView message_notify;
	private ViewPager mPagers;
	private NewsFragmentPagerAdapter mPagerAdapter;
	/**
	 * The order of this list sets the page index: fragment1 is page 0, fragment2 is page 1,
	 * fragment3 is page 2, which the tab listener relies on.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private Button btn_trip_outward_run;
	private RadioGroup mTabGroup;
	private ProgressBar pb_outward_run;
	/**
	 * Only one of the three dividers is visible at a time, the one under the selected tab.
	 */
	private View view1, view2, view3;// 分割线
	/**
	 * cat_id is sent as "pid" by setSelect, as "searchfor[cat_id]" by getlist_Tianzi, as a
	 * fragment argument, and as the "doctorid" extra when posting.
	 */
	private String cat_id, iv_face;
	private String title;
	private String content;
	private ImageView iv_pic;
	private TextView tv_name, tv_desc;
	private RelativeLayout rel_add,rel_add1;
	private MyListView list_zhiding;
	private TextView tv1, tv2, tv3;
	/**
	 * Only the exact string "1" counts as joined; a missing extra (null) is treated as not joined.
	 */
	private String is_joy;// 是否已加入圈子
	private LinearLayout  lin_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tianzi_list);
		// 帖子列表
		cat_id = getIntent().getStringExtra("cat_id");
		iv_face = getIntent().getStringExtra("iv_face");
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		is_joy = getIntent().getStringExtra("is_joy");
		// Must run after the extras above are read, since it displays title, content and iv_face
		// and picks the toggle view from is_joy.
		setView();
		new TitleUtil(Tianzi_listActivity.this).setTitle(title)
				.setRightTxt("发帖").setOnRightTextClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						 
							// An empty userId means nobody is logged in, so the "发帖" button opens
							// login instead of the post-type dialog.
							if (Dapplication.userId.length() == 0 ) {
								Intent loginIntent = new Intent(
										Tianzi_listActivity.this,
										LoginActivity.class);
								startActivity(loginIntent);
							} else {
								showDialog();
							 
							}
				}});
		// On KitKat and later the status bar is made translucent and then tinted with main_color,
		// so it matches the title bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(getResources().getColor(
					R.color.main_color));
		}
		// Runs after cat_id is read, because every fragment receives it in its arguments.
		initUI();
	}

	/**
	 * Builds a chooser with three entries: picture, video and voice. Each one dismisses the
	 * dialog, then starts its editor with empty title and content, type "3" and this circle's
	 * cat_id under "doctorid".
	 */
	private void showDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(Tianzi_listActivity.this).create();
		View view = LayoutInflater.from(Tianzi_listActivity.this).inflate(R.layout.dialog_fabu, null);
		view.findViewById(R.id.ll_pic).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				Intent intent = new Intent(Tianzi_listActivity.this,
						MainActivity_picture.class);
				intent.putExtra("title", "");
				intent.putExtra("content", "");
				intent.putExtra("type", "3");
				intent.putExtra("doctorid", cat_id);
				startActivity(intent);
			}
		});
		view.findViewById(R.id.ll_video).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				Intent intent = new Intent();
				intent.setClass(Tianzi_listActivity.this, MainActivity_video.class);
				intent.putExtra("title", "");
				intent.putExtra("content", "");
				intent.putExtra("type", "3");
				intent.putExtra("doctorid", cat_id);
				startActivity(intent);
			}
		});
		view.findViewById(R.id.ll_voice).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				Intent intent = new Intent();
				intent.setClass(Tianzi_listActivity.this, MainActivity_voice.class);
				intent.putExtra("title", "");
				intent.putExtra("content", "");
				intent.putExtra("type", "3");
				intent.putExtra("doctorid", cat_id);
				startActivity(intent);
			}
		});
		dialog.show();
		// The custom layout is set on the dialog's window after show(), replacing the default
		// alert content with dialog_fabu.
		dialog.getWindow().setContentView(view);
	}
	
	/**
	 * Stays null until getlist_Tianzi succeeds; entries 0, 1 and 2 back tv1, tv2 and tv3.
	 */
	List<Tianzi_Info> product_list;

	private void setView() {
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		rel_add = (RelativeLayout) findViewById(R.id.rel_add);
		rel_add1 = (RelativeLayout) findViewById(R.id.rel_add1);
		tv_name.setText(title);
		tv_desc.setText(content);
		message_notify=(TextView) findViewById(R.id.message_notify);
		list_zhiding = (MyListView) findViewById(R.id.list_zhiding);
		list_zhiding.setFocusable(false);
		tv1 = (TextView) findViewById(R.id.textView2);
		tv2 = (TextView) findViewById(R.id.textView21);
		tv3 = (TextView) findViewById(R.id.textView22);
		// The zhanweitu2 placeholder shows while iv_face loads and also stays if the load fails.
		BitmapUtils bit = new BitmapUtils(this);
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(getResources().getDrawable(
				R.drawable.zhanweitu2));
		config.setLoadingDrawable(getResources().getDrawable(
				R.drawable.zhanweitu2));
		bit.display(iv_pic, iv_face, config);
		// is_joy "1" (opened from the user's own circles) shows the leave view rel_add1, otherwise the
		// join view rel_add shows; each click handler below shows one and hides the other.
		rel_add.setVisibility("1".equals(is_joy) ? View.GONE : View.VISIBLE);
		rel_add1.setVisibility("1".equals(is_joy) ? View.VISIBLE : View.GONE);
		rel_add1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Leaving sends the same setSelect request as joining. The views swap right away,
				// without waiting for the server or checking its answer.
				setSelect(cat_id);
				rel_add1.setVisibility(View.GONE);
				rel_add.setVisibility(View.VISIBLE);
			}
		});
		rel_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setSelect(cat_id);
				rel_add1.setVisibility(View.VISIBLE);
				rel_add.setVisibility(View.GONE);

			}
		});
		tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards against clicks before the list arrives or when fewer posts came back;
				// with two posts, tv3 does nothing because size 2 is not greater than 2.
				if (product_list!=null&&product_list.size() > 0) {
					Intent intent = new Intent(getApplicationContext(),
							TianziDetails1Activity.class);
					intent.putExtra("pcode", product_list.get(0).getPcode());
					startActivity(intent);
				}
			}
		});
		tv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (product_list!=null&&product_list.size() > 1) {
					Intent intent = new Intent(getApplicationContext(),
							TianziDetails1Activity.class);
					intent.putExtra("pcode", product_list.get(1).getPcode());
					startActivity(intent);
				}
			}
		});
		tv3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (product_list!=null&&product_list.size() > 2) {
					Intent intent = new Intent(getApplicationContext(),
							TianziDetails1Activity.class);
					intent.putExtra("pcode", product_list.get(2).getPcode());
					startActivity(intent);
				}
			}
		});
		getlist_Tianzi();
	}

	/**
	 * Posts uid and pid to the circle endpoint. When rcode is 0, it sends a broadcast with the
	 * "com.cj.add_quanzi_Broadcastreceiver" action. A failure is silently ignored, and the toggle
	 * shown on screen is not reverted.
	 */
	private void setSelect(String pid) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("pid", pid);
		util.send(HttpMethod.POST, "http://api.app.example/td_muying/?m=appface&c=wodequanzi&a=pub", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							LogUtils.d(arg0.result);
							JSONObject jobj = new JSONObject(arg0.result);
							// optInt returns 0 when "rcode" is missing, so a reply without rcode
							// takes the success branch too.
							if (jobj.optInt("rcode") == 0) {
								JSONObject data = jobj.optJSONObject("data");
								Intent intent = new Intent(
										"com.cj.add_quanzi_Broadcastreceiver");
								sendBroadcast(intent);
								System.out.println("可以发送" + jobj.toString());
							} else {
								LogUtils.d("请求错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initUI() {
		
		lin_search = (LinearLayout) findViewById(R.id.lin_search);
		
		mPagers = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		mTabGroup = (RadioGroup) findViewById(R.id.myGroup);

		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);

		// The same Bundle instance is passed to all three fragments, so each reads the same
		// "cat_id".
		Bundle data = new Bundle();
		data.putString("cat_id", cat_id);
		Fragment_Adapter_Quanzi1 fragment1 = new Fragment_Adapter_Quanzi1();
		Fragment_Adapter_Quanzi2 fragment2 = new Fragment_Adapter_Quanzi2();
		Fragment_Adapter_Quanzi3 fragment3 = new Fragment_Adapter_Quanzi3();
		fragment1.setArguments(data);
		fragment2.setArguments(data);
		fragment3.setArguments(data);
		fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(fragment3);

		mPagerAdapter = new NewsFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		// With three pages, a limit of 2 keeps every page alive, so switching tabs does not
		// rebuild a fragment.
		mPagers.setOffscreenPageLimit(2);
		mPagers.setOnPageChangeListener(listener);
		mPagers.setAdapter(mPagerAdapter);
		mPagers.setCurrentItem(0);
		((RadioButton) mTabGroup.getChildAt(0)).setChecked(false);
		// Registered only after the initial setChecked call above, so that call does not trigger
		// changeListener.
		mTabGroup.setOnCheckedChangeListener(changeListener);
		lin_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Tianzi_listActivity.this,
						Home_search.class);
				intent.putExtra("type", "bbs");
				startActivity(intent);
			}
		});
	}

	/**
	 * Maps each tab's radio id to its page index and shows only that tab's divider. An id not
	 * listed here changes nothing.
	 */
	private OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			switch (arg1) {
			case R.id.tab_personalCenter:
				view1.setVisibility(View.VISIBLE);
				view2.setVisibility(View.INVISIBLE);
				view3.setVisibility(View.INVISIBLE);
				mPagers.setCurrentItem(0);

				break;
			case R.id.tab_driverOrders:
				view1.setVisibility(View.INVISIBLE);
				view2.setVisibility(View.VISIBLE);
				view3.setVisibility(View.INVISIBLE);
				mPagers.setCurrentItem(1);
				break;
			case R.id.tab_discovery:
				view1.setVisibility(View.INVISIBLE);
				view2.setVisibility(View.INVISIBLE);
				view3.setVisibility(View.VISIBLE);
				mPagers.setCurrentItem(2);
				break;
			}
		}

	};
	/**
	 * Keeps the tabs in step with swipes by checking the radio child at the selected page index.
	 * That child must be a RadioButton in the same order as the pages.
	 */
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			Log.e("TRIPDRIVER", arg0 + "");
			((RadioButton) mTabGroup.getChildAt(1 * arg0)).setChecked(true);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * Requests posts for this circle with searchfor[stay] set to "1" and num set to "3", which
	 * matches the three title views. Rows beyond the third are never shown.
	 */
	private void getlist_Tianzi() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("searchfor[stay]", "1");
		params.addBodyParameter("searchfor[cat_id]", cat_id);
		params.addBodyParameter("num", "3");
		util.send(HttpMethod.POST, "http://api.app.example/td_muying/?m=appface&c=bbs&a=plist",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jobj = new JSONObject(arg0.result);
							if (jobj.optInt("rcode") == 0) {
								JSONArray data = jobj.optJSONArray("data");
								// Gson turns the "data" array into Tianzi_Info objects; the title
								// click handlers later read their pcode.
								product_list = new Gson()
										.fromJson(
												data.toString(),
												new TypeToken<List<Tianzi_Info>>() {
												}.getType());
								// Titles are filled in order. If only one post comes back, tv2 and
								// tv3 keep the text set in the layout.
								if (product_list.size() > 0) {
									if (product_list.size() > 0) {
										tv1.setText(product_list.get(0)
												.getTitle());
									}
									if (product_list.size() > 1) {
										tv2.setText(product_list.get(1)
												.getTitle());
									}
									if (product_list.size() > 2) {
										tv3.setText(product_list.get(2)
												.getTitle());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure is only logged; product_list stays null, so the title
						// clicks do nothing.
						LogUtils.d("网络异常");
					}
				});
	}
}
