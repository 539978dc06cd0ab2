/*
 * Fetches the latest Android version once on open and shows its name, number and download address.
 * The button opens that address in a browser. The url field links the two: it stays null until a
 * response parses, so clicks before then do nothing.
 */
package com.jalvotra.motherandbaby;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.bean.T;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.ServerUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新：显示新版本和下载地址，点击下载用浏览器打开
 */
public class NotificationUpdateActivity extends BaseActivity {
    private TextView tv_version, tv_url;
    /**
     * Set only from the response and read only by the download button.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_update);
        new TitleUtil(this).setTitle("版本更新");
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_url = (TextView) findViewById(R.id.tv_url);
        findViewById(R.id.rel_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (url != null) {
                    // The stored address goes through ServerUrl.rewrite before it is parsed into a
                    // Uri for ACTION_VIEW.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerUrl.rewrite(url))));
                }
            }
        });
        HttpUtils util = new HttpUtils();
        util.send(HttpRequest.HttpMethod.GET, "http://app-server.example/td_muying/?m=appface&c=appversion&a=check", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    // getJSONObject throws when data is missing. That lands in the catch and
                    // leaves url null and the views unchanged.
                    JSONObject data = new JSONObject(response.result).getJSONObject("data");
                    url = data.optString("android_url");
                    // Missing keys fall back to empty text and version 0. For example, name 2.1
                    // and version 21 show 新版本：2.1（21）.
                    tv_version.setText("新版本：" + data.optString("android_name") + "（" + data.optInt("android_version") + "）");
                    tv_url.setText(url);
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
