/*
 * Counts fetal movements over a one-hour session and posts the total. Tapping rel_start starts a
 * 3600000 ms KjCountDownTimer feeding mHandler, which shows the remaining time in mTimer. Each tap
 * on iv_ceter adds one to num, swaps iv_ceter for rel_num and starts a 300000 ms timer feeding
 * mHandler1. When that timer ends, iv_ceter comes back, so taps within five minutes count once.
 * When the hour ends, mHandler sends num through setPub and resets it to zero. The back key, the
 * left image and tv_cancel all open setExit's confirmation dialog, and onDestroy cancels both
 * timers.
 */
package com.jalvotra.motherandbaby;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.time.KjCountDownTimer;
import com.jalvotra.motherandbaby.view.SnapUpCountDownTimerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNumTainumActivity extends BaseActivity {
	private RelativeLayout rel_start, iv_ceter;
	private TextView tv_time, tv_minite, txt_right;
	private RelativeLayout rel_num;
	private TextView tv_num, tv_cancel;
	private ImageView img_left;
	public SnapUpCountDownTimerView daoji_time;
	private LinearLayout lin_webview;
	private AlertDialog.Builder builder;// 对话框
	private Context context;
	ReginActivity.MyCount mycount;

	/** 开奖到计时进行中 **/
	private static final int UI_KAI_JIANG_DAO_JI_SHI_MSG = 1;
	/** 开奖进行中 **/
	private static final int UI_KAI_JIANG_ZHONG_MSG = 2;
	/** 开奖到计时进行中 **/
	private static final int UI_KAI_JIANG_DAO_JI_SHI_MSG1 = 1;
	/** 开奖进行中 **/
	private static final int UI_KAI_JIANG_ZHONG_MSG1 = 2;
	/** 定时时间 **/
	private long mSetTotalTime = 3600000;
	/** 定时每次回调间隔 **/
	private long mSetDownValue = 1000;
	/**
	 * Hour-long session timer, replaced by a new instance whenever a session starts from rel_start
	 * or restarts from mTimer.
	 */
	private KjCountDownTimer kJCountDownTimer;
	/**
	 * Five-minute lockout timer, replaced by a fresh one on every counted tap.
	 */
	private KjCountDownTimer kJCountDownTimer1;
	private TextView mTimer;// 计时显示
	private String showTimer;// 显示时间
	private String showTimer1;// 显示时间
	/**
	 * Movements counted in the current hour; setPub sends it, and the end-of-hour branch resets it
	 * to 0.
	 */
	private int num = 0;
	/** 计时处理 **/
	private Handler mHandler = new Handler() {
		// what 1 carries the remaining milliseconds in msg.obj and refreshes the hour display;
		// what 2 marks the end of the hour.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 倒计时进行中
			case UI_KAI_JIANG_DAO_JI_SHI_MSG:
				showTimer = changeTimerFormat(Long.parseLong(msg.obj.toString()));
				// Each tick re-enables counting after the end-of-hour branch turned it off, so a
				// restarted session becomes tappable on its first tick.
				iv_ceter.setClickable(true);
				mTimer.setText(showTimer + "");
				break;
			// 倒计时结束，提交胎动次数
			case UI_KAI_JIANG_ZHONG_MSG:
				mTimer.setText("完毕");
				// setPub copies num into the request parameters before num is cleared below, so
				// the posted count is the finished hour's total.
				setPub();
				iv_ceter.setClickable(false);
				num = 0;
			// The end-of-hour case has no break and falls into default, which only breaks.
			default:
				break;
			}
		}
	};
	/** 定时时间 **/
	private long mSetTotalTime1 = 300000;
	/** 定时每次回调间隔 **/
	private long mSetDownValue1 = 1000;

	/** 计时处理 **/
	private Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 倒计时进行中
			case UI_KAI_JIANG_DAO_JI_SHI_MSG1:
				// Shows the remaining lockout time in tv_minite; for example, 299000 ms is shown
				// as "04:59".
				showTimer1 = changeTimerFormat(Long.parseLong(msg.obj.toString()));
				tv_minite.setText(showTimer1 + "");
				break;
			// 倒计时结束，恢复可点击
			case UI_KAI_JIANG_ZHONG_MSG1:
				// Once the five minutes are over, the tap target returns and the count view is
				// hidden.
				iv_ceter.setVisibility(View.VISIBLE);
				rel_num.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_num_tainum);
		txt_right = (TextView) findViewById(R.id.txt_right1);
		img_left=(ImageView) findViewById(R.id.img_left);
		txt_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyNumTainumActivity.this,
						Taidong_RecordActivity.class);
				startActivity(intent);
			}
		});
		img_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setExit();
			}
		});
		setView();
	}
	
	private void setExit() {
		 //对话框
        builder = new AlertDialog.Builder(this);
        builder.setMessage("确定退出此次数胎动").setPositiveButton("是",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                	finish();
                }
            }).setNegativeButton("否",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }

            }).create();
        builder.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back skips super.onKeyDown and opens the dialog instead, so only the dialog's 是 button
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
            setExit();

            return false;
        } else {
            return super.onKeyDown(keyCode, event);

        }
	}
	
	private void setView() {
		rel_start = (RelativeLayout) findViewById(R.id.rel_start);
		iv_ceter = (RelativeLayout) findViewById(R.id.iv_ceter);
		tv_time = (TextView) findViewById(R.id.tv_time);
		rel_num = (RelativeLayout) findViewById(R.id.rel_num);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		daoji_time = (SnapUpCountDownTimerView) findViewById(R.id.tv_daojitime);
		lin_webview=(LinearLayout) findViewById(R.id.lin_webview);
		tv_minite = (TextView) findViewById(R.id.tv_minite);
		mTimer = (TextView) findViewById(R.id.tv_hour);
		rel_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the hour. Hiding rel_start right after keeps a second session from being
				// started through it.
				kJCountDownTimer = new KjCountDownTimer(mSetTotalTime,
						mSetDownValue, mHandler);
				kJCountDownTimer.start();
				rel_start.setVisibility(View.GONE);
				iv_ceter.setVisibility(View.VISIBLE);
			}
		});
		iv_ceter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_cancel.setVisibility(View.VISIBLE);
				iv_ceter.setVisibility(View.INVISIBLE);
				rel_num.setVisibility(View.VISIBLE);
				// Counts the movement, then starts a fresh five-minute timer whose end brings
				// iv_ceter back.
				num++;
				kJCountDownTimer1 = new KjCountDownTimer(mSetTotalTime1,
						mSetDownValue1, mHandler1);
				kJCountDownTimer1.start();
				tv_num.setText(num + "");
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					setExit();
			}
		});
		
		lin_webview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyNumTainumActivity.this,WebView_Details.class);
				intent.putExtra("data", "帮助说明");
				startActivity(intent);
			}
		});
		mTimer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mTimer shows 完毕 only after the hour has ended, so a tap then starts a new hour,
				// while a tap during a running session does nothing.
				if (mTimer.getText().toString().equals("完毕")) {
					kJCountDownTimer = new KjCountDownTimer(mSetTotalTime,
							mSetDownValue, mHandler);
					kJCountDownTimer.start();
				}
			}
		});
		rel_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the count view during the lockout only shows a toast; num is not
				// changed.
				Toast.makeText(getApplicationContext(), "5分钟之内胎动只算一次", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 时间格式转换
	 * 
	 * @param timer 毫秒数
	 * @return 整小时数，或 mm:ss
	 */
	public static String changeTimerFormat(long timer) {
		String showTimer = null;
		// Example: 3600000 gives day 0 and h 1, so the result is "1小时"; 3599000 gives h 0, m 59, s
		// 59, so "59:59"; 300000 gives "05:00". Minutes and seconds below 10 get a leading zero.
		long day = timer / (1000 * 60 * 60 * 24);
		long h = timer % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
		long m = timer % (1000 * 60 * 60) / (1000 * 60);
		if (day == 0 && h > 0) {
			showTimer = h + "小时";
		} else {
			long s = timer % (1000 * 60) / (1000);
			String Strm = m + "";
			String Strs = s + "";
			if (m < 10) {
				Strm = "0" + m;
			}
			if (s < 10) {
				Strs = "0" + s;
			}
			showTimer = Strm + ":" + Strs;
		}
		return showTimer;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both timers stops them posting to the handlers after the activity is gone;
		// either may still be null if it was never started.
		if (kJCountDownTimer != null) {
			kJCountDownTimer.cancel();
		}
		if (kJCountDownTimer1 != null) {
			kJCountDownTimer1.cancel();
		}
		iv_ceter.setVisibility(View.VISIBLE);
		rel_num.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_num_tainum, menu);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Posts the user id and this hour's count. The reply is only logged; a network failure shows
	 * "网络异常".
	 */
	private void setPub() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",Dapplication.userId);
		params.addBodyParameter("number",num+"");
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"https://app.example/td_muying/?m=appface&c=fetal_movement&a=pub",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> ss) {
						try {
							LogUtils.d(ss.result);
							// A reply with rcode 0 is printed, any other rcode is logged as a
							// request error, and text that is not JSON only prints the stack
							// trace.
							JSONObject jobj = new JSONObject(ss.result);
							int rcode = jobj.optInt("rcode");
							if (rcode == 0) {
								jobj.optJSONObject("data");
								System.out.println("可以发送"+jobj.toString());
							} else {
								LogUtils.d("请求错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
}
