/*
 * Shows the signed-in user's avatar, nickname and phone, loaded once by uid, and lets either text
 * be edited in PersinalSaveActivity. That editor is opened for a result with a title extra. The
 * request code tells onActivityResult which view to update with the returned value.
 */
package com.jalvotra.motherandbaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.PersonalInfo;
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
 * 个人资料：头像、昵称、绑定手机号
 */
public class PersionalInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_face;
	private TextView tv_nickname;
	private TextView tv_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persional_info);
		new TitleUtil(this).setTitle("个人资料");
		iv_face = (ImageView) findViewById(R.id.iv_face);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		findViewById(R.id.ll_nickname).setOnClickListener(this);
		findViewById(R.id.ll_mobile).setOnClickListener(this);
		getUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_nickname:
				// Request code 1 marks a nickname edit; onActivityResult reads the result extra
				// named after this same title.
				startActivityForResult(new Intent(this, PersinalSaveActivity.class).putExtra("title", "用户昵称"), 1);
				break;
			case R.id.ll_mobile:
				// Request code 2 marks a phone edit, whose result comes back under the phone
				// extra.
				startActivityForResult(new Intent(this, PersinalSaveActivity.class).putExtra("title", "绑定手机号"), 2);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An editor that is cancelled, or that returns no Intent, leaves both views as they were.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == 1) {
			tv_nickname.setText(data.getStringExtra("用户昵称"));
		} else if (requestCode == 2) {
			tv_mobile.setText(data.getStringExtra("phone"));
		}
	}

	/** 获取用户信息 */
	private void getUserInfo() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		utils.send(HttpRequest.HttpMethod.POST, "http://service.example/td_muying/?m=appface&c=user&a=info", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> objectResponseInfo) {
				try {
					LogUtils.d(objectResponseInfo.result);
					JSONObject jsonObject = new JSONObject(objectResponseInfo.result);
					// getString turns a numeric rcode into text too, so both 0 and "0" pass. A
					// missing rcode throws and is caught below.
					if ("0".equals(jsonObject.getString("rcode"))) {
						PersonalInfo personData = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), PersonalInfo.class);
						// The avatar loads asynchronously into iv_face from the face address in
						// the response.
						new BitmapUtils(PersionalInfoActivity.this).display(iv_face, personData.getFace());
						tv_nickname.setText(personData.getUsername());
						// An empty mobile shows 未绑定 instead of a blank line.
						tv_mobile.setText(personData.getMobile().isEmpty() ? "未绑定" : personData.getMobile());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Only a toast is shown; the views keep their layout defaults.
				T.showShort(getApplicationContext(), "网络异常");
			}
		});
	}
}
