/*
 * Shows and edits the signed-in user's pregnancy profile: area, hospital, doctor, due date and
 * mother status. On creation it binds the views, records today's date as the date picker's lower
 * bound, fetches the profile by `Dapplication.userId` and fills the views from the reply. Taps on
 * fields open sub-screens for a result or a date picker, and their replies are written back into
 * the same views. The title bar's right text posts those view contents back to the server. The
 * status dialog chain posts the chosen status and, for a born child, a baby record.
 */
package com.jalvotra.motherandbaby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.PersonalInfo;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.mrwujay.cascade.activity.ChooseArear;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改孕妈信息
 *
 */
public class My_MominfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Area parts from the area picker's reply; they are joined with commas so the location click
	 * can split them back into three parts.
	 */
	private String city;
	private String qu;
	private String province;
	private EditText ed_yuchan_data;
	private TextView tv_location;
	private TextView tv_hospital_name;
	private TextView tv_mom_type;
	private LinearLayout lin_yuchanqi;
	private LinearLayout lin_type;
	private TextView ed_yisheng;
	/**
	 * Last date chosen in the picker, as `yyyy-MM-dd`.
	 */
	String sbs;
	/**
	 * Time taken once in `setdate`; `onPrepareDialog` uses it as the earliest date the picker
	 * allows.
	 */
	Calendar calendar;

	PersonalInfo personData;
	private int mDay;
	private int mMonth;
	private int mYear;
	private int mHour;
	private int mMinute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my__mominfo);
		// The title bar is set up before `setView` and `getUserInfo`, and views are bound before
		// the request starts, so its callback can fill them.
		new TitleUtil(this).setTitle("孕妈资料").setRightTxt("保存");
		setView();
		setdate();
		getUserInfo();

		new TitleUtil(this).setOnRightTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateInformation();
			}
		});

	}

	private void setView() {
		tv_hospital_name = (TextView) findViewById(R.id.tv_hospital_name);
		ed_yuchan_data = (EditText) findViewById(R.id.ed_yuchan_data);
		ed_yisheng = (TextView) findViewById(R.id.tv_yisheng);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_mom_type = (TextView) findViewById(R.id.tv_mom_type);
		lin_yuchanqi = (LinearLayout) findViewById(R.id.lin_yuchanqi);
		lin_type = (LinearLayout) findViewById(R.id.lin_type);
		tv_hospital_name.setOnClickListener(this);
		ed_yisheng.setOnClickListener(this);
		ed_yuchan_data.setOnClickListener(this);
		tv_location.setOnClickListener(this);
		tv_mom_type.setOnClickListener(this);
		findViewById(R.id.ll_basedata).setOnClickListener(this);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Hospital and doctor both reuse `PersinalSaveActivity` and are told apart by request
			// codes 3 and 4; `onActivityResult` reads the reply under an extra key equal to the
			// title sent here.
			case R.id.tv_hospital_name:
				startActivityForResult(
						new Intent(this, PersinalSaveActivity.class).putExtra(
								"title", "输入所在医院"), 3);
				break;
			case R.id.ed_yuchan_data:
				// The default locale is replaced with the resources' configured locale before the
				// date dialog is shown.
				Locale defLocale = getResources().getConfiguration().locale;
				Locale.setDefault(defLocale);
				// Dialog id 0 is built by `onCreateDialog` and reset to the range and last date by
				// `onPrepareDialog` on each showing.
				showDialog(0);
				break;
			case R.id.tv_mom_type:
				askIsReset();
				break;
			case R.id.tv_location:

				String proviceName = "";
				String cityName = "";
				String districtName = "";
				// The current location is passed as the picker's starting point only when it
				// splits into exactly three comma-separated parts, as in "A,B,C"; any other text
				// sends three empty strings.
				if (!TextUtils.isEmpty(tv_location.getText().toString().trim())) {
					if (tv_location.getText().toString().trim().contains(",")) {
						String[] temp = tv_location.getText().toString().trim()
								.split(",");
						if (temp.length == 3) {
							proviceName = temp[0];
							cityName = temp[1];
							districtName = temp[2];
						}
					}

				}

				startActivityForResult(
						new Intent(this, ChooseArear.class).putExtra(
								"proviceName", proviceName).putExtra(
								"cityName", cityName).putExtra("districtName",
								districtName), 1);

				break;
			case R.id.tv_yisheng:
				startActivityForResult(new Intent(this,
						PersinalSaveActivity.class)
						.putExtra("title", "输入医生姓名"), 4);
				break;
			case R.id.ll_basedata:
				startActivity(new Intent(this, PersionalInfoActivity.class));
				break;
			default:
				break;
		}
	}

	/** 是否要重置孕妈状态 */
	private void askIsReset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Confirming leaves for `Select_Type1Activity` and finishes this screen, so the profile is
		// chosen again there rather than edited here.
		builder.setTitle("确定要重置孕妈状态？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(My_MominfoActivity.this, Select_Type1Activity.class);
				startActivity(intent);
				finish();
			}
		}).setNegativeButton("取消", null);
		builder.create().show();
	};

	int whichs;
	String[] items = { "备孕中", "怀孕中", "孩子已出生" };

	/**
	 * The current label is matched against `items` to preselect it, falling back to index 0 when
	 * nothing matches, such as "暂未设置".
	 */
	public void setMom_Type() {
		int curType = 0;
		for (int i = 0; i < items.length; i++) {
			if (tv_mom_type.getText().equals(items[i])) {
				curType = i;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("孕妈状态")
				.setSingleChoiceItems(items, curType,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								whichs = which;
								System.out.println("选中的值" + items[which]);
								tv_mom_type.setText(items[which]);
								// The server code is the index plus one: "备孕中" at index 0 is sent
								// as "1", and "孩子已出生" at index 2 as "3", matching the codes
								// `getUserInfo` reads.
								setSelect_Type(String.valueOf((which + 1)));
								dialog.dismiss();
							}
						});

		builder.create().show();
	}

	int which_sex;
	String[] item_sex = { "男孩", "女孩" };

	/**
	 * Shows the baby sex choice; the chosen label itself, "男孩" or "女孩", is what `setInt_Baby`
	 * posts.
	 */
	public void setBaby_Sex() {
		int curSex = 0;
		for (int i = 0; i < item_sex.length; i++) {
			if (tv_mom_type.getText().equals(item_sex[i])) {
				curSex = i;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("宝宝性别")
				.setSingleChoiceItems(item_sex, curSex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								which_sex = which;
								System.out.println("选中的值" + item_sex[which]);
								setInt_Baby(item_sex[which]);
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * 选择孕妈状态的接口
	 */
	private void setSelect_Type(final String pregnant) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("pregnant", pregnant);
		util.send(
				HttpRequest.HttpMethod.POST,
				"https://service.example/td_muying/?m=appface&c=user&a=pregnant",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.d(responseInfo.result);
							JSONObject jobj = new JSONObject(responseInfo.result);
							// `optInt` gives 0 when "rcode" is missing or not a number, so such a
							// reply counts as success here.
							if (jobj.optInt("rcode") == 0) {
								JSONObject jdata = jobj.optJSONObject("data");
								if (pregnant.equals("3")) {
									setBaby_Sex();
								}
								System.out.println("可以发送"+jobj.toString());

							} else {
								LogUtils.d("请求错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}

	/** 孩子已出生的接口 */
	private void setInt_Baby(String sex) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("babyname", "小宝");
		params.addBodyParameter("birthday", "2017-3-15");
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("weight", "8");
		params.addBodyParameter("height", "30");
		util.send(
				HttpRequest.HttpMethod.POST,
				"https://service.example/td_muying/?m=appface&c=user_baby&a=pub",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							LogUtils.d(responseInfo.result);
							JSONObject jobj = new JSONObject(responseInfo.result);
							if (jobj.optInt("rcode") == 0) {
								JSONObject jdata = jobj.optJSONObject("data");
								System.out.println("可以发送"+jobj.toString());
							} else {
								LogUtils.d("请求错误");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("FaBu", requestCode + "" + resultCode);
		// Reply codes must match those sent in `onClick`: 3 for hospital and 4 for doctor. Their
		// results are applied only when the result is `RESULT_OK`.
		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				String returnData = data.getStringExtra("输入所在医院");
				tv_hospital_name.setText(returnData);
			}
		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				String returnData = data.getStringExtra("输入医生姓名");
				ed_yisheng.setText(returnData);
			}
		} else if (resultCode == 1) {
			// Each missing area extra falls back to its default name before the three parts are
			// joined with commas.
			Bundle bundle = data.getExtras();
			province = bundle.getString("provice", "广东省");
			city = bundle.getString("city", "深圳市");
			qu = bundle.getString("district", "宝安区");
			tv_location.setText(province + "," + city + "," + qu);
		}
	}

	/** 获取用户信息 */
	private void getUserInfo() {
		final HttpUtils utils = new HttpUtils();
		final RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		utils.send(HttpRequest.HttpMethod.POST, "https://service.example/td_muying/?m=appface&c=user&a=info", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> objectResponseInfo) {
				try {
					LogUtils.d(objectResponseInfo.result);
					JSONObject jsonObject = new JSONObject(objectResponseInfo.result);
					// Here the code is compared as the string "0", unlike the `optInt` check in
					// the other callbacks.
					String rcode = jsonObject.getString("rcode");
					if ("0".equals(rcode)) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						personData = new Gson().fromJson(jsonData.toString(), PersonalInfo.class);
						long regtime = Long.valueOf(personData.getRegtime());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						// `regtime` is taken as seconds and scaled to milliseconds for `Date`, so
						// 1000 becomes 1000000 ms.
						String times = sdf.format(new Date(regtime * 1000L));
						// Empty fields show a hint instead of text, so the view text stays empty
						// and an empty value is posted back on save.
						if (personData.getAddress().isEmpty()) {
							tv_location.setHint("暂未设置");
						} else {
							tv_location.setText(personData.getAddress());
						}
						if (personData.getHospital().isEmpty()) {
							tv_hospital_name.setHint("暂未设置");
						} else {
							tv_hospital_name.setText(personData.getHospital());
						}
						if (personData.getDoctor().isEmpty()) {
							ed_yisheng.setHint("暂未设置");
						} else {
							ed_yisheng.setText(personData.getDoctor());
						}
						if (personData.getDue_date().isEmpty()) {
							ed_yuchan_data.setHint("暂未设置");
						} else {
							ed_yuchan_data.setText(personData.getDue_date());
						}
						// Status codes map to labels and to which row is shown. For "1" and "3",
						// `lin_type` is shown and the due-date row is hidden. For "2", only the
						// due-date row is made visible. Any other value leaves the views as they
						// are.
						if (personData.getPregnant().isEmpty()) {
							tv_mom_type.setText("暂未设置");
						} else if (personData.getPregnant().equals("1")) {
							lin_type.setVisibility(View.VISIBLE);
							lin_yuchanqi.setVisibility(View.GONE);
							tv_mom_type.setText("备孕中");
						} else if (personData.getPregnant().equals("2")) {
							lin_yuchanqi.setVisibility(View.VISIBLE);
							tv_mom_type.setText("怀孕中");
						} else if(personData.getPregnant().equals("3")){
							lin_type.setVisibility(View.VISIBLE);
							lin_yuchanqi.setVisibility(View.GONE);
							tv_mom_type.setText("孩子已出生");
						}

					}
				}  catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Only network failures are reported to the user; a reply whose code is not "0"
				// leaves the views unfilled without a message.
				T.showShort(getApplicationContext(), "网络异常");
			}
		});
	}

	/** 修改信息 */
	private void updateInformation() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("address", tv_location.getText().toString());
		params.addBodyParameter("hospital", tv_hospital_name.getText().toString());
		params.addBodyParameter("doctor", ed_yisheng.getText().toString());
		params.addBodyParameter("due_date", ed_yuchan_data.getText().toString()
				.trim());

		utils.send(
				HttpRequest.HttpMethod.POST,
				"https://service.example/td_muying/?m=appface&c=user&a=upinfo",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jobj = new JSONObject(
									responseInfo.result);
							System.out.println("-------result--------"
									+ jobj.toString());
							if (jobj.optInt("rcode") == 0) {
								Toast.makeText(getApplicationContext(),
										"保存成功", Toast.LENGTH_SHORT).show();
								// On success, broadcasts the action
								// `com.cj.mom_type_Broadcastreceiver` before closing, so listeners
								// registered for that action are notified.
								Intent intent = new Intent("com.cj.mom_type_Broadcastreceiver");
								sendBroadcast(intent);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "更换失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
					}
				});
	}

	/**
	 * Seeds the picker fields with the current date; `mHour` and `mMinute` are stored alongside
	 * them.
	 */
	private void setdate() {
		calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				// Opens on `mYear`, `mMonth` and `mDay`, which start at today and then hold the
				// last date picked.
				dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
				break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// `DatePicker` months run from 0, so 1 is added, and month and day are zero-padded.
			// Month 2 and day 5 give "<year>-03-05", in the same `yyyy-MM-dd` shape that
			// `getUserInfo` formats dates in.
			StringBuilder sb = new StringBuilder().append(mYear).append("-").append((mMonth + 1 < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay);
			sbs = sb.toString();
			ed_yuchan_data.setText(sb.toString());
		}
	};

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case 0:
				Calendar c2 = Calendar.getInstance();
				// The latest selectable date is 280 days after the moment the dialog is prepared.
				// The earliest is the time stored in `calendar` by `setdate`, so past due dates
				// cannot be picked.
				c2.add(Calendar.DAY_OF_MONTH, 280);
				((DatePickerDialog) dialog).getDatePicker().setMaxDate(c2.getTimeInMillis());
				((DatePickerDialog) dialog).getDatePicker().setMinDate(calendar.getTimeInMillis());
				((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
		}
	}
}
