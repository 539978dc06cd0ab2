/*
 * Loads one points product by the pid extra and shows its picture, name, point cost and
 * description, then lets the user go on to exchange it. The details field is the hand-off: it is
 * filled only by a successful load and is passed whole to Points_product_exchangeActivity.
 */
package com.jalvotra.motherandbaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.Points_product_details;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商品详情：图片、名称、积分、介绍，点击兑换进入确认兑换
 */
public class Points_product_detailsActivity extends BaseActivity {
	private ImageView iv_product_pic;
	private TextView tv_product_name;
	private TextView tv_product_point;
	private TextView tv_product_desc;
	/**
	 * Null until getDetails parses a reply with rcode 0; it stays null after any failure.
	 */
	Points_product_details details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_product_details);
		new TitleUtil(this).setTitle("商品详情");
		iv_product_pic = (ImageView) findViewById(R.id.iv_product_pic);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		tv_product_point = (TextView) findViewById(R.id.tv_product_point);
		tv_product_desc = (TextView) findViewById(R.id.tv_product_desc);
		findViewById(R.id.tv_exchange).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 详情未加载完时不能兑换
				if (details != null) {
					Intent intent = new Intent(Points_product_detailsActivity.this, Points_product_exchangeActivity.class);
					// Passing the bean as an extra needs Points_product_details to be Serializable
					// or Parcelable.
					intent.putExtra("data", details);
					startActivity(intent);
				}
			}
		});
		getDetails(getIntent().getStringExtra("pid"));
	}

	private void getDetails(String pid) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		// The product id goes to the server under the name pcode, not pid.
		params.addBodyParameter("pcode", pid);
		util.send(HttpRequest.HttpMethod.POST, "http://shop.example/td_muying/?m=appface&c=product&a=detail", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("getDetails---->>>" + responseInfo.result);
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					if (jobj.optInt("rcode") == 0) {
						// details is assigned before the views are filled, so the exchange button
						// works as soon as this line succeeds.
						details = new Gson().fromJson(jobj.optJSONObject("data").toString(), Points_product_details.class);
						new BitmapUtils(Points_product_detailsActivity.this).display(iv_product_pic, details.getPic());
						tv_product_name.setText(details.getName());
						// The point cost gets a 积分 suffix; for example, 500 shows 500积分.
						tv_product_point.setText(details.getPoint() + "积分");
						tv_product_desc.setText(details.getDesc());
					} else {
						// A non-zero rcode shows the server's msg and leaves details null.
						T.showShort(getApplicationContext(), jobj.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure also leaves details null, so the exchange button stays inert.
				T.showShort(getApplicationContext(), "网络异常");
			}
		});
	}
}
