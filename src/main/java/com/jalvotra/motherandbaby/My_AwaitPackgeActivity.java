/*
 * Hosts a screen titled 待产包 with two tabs: ll_quanzi1 shows the mom fragment and ll_quanzi2 the
 * baby fragment. Both fragments stay in fl_content_await together, and a tab switch hides one and
 * shows the other, so neither is recreated on a switch. On KitKat and later the status bar is made
 * translucent and tinted with main_color. setCurrentSelect keeps the tab highlight matched to the
 * fragment that is showing.
 */
package com.jalvotra.motherandbaby;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalvotra.motherandbaby.baseactivity.SystemBarTintManager;
import com.jalvotra.motherandbaby.fragmnet.AwaitPackge_BabyFragment;
import com.jalvotra.motherandbaby.fragmnet.AwaitPackge_Momfragment;
import com.jalvotra.motherandbaby.utils.TitleUtil;

public class My_AwaitPackgeActivity extends FragmentActivity implements View.OnClickListener {
	private LinearLayout array[];
	private AwaitPackge_Momfragment momfragment;
	private AwaitPackge_BabyFragment babyFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.activity_my__await_packge);
		  // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version check before
		  // setTranslucentStatus and the tint manager.
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
	            setTranslucentStatus(true);  
	            SystemBarTintManager tintManager = new SystemBarTintManager(this);  
	        tintManager.setStatusBarTintEnabled(true);  
	        tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_color)); 
	        }  
		new TitleUtil(this).setTitle("待产包");
		initeView();
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)  
    private void setTranslucentStatus(boolean on) {  
        Window win = getWindow();  
       WindowManager.LayoutParams winParams = win.getAttributes();  
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
        if (on) {  
            winParams.flags |= bits;  
        } else {  
            winParams.flags &= ~bits;  
        }  
        win.setAttributes(winParams);  
    }
	private void initeView() {
		// Index 0 is the mom tab and 1 the baby tab; setCurrentSelect and onClick rely on this
		// order.
		array = new LinearLayout[2];
		array[0] = (LinearLayout) findViewById(R.id.ll_quanzi1);
		array[1] = (LinearLayout) findViewById(R.id.ll_quanzi2);
		for (int i = 0; i < array.length; i++) {
			array[i].setOnClickListener(this);
		}
		// After a rotation the FragmentManager has restored both tabs, which are used again.
		momfragment = (AwaitPackge_Momfragment) getSupportFragmentManager().findFragmentByTag("mom");
		babyFragment = (AwaitPackge_BabyFragment) getSupportFragmentManager().findFragmentByTag("baby");
		if (momfragment == null) {
			momfragment = new AwaitPackge_Momfragment();
		}
		if (babyFragment == null) {
			babyFragment = new AwaitPackge_BabyFragment();
		}
		
		// Both fragments are added once with baby hidden, so the mom tab shows first; restored ones
		// keep the tab they showed, and setCurrentSelect below matches that.
		if (!momfragment.isAdded()) {
			getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.fl_content_await, momfragment, "mom")
			.add(R.id.fl_content_await, babyFragment, "baby")
			.hide(babyFragment).show(momfragment).commit();
		}
		for (int i = 0; i < array.length; i++) {
			array[i].setOnClickListener(this);
		}
		// A hidden mom fragment means the baby tab was showing before recreation, so index 1 is
		// highlighted; otherwise index 0 is.
		setCurrentSelect(momfragment.isHidden() ? 1 : 0);

	}
	/**
	 * An index outside 0..1 leaves no tab selected.
	 */
	private void setCurrentSelect(int current) {
		for (int i = 0; i < array.length; i++) {// 遍历选项，只选中当前项
			array[i].setSelected(false);
			if (current == i) {
				array[i].setSelected(true);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_quanzi1:
			setCurrentSelect(0);
			// Hide and show run in one transaction, so both fragments stay added and keep their
			// views and state.
			getSupportFragmentManager().beginTransaction().hide(babyFragment).show(momfragment).commit();
			break;
		case R.id.ll_quanzi2:
			setCurrentSelect(1);
			getSupportFragmentManager().beginTransaction().hide(momfragment).show(babyFragment).commit();
			break;
		
		default:
			break;
		}
	}

}
