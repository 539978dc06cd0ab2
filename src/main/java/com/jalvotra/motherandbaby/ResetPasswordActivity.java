/*
 * Changes the signed-in user's password by sending the old and new values with uid. On rcode 0 it
 * also overwrites the password saved in the login preferences, but only when one is already
 * stored, and then closes. Other outcomes show a message and keep the screen open.
 */
package com.jalvotra.motherandbaby;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.T;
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
 * 修改密码：输入原密码和新密码
 */
public class ResetPasswordActivity extends BaseActivity {
    private EditText ed_old_password, ed_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        new TitleUtil(this).setTitle("修改密码");
        ed_old_password = (EditText) findViewById(R.id.ed_old_password);
        ed_password = (EditText) findViewById(R.id.ed_password);
        findViewById(R.id.rel_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty; nothing else is checked here, so any other rule
                // on the new password comes back only as the server's msg.
                if (ed_old_password.getText().toString().isEmpty() || ed_password.getText().toString().isEmpty()) {
                    T.showShort(getApplicationContext(), "请输入原密码和新密码");
                    return;
                }
                submit();
            }
        });
    }

    /**
     * 提交，成功后记下新密码并返回
     */
    private void submit() {
        // Captured before sending so the value written to preferences is the one the server
        // accepted.
        final String pwd = ed_password.getText().toString();
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        params.addBodyParameter("oldpwd", ed_old_password.getText().toString());
        params.addBodyParameter("pwd", pwd);
        util.send(HttpRequest.HttpMethod.POST, "http://app-server.example/td_muying/?m=appface&c=user&a=uppwd", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject jobj = new JSONObject(response.result);
                    if (jobj.optInt("rcode") == 0) {
                        T.showShort(getApplicationContext(), "修改成功");
                        // 登录页记住的密码随之更新
                        if (getSharedPreferences("login", Context.MODE_PRIVATE).contains("password")) {
                            // commit writes synchronously, before finish runs below.
                            getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("password", pwd).commit();
                        }
                        finish();
                    } else {
                        // Any non-zero rcode shows the server's msg and leaves the preferences
                        // untouched.
                        T.showShort(getApplicationContext(), jobj.optString("msg"));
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
}
