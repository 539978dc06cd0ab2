/*
 * Shows two collection lists as fragments in one container, switched by two tab layouts that hide
 * one fragment and show the other. On recreation, the fragments are found by tag and reused rather
 * than added again, and the selected tab is restored from which fragment is hidden. On KitKat and
 * later, the status bar is made translucent and tinted with the app's main color.
 */
package com.jalvotra.motherandbaby;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvotra.motherandbaby.baseactivity.SystemBarTintManager;
import com.jalvotra.motherandbaby.fragmnet.CollectArticle_Fragment;
import com.jalvotra.motherandbaby.fragmnet.CollectTieziFragment;

public class Mycollection_Activity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Tab layouts: index 0 is the article tab and index 1 the tiezi tab, matching setCurrentSelect
	 * and onClick.
	 */
	private LinearLayout[] array;
	private CollectArticle_Fragment collectArticleFragment;
	private CollectTieziFragment collectTieziFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tiezi_manger);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			// A translucent status bar lets SystemBarTintManager draw the tint color behind it.
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);  
	        tintManager.setStatusBarTintEnabled(true);  
	        tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_color));
	        
		}
		initeView();
		img_left = (ImageView)findViewById(R.id.img_left);
		img_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets the translucent-status bit, and AND with its complement clears it; other
            // window flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	private ImageView img_left;
	private void  initeView(){
		array =new LinearLayout[2];
		array[0]=(LinearLayout)findViewById(R.id.ll_quanzi1);
		array[1]=(LinearLayout)findViewById(R.id.ll_quanzi2);
		for (int i = 0; i < array.length; i++) {
			array[i].setOnClickListener(this);
		}
		// 重建时（如旋转屏幕）沿用恢复的两个页面
		collectArticleFragment = (CollectArticle_Fragment) getSupportFragmentManager().findFragmentByTag("article");
		collectTieziFragment = (CollectTieziFragment) getSupportFragmentManager().findFragmentByTag("tiezi");
		// Fragments restored after recreation keep their tags, so new instances are made only on
		// first launch.
		if (collectArticleFragment == null) {
			collectArticleFragment = new CollectArticle_Fragment();
		}
		if (collectTieziFragment==null) {
			collectTieziFragment=new CollectTieziFragment();
		}
		// The transaction runs only when the article fragment is not yet attached. On first launch
		// it adds both fragments and shows the article one, so a restored layout is never added
		// twice.
		if (!collectArticleFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_content_ask_info, collectArticleFragment, "article")
			.add(R.id.fl_content_ask_info, collectTieziFragment, "tiezi")
	        .hide(collectTieziFragment)
	        .show(collectArticleFragment)
	        .commit();
		}
		for (int i = 0; i < array.length; i++) {
			array[i].setOnClickListener(this);
		}
		// After restoration the tiezi tab may be the visible one. A hidden article fragment
		// therefore selects tab 1; otherwise tab 0 is selected.
		setCurrentSelect(collectArticleFragment.isHidden() ? 1 : 0);
		
	}
/**
 * Every tab is deselected, and then only the one at current is selected. A value outside 0 and 1
 * leaves no tab selected.
 */
private void setCurrentSelect(int current) {
		
		for (int i = 0; i < 2; i++) {
			array[i].setSelected(false);
			if (current == i) {
				array[i].setSelected(true);
			}
		}
	}
	@SuppressLint("Recycle") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_quanzi1:
			setCurrentSelect(0);
			// Each tab click hides the other fragment and shows its own. Both stay attached, so
			// their state is kept between switches.
			getSupportFragmentManager().beginTransaction()
            .hide(collectTieziFragment)
            .show(collectArticleFragment)
            .commit();
			break;
		case R.id.ll_quanzi2:
			setCurrentSelect(1);
			getSupportFragmentManager().beginTransaction()
            .hide(collectArticleFragment)
            .show(collectTieziFragment)
            .commit();
			
			break;

		default:
			break;
		}
		
	}

}
