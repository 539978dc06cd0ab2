/*
 * Shows a web page in a WebView whose address comes from the starting intent's "show_url" extra,
 * with JavaScript on and a ReWebChomeClient that drives the progress bar. Links open inside the
 * same view, because the WebViewClient declines every override. The title-bar back image and the
 * hardware back key both step back through the page history first and only leave the screen when
 * there is none. The right-hand title image closes the screen at once.
 */
package com.jalvotra.motherandbaby;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.helper.ReWebChomeClient;
import com.jalvotra.motherandbaby.utils.TitleUtil;

public class Chanjian_ZhiNanActivity extends BaseActivity implements ReWebChomeClient.OpenFileChooserCallBack{
	
	
	String intent_name ="账户余额";
	String mm="http://service.example/td_muying/?m=m&c=prenatal_examination&a=detail&id=1";
	private WebView wenzhang_web;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chanjian__zhi_nan);
		new TitleUtil(this).setTitle("初级产检小贴士");
		
		// The extra replaces the field's initial address, so the page shown is always the one the
		// caller passed.
		mm=getIntent().getStringExtra("show_url");
			
		wenzhang_web=(WebView) findViewById(R.id.wenzhang_web);
		
		
		setview();
		new TitleUtil(this).setRightImg1(R.drawable.wangyecha).setOnRightImg1ClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	/**
	 * Needs wenzhang_web to be assigned before it runs, because it configures and loads that view.
	 */
	private void setview() {
        ProgressBar progressBar=(ProgressBar) findViewById(R.id.myProgressBar1);
        wenzhang_web.getSettings().setJavaScriptEnabled(true);
       
        wenzhang_web.setWebChromeClient(new ReWebChomeClient(this, progressBar));
        // Returning false lets the WebView load each clicked link itself instead of handing it to
        // another app.
        wenzhang_web.setWebViewClient(new  WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // Loading starts only after both clients are set, so progress and link handling cover the
        // first page.
        wenzhang_web.loadUrl(mm);
        findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (wenzhang_web.canGoBack()) {
                    wenzhang_web.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg,
            String acceptType) {
        
    }
	/**
	 * Back is consumed only while the WebView has history; otherwise the default handling closes
	 * the activity.
	 */
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && wenzhang_web.canGoBack()) {
	            wenzhang_web.goBack();   //goBack()表示返回WebView的上一页面
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }

}
