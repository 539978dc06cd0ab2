/*
 * Posts a phone number and password to the user endpoint. On rcode 0 it opens LoginActivity with
 * the number prefilled and closes itself. The endpoint action and the title are protected fields,
 * so a subclass such as the password-recovery screen changes only them and reuses the form, the
 * checks and the request. Input must pass an empty check and then PhoneFormatCheckUtils before
 * anything is sent.
 */
package com.jalvotra.motherandbaby;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号和密码，成功后回到登录页并带上手机号
 */
public class ReginActivity extends BaseActivity {
    private EditText ed_phone, ed_password;
    // 注册(reg)；找回密码页改为重设密码(findpwd)
    protected String action = "reg", title = "注册";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regin);
        new TitleUtil(this).setTitle(title);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_password = (EditText) findViewById(R.id.ed_password);
        findViewById(R.id.rel_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked untrimmed, then the number's format is checked. Either
                // failure stops with a toast, and no request is sent.
                if (ed_phone.getText().toString().isEmpty() || ed_password.getText().toString().isEmpty()) {
                    T.showShort(getApplicationContext(), "请输入手机号码和密码");
                    return;
                }
                if (!PhoneFormatCheckUtils.isPhoneLegal(ed_phone.getText().toString())) {
                    T.showShort(getApplicationContext(), "请输入正确的手机号码");
                    return;
                }
                submit();
            }
        });
    }

    /**
     * 提交，成功后回到登录页
     */
    private void submit() {
        // Captured once so the number handed to the login screen is the one that was sent, even if
        // the field changes during the request.
        final String mobile = ed_phone.getText().toString();
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("pwd", ed_password.getText().toString());
        // The last query value is action: for example, reg for this screen or findpwd from the
        // subclass.
        util.send(HttpRequest.HttpMethod.POST, "http://api.motherbaby.example/td_muying/?m=appface&c=user&a=" + action, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject jobj = new JSONObject(response.result);
                    // The server's msg is shown for success and failure alike.
                    T.showShort(getApplicationContext(), jobj.optString("msg"));
                    if (jobj.optInt("rcode") == 0) {
                        Intent intent = new Intent(ReginActivity.this, LoginActivity.class);
                        // LoginActivity receives the number under userName.
                        intent.putExtra("userName", mobile);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                T.showShort(getApplicationContext(), "网络异常");
            }
        });
    }

    /**
     * 倒计时
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
        }
    }
}
