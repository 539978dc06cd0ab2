/*
 * Shows one web page in a full-screen WebView: onCreate sets the title from the "data" extra,
 * turns on JavaScript and loads the "url" extra after passing it through ServerUrl.rewrite. The
 * back key first steps back through the WebView's own history and only leaves the activity when
 * there is none.
 */
package com.jalvotra.motherandbaby;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.lidroid.xutils.util.ServerUrl;

/**
 * 网页详情：显示 extra "url" 的网页，标题为 extra "data"
 */
public class WebView_Details extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_details);
        new TitleUtil(this).setTitle(getIntent().getStringExtra("data"));
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // 页内链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // With no "url" extra the page stays blank instead of loading null.
        if (url != null) {
            webView.loadUrl(ServerUrl.rewrite(url));
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
