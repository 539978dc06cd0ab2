/*
 * Collects a new delivery address: receiver name, phone number, detailed address, and a province,
 * city and district picked in a separate area chooser. onclick serves both the area field, which
 * starts the chooser for a result, and the submit control. Submitting checks each field in turn
 * and returns the values as Intent extras with RESULT_OK. onActivityResult stores the picked parts
 * in province, city and qu and shows them joined together in the area field.
 */
package com.jalvotra.motherandbaby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.PhoneFormatCheckUtils;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mrwujay.cascade.activity.ChooseArear;

public class Points_address_inputActivity extends Activity{

	/**
	 * Set only by onActivityResult; returned as the city extra, alongside province and qu, which
	 * go back as the province and county extras.
	 */
	private String city;
	private String qu;
	private String province;
	@ViewInject(R.id.editText1)
	private EditText et_name;
	@ViewInject(R.id.editText2)
	private EditText et_phone;
	@ViewInject(R.id.editText3)
	private EditText et_address;
	@ViewInject(R.id.textView1)
	private TextView tv_province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_address_input);
		ViewUtils.inject(this);
		new TitleUtil(this).setTitle("新建收货地址");

		}

	public void onclick(View view){
		switch (view.getId()) {
		case R.id.textView1:
			startActivityForResult(new Intent(Points_address_inputActivity.this,ChooseArear.class), 1);
			break;
		case R.id.textView2:
			// The checks run in a fixed order and stop at the first failure, each with its own
			// toast. The area check comes last and tests the shown text, not the stored fields.
			if (TextUtils.isEmpty(et_name.getText().toString())) {
				T.showShort(getApplicationContext(), "收货人不能为空");
				return;
			}
			if(TextUtils.isEmpty(et_phone.getText().toString())){
				T.showShort(getApplicationContext(), "手机号码不能为空");
				return;
			}
			if (!PhoneFormatCheckUtils.isChinaPhoneLegal(et_phone.getText().toString())) {
				T.showShort(getApplicationContext(), "请输入正确的手机号");
				return;
			}
			if(TextUtils.isEmpty(et_address.getText().toString())){
				T.showShort(getApplicationContext(), "详细地址不能为空");
				return;
			}
			if(TextUtils.isEmpty(tv_province.getText().toString())){
				T.showShort(getApplicationContext(), "省份城市不能为空");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("shouhuoren", et_name.getText().toString());
			intent.putExtra("mobile", et_phone.getText().toString());
			intent.putExtra("province", province);
			intent.putExtra("city", city);
			intent.putExtra("county", qu);
			intent.putExtra("addr", et_address.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("FaBu", requestCode+""+resultCode);
		// The chooser reports a picked area with result code 1, not RESULT_OK. Any missing key
		// falls back to the default given to getString.
		if (resultCode == 1) {
			Bundle bundle = data.getExtras();
			province = bundle.getString("provice","广东");
			city = bundle.getString("city","深圳");
			qu = bundle.getString("district","宝安");
			tv_province.setText(province+city+qu);
		}
	}
}
