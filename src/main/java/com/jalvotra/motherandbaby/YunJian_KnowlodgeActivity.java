/*
 * Shows a knowledge screen that pairs a web page, loaded for the current user id, with a four-tab
 * panel of fragments that share one container. onCreate finds the web view, configures and loads
 * it in setview, builds the tabs in initeView, and then wires the title bar. Both the title's left
 * button and the hardware back key step back through the web view's history and fall through to
 * closing or default handling only when there is none. Tab clicks hide three fragments, show one,
 * and move the selected state and the underline view to the clicked tab.
 */
package com.jalvotra.motherandbaby;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalvotra.motherandbaby.applycation.Dapplication;
import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Knowledge1;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Knowledge2;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Knowledge3;
import com.jalvotra.motherandbaby.fragmnet.Fragment_Knowledge4;
import com.jalvotra.motherandbaby.helper.ReWebChomeClient;
import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.lidroid.xutils.util.ServerUrl;

public class YunJian_KnowlodgeActivity extends BaseActivity implements View.OnClickListener,ReWebChomeClient.OpenFileChooserCallBack{
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	
	/**
	 * Holds the four tab containers in order ll_ss1 to ll_ss4, so a tab's array position is the
	 * number that setCurrentSelect takes.
	 */
	private LinearLayout[] array;
	private Fragment_Knowledge1 fragment_Knowledge1;
	private Fragment_Knowledge2 fragment_Knowledge2;
	private Fragment_Knowledge3 fragment_Knowledge3;
	private Fragment_Knowledge4 fragment_Knowledge4;
	private int index;
	private WebView wenzhang_web;
	
	/**
	 * Built when the field is initialised, so it uses whatever Dapplication.userId holds as this
	 * instance is created; a later change to the id does not reach this page.
	 */
	String url = "http://api.example/td_muying/?m=m&c=yunjianzhishi&uid="+Dapplication.userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yun_jian__knowlodge1);
		// Must be found before setview and before the title listeners run, since both use
		// wenzhang_web directly.
		wenzhang_web = (WebView)findViewById(R.id.wenzhang_web);
		setview();
		initeView();
		// The right image only closes the screen, while the left button first walks back through
		// the pages visited inside the web view.
		new TitleUtil(YunJian_KnowlodgeActivity.this).setTitle("知识库").setRightImg1(R.drawable.wangyecha)
		.setOnRightImg1ClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				}).setOnLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(wenzhang_web.canGoBack())
						{
							wenzhang_web.goBack();
						}else{
							finish();
						}
						
					}
		});
	}
	
	
	private void setview(){
		ProgressBar myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar1);
		WebSettings webSettings = wenzhang_web.getSettings();
		webSettings.setJavaScriptEnabled(true);  //网页加载支持js代码的执行
		// Passes this activity and the page's progress bar to the chrome client, which gets them
		// as constructor arguments.
		wenzhang_web.setWebChromeClient(new ReWebChomeClient(YunJian_KnowlodgeActivity.this,myProgressBar));
		// Returning false lets the WebView load clicked links itself, so navigation stays in this
		// view and builds the history that canGoBack and goBack rely on.
		wenzhang_web.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//返回true表示由自己处理界面跳转
				//返回false,表示要跳转的网页(url),回调给系统层,进行调度
				return false;
			}
		});
		wenzhang_web.loadUrl(ServerUrl.rewrite(url));
	}
	
	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg,
			String acceptType) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//如果当前网页不支持返回操作，就销毁当前界面，
		boolean b = false;
		// Back is consumed only when the web view has a page to return to; any other key, or back
		// with no history, goes to the superclass handler.
		if(keyCode == KeyEvent.KEYCODE_BACK && wenzhang_web.canGoBack()){
			wenzhang_web.goBack();	
			b = true;
		}else{
			b =  super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	private void initeView(){
		array = new LinearLayout[4];
		array[0] = (LinearLayout) findViewById(R.id.ll_ss1);
		array[1] = (LinearLayout) findViewById(R.id.ll_ss2);
		array[2] = (LinearLayout) findViewById(R.id.ll_ss3);
		array[3] = (LinearLayout) findViewById(R.id.ll_ss4);
		
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
		view4 = findViewById(R.id.view4);
		// A fragment is created only when its field is still null, so an existing instance is
		// reused rather than replaced.
		if(fragment_Knowledge1 == null){
			fragment_Knowledge1 = new Fragment_Knowledge1();
		}
		if(fragment_Knowledge2 == null){
			fragment_Knowledge2 = new Fragment_Knowledge2();
		}
		if(fragment_Knowledge3 == null){
			fragment_Knowledge3 = new Fragment_Knowledge3();
		}
		if(fragment_Knowledge4 == null){
			fragment_Knowledge4 = new Fragment_Knowledge4();
		}
		
		// All four fragments go into the same container in one transaction, and three are hidden
		// so only the first is visible; switching tabs later uses hide and show, so each fragment
		// keeps its state instead of being recreated.
		getSupportFragmentManager().beginTransaction().add(R.id.earch_fragment, fragment_Knowledge1).add(R.id.earch_fragment, fragment_Knowledge2).add(R.id.earch_fragment, fragment_Knowledge3).add(R.id.earch_fragment, fragment_Knowledge4)
		.hide(fragment_Knowledge4).hide(fragment_Knowledge3).hide(fragment_Knowledge2).show(fragment_Knowledge1).commit();
		
		for (int i = 0; i < array.length; i++) {
			array[i].setOnClickListener(this);
		}
		// Marks the first tab as selected to match the first fragment, which is the one left
		// showing.
		setCurrentSelect(0);
	}

	/**
	 * Clears every tab, then selects only the one at current; for example 2 selects array[2]
	 * (ll_ss3) alone, and a value outside 0 to 3 leaves no tab selected.
	 */
	private void setCurrentSelect(int current){
		for (int i = 0; i < array.length; i++) {
			array[i].setSelected(false);
			if(current == i){
				array[i].setSelected(true);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Each tab id has its own switch, and the ids differ, so a click runs at most one case: it
		// shows that tab's fragment, makes its underline view visible, and hides the other three.
		switch (v.getId()) {
		case R.id.ll_ss1  :
			getSupportFragmentManager().beginTransaction().hide(fragment_Knowledge2).hide(fragment_Knowledge3).hide(fragment_Knowledge4).show(fragment_Knowledge1).commit();
			index=0;
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			view4.setVisibility(View.INVISIBLE);
			setCurrentSelect(0);
			break;
		}
		switch (v.getId()) {
		case R.id.ll_ss2  :
			getSupportFragmentManager().beginTransaction().hide(fragment_Knowledge1).hide(fragment_Knowledge3).hide(fragment_Knowledge4).show(fragment_Knowledge2).commit();
			index=2;
			setCurrentSelect(1);
			view2.setVisibility(View.VISIBLE);
			view1.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			view4.setVisibility(View.INVISIBLE);
			break;
		}
		switch (v.getId()) {
		case R.id.ll_ss3  :
			getSupportFragmentManager().beginTransaction().hide(fragment_Knowledge1).hide(fragment_Knowledge2).hide(fragment_Knowledge4).show(fragment_Knowledge3).commit();
			index =1;
			setCurrentSelect(2);
			view3.setVisibility(View.VISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view1.setVisibility(View.INVISIBLE);
			view4.setVisibility(View.INVISIBLE);
			break;
		}
		switch (v.getId()) {
		case R.id.ll_ss4  :
			getSupportFragmentManager().beginTransaction().hide(fragment_Knowledge1).hide(fragment_Knowledge2).hide(fragment_Knowledge3).show(fragment_Knowledge4).commit();
			index=3;
			setCurrentSelect(3);
			view4.setVisibility(View.VISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			view1.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
