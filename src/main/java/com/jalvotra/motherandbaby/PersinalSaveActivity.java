/*
 * Provides one text-entry screen whose purpose comes from the "title" extra. The right-hand Save
 * action validates the input for that title and calls either the profile update or the
 * phone-binding request. On success, the entered text goes back to the caller through setResult
 * and the screen closes. Titles that match none of the four cases make Save do nothing.
 */
package com.jalvotra.motherandbaby;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.PhoneFormatCheckUtils;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersinalSaveActivity extends BaseActivity {
	/**
	 * The title both selects the save branch and serves as the result-extra key in
	 * updateInformation.
	 */
	private String title;
	private EditText et_info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persinal_save);
		et_info = (EditText) findViewById(R.id.et_info);
		title=getIntent().getStringExtra("title");
		new TitleUtil(this).setTitle(title).setRightTxt("保存").setOnRightTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The nickname, hospital and doctor cases reject blank (trimmed) input. The phone
				// case relies on PhoneFormatCheckUtils instead.
				if(TextUtils.equals("用户昵称",title)){
					if(TextUtils.isEmpty(et_info.getText().toString().trim()))
						T.showShort(getApplicationContext(),"请输入昵称");
					else{
						updateInformation(0);
					}
				}
				else if(TextUtils.equals("绑定手机号",title)){
					if(!PhoneFormatCheckUtils.isPhoneLegal(et_info.getText().toString().trim()))
						T.showShort(getApplicationContext(),"请输入正确的手机号");
					else{
						bindMobile();
					}
				}
				else if(TextUtils.equals("输入所在医院",title)){
					if(TextUtils.isEmpty(et_info.getText().toString().trim()))
						T.showShort(getApplicationContext(),"请输入医院名称");
					else{
						updateInformation(1);
					}
				}
				else if(TextUtils.equals("输入医生姓名",title)){
					if(TextUtils.isEmpty(et_info.getText().toString().trim()))
						T.showShort(getApplicationContext(),"请输入医生姓名");
					else{
						updateInformation(2);
					}
				}
			}
		});
	}

	/**
	 * 修改个人信息
	 */
	private void updateInformation(int flag) {
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		// flag 0 sends username, 1 sends hospital, and 2 sends doctor. Any other value sends only
		// uid.
		if(flag==0)
			params.addBodyParameter("username", et_info.getText().toString().trim());
		else if(flag==1)
			params.addBodyParameter("hospital", et_info.getText().toString().trim());
		else if(flag==2)
			params.addBodyParameter("doctor", et_info.getText().toString().trim());
		utils.send(HttpRequest.HttpMethod.POST, "http://api.service.example/td_muying/?m=appface&c=user&a=upinfo", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jobj =new JSONObject(responseInfo.result);
					System.out.println("updateInformation"+jobj.toString());
					int rcode =jobj.optInt("rcode");
					// optInt gives 0 when rcode is missing, so such a reply counts as success.
					if(rcode==0){
						Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent();
						// The result key is the title string itself, so the caller reads the value
						// back under the same title it passed in.
						intent.putExtra(title, et_info.getText().toString().trim());
						setResult(RESULT_OK, intent);
						finish();
					}
					else {
						Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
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

	private void bindMobile(){
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", Dapplication.userId);
		params.addBodyParameter("mobile", et_info.getText().toString().trim());
		utils.send(HttpRequest.HttpMethod.POST,"http://api.service.example/td_muying/?m=appface&c=user&a=bindmobile", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> objectResponseInfo) {
				try {
					LogUtils.d(objectResponseInfo.result);
					JSONObject obj=new JSONObject(objectResponseInfo.result);
					// getString throws JSONException when rcode is missing, which falls into the
					// catch with no toast. A numeric 0 becomes "0" and still matches.
					String rcode=obj.getString("rcode");
					if("0".equals(rcode)){
						Intent intent=new Intent();
						// Unlike updateInformation, the result is returned under the fixed key
						// "phone".
						intent.putExtra("phone", et_info.getText().toString().trim());
						setResult(RESULT_OK,intent);
						finish();
						// The toast uses the application context, so it still appears after finish
						// closes this screen.
						T.showShort(getApplicationContext(), "绑定成功");
					}
					else
						T.showShort(getApplicationContext(), "绑定失败");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				T.showShort(getApplicationContext(), "网络异常");
			}
		});
	}
}
