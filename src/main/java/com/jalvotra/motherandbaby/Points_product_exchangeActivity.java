/*
 * Lets the user exchange points for a product handed over by the caller: shows its name and point
 * cost, collects a delivery address from Points_address_inputActivity, and posts the exchange to
 * the server. The address fields filled in onActivityResult are the ones exchangeProduct sends,
 * and onclick refuses to submit while the address line is empty, so an address result must arrive
 * before the exchange request. A successful response closes the screen.
 */
package com.jalvotra.motherandbaby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.bean.Points_product_details;
import com.jalvotra.motherandbaby.bean.T;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class Points_product_exchangeActivity extends Activity {
	/**
	 * These fields are bound by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_info)
	private TextView tv_info;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.tv_price_final)
	private TextView tv_price_final;
	
	/**
	 * Product passed as the serializable "data" extra; its code is sent as pcode.
	 */
	Points_product_details details;
	
	//联系人地址相关
	String shouhuoren;
	String mobile;
	
	/**
	 * Like shouhuoren and mobile, these address parts stay null until an address result comes
	 * back.
	 */
	String province;
	String city;
	String county;
	String addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_product_exchange);
		// Binding must happen before setdata, which writes to the injected views.
		ViewUtils.inject(this);
		
		setdata();
	}
	
	private void setdata() {
		details = (Points_product_details) getIntent().getSerializableExtra("data");
		tv_info.setText(details.getName());
		// Price and final price show the same point value.
		tv_price.setText(details.getPoint());
		tv_price_final.setText(details.getPoint());
	}
	
	public void onclick(View view)
	{
		switch (view.getId()) {
		case R.id.ll_input_address://输入地址
			// Request code 1 ties the result to the address branch in onActivityResult.
			startActivityForResult(new Intent(this,Points_address_inputActivity.class), 1);
			break;
		case R.id.points_product_duihuan://兑换产品
			// The address line is only filled by onActivityResult, so this check also ensures the
			// address fields sent with the exchange are set.
			if (TextUtils.isEmpty(tv_address.getText().toString())) {
				T.showShort(getApplicationContext(), "请填写地址");
				return;
			}
			//点击兑换按钮
			exchangeProduct(details.getCode());
			
			break;
		default:
			//点击返回按钮
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.e("FaBu", ""+requestCode+resultCode);
		//返回一个地址对象
		if (requestCode==1 && resultCode==RESULT_OK) {
			// Only a RESULT_OK reply for request 1 gets here; a cancelled pick keeps any earlier
			// address, and a missing key falls back to the given default.
			Bundle bundle = data.getExtras();
			shouhuoren = bundle.getString("shouhuoren", "广东");
			mobile = bundle.getString("mobile", "广东");
			province = bundle.getString("province", "广东");
			city = bundle.getString("city", "深圳");
			county = bundle.getString("county", "宝安");
			addr = bundle.getString("addr", "宝安");
			tv_address.setText(province+city+county+","+addr);
		}

	}
	
	//兑换商品
	private void exchangeProduct(String pcode)
	{
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("pcode", pcode);//商品编号
		params.addBodyParameter("shouhuoren", shouhuoren);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("province", province);
		params.addBodyParameter("city", city);
		params.addBodyParameter("county", county);
		params.addBodyParameter("addr", addr);
	    util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=order&a=exchange",params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("exchangeProduct---->>>"+responseInfo.result);
				//解析数据
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					int rcode = jobj.optInt("rcode");
					// Any nonzero rcode is shown with the same not-enough-points message and the
					// screen stays open.
					if (rcode == 0) {
						//兑换成功
						T.showShort(getApplicationContext(), "兑换成功");
						finish();
					}
					else {
						T.showShort(getApplicationContext(), "积分不足");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
}
