/*
 * Sends a report on a post, a question or an article. The kind and id come from the intent, and
 * the reason is picked or typed by the user. The click handler resolves one reason string, and
 * submit posts it with uid; rcode 0 closes the screen.
 */
package com.jalvotra.motherandbaby;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
 * 举报：extra "type"（bbs 帖子 / advice 咨询 / article 文章）和 "pid"，选一个原因或自己填写后提交
 */
public class ReportActivity extends BaseActivity {
    private RadioGroup rg_reason;
    private EditText ed_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        new TitleUtil(this).setTitle("举报");
        rg_reason = (RadioGroup) findViewById(R.id.rg_reason);
        ed_content = (EditText) findViewById(R.id.ed_content);
        findViewById(R.id.rel_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 填写的原因优先；"其他"须自己填写
                String content = ed_content.getText().toString().trim();
                int checked = rg_reason.getCheckedRadioButtonId();
                // Typed text wins even if a button is checked. Empty text with a preset reason
                // checked sends that button's label. Empty text with rb_other checked, or with
                // nothing checked (id -1), leaves content empty.
                if (content.isEmpty() && checked != -1 && checked != R.id.rb_other) {
                    content = ((RadioButton) findViewById(checked)).getText().toString();
                }
                // Only non-empty content reaches submit, so no blank reason is sent from this
                // screen.
                if (content.isEmpty()) {
                    T.showShort(getApplicationContext(), "请选择或填写举报原因");
                    return;
                }
                submit(content);
            }
        });
    }

    /**
     * 提交举报，成功后关闭
     */
    private void submit(String content) {
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", Dapplication.userId);
        // type and pid are read from the launching intent at send time and passed on unchanged.
        params.addBodyParameter("type", getIntent().getStringExtra("type"));
        params.addBodyParameter("pid", getIntent().getStringExtra("pid"));
        params.addBodyParameter("content", content);
        util.send(HttpRequest.HttpMethod.POST, "http://api.example/td_muying/?m=appface&c=report&a=pub", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject jobj = new JSONObject(response.result);
                    if (jobj.optInt("rcode") == 0) {
                        // Success shows a toast and finishes. Any other rcode shows the server's
                        // msg and keeps the screen open for another try.
                        T.showShort(getApplicationContext(), "举报成功");
                        finish();
                    } else {
                        T.showShort(getApplicationContext(), jobj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure keeps the screen and its input as they are.
                T.showShort(getApplicationContext(), "网络异常");
            }
        });
    }
}
