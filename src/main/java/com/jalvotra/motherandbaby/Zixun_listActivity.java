/*
 * Shows three list fragments in one container and switches between them with three tab layouts.
 * onCreate reads the "title" and "department" extras, sets the title, tints the status bar on
 * KitKat and later, then calls initeView to wire the tabs. The department value decides whether
 * the third tab is shown, and it is passed as the "department" argument to every fragment. The
 * fragments are added once under the tags "ask", "doctor" and "dietician". Later tab clicks only
 * hide and show them, so they are never recreated while the activity lives.
 */
package com.jalvotra.motherandbaby;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalvotra.motherandbaby.baseactivity.SystemBarTintManager;
import com.jalvotra.motherandbaby.fragmnet.Zixun_list_AskRelateFragment;
import com.jalvotra.motherandbaby.fragmnet.Zixun_list_DieticianListFragment;
import com.jalvotra.motherandbaby.fragmnet.Zixun_list_DoctorListFragment;
import com.jalvotra.motherandbaby.utils.TitleUtil;

/**
 * 资讯_列表
 */
public class Zixun_listActivity extends FragmentActivity implements View.OnClickListener {

	private LinearLayout[] array;
	private Zixun_list_AskRelateFragment fragmentAskRelate;
	private Zixun_list_DoctorListFragment doctorListFragment;
	private Zixun_list_DieticianListFragment dieticianListFragment;
	private String department;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun_list);
		title=getIntent().getStringExtra("title");
		new TitleUtil(this).setTitle(title);
		// Read before initeView runs, because initeView uses it both for tab visibility and for
		// the fragment arguments.
		department=getIntent().getStringExtra("department");
		// 重建时(如旋转)使用 FragmentManager 恢复的三个 fragment
		if (savedInstanceState != null) {
			// These tags must match the ones used when the fragments are added in initeView, or
			// the lookups return null and fresh fragments are built.
			fragmentAskRelate = (Zixun_list_AskRelateFragment) getSupportFragmentManager().findFragmentByTag("ask");
			doctorListFragment = (Zixun_list_DoctorListFragment) getSupportFragmentManager().findFragmentByTag("doctor");
			dieticianListFragment = (Zixun_list_DieticianListFragment) getSupportFragmentManager().findFragmentByTag("dietician");
		}
		// 添加沉浸系统栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 沉浸状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏
			tintManager.setStatusBarTintEnabled(true);
			// 设置状态栏颜色
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.main_color));
		}
		initeView();
	}

	/**
	 * Only called under the KITKAT version check in onCreate, because FLAG_TRANSLUCENT_STATUS
	 * needs API 19.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets only the translucent-status bit, and AND with its complement clears only
			// that bit, so other window flags are untouched.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// Writing the params back applies the changed flags to the window.
		win.setAttributes(winParams);
	}

	/**
	 * 初始化view
	 */
	private void initeView() {
		array = new LinearLayout[3];
		// Index order differs from the id numbers: index 1 is ll_quanzi3 and index 2 is
		// ll_quanzi2, matching the indices onClick passes to setCurrentSelect.
		array[0] = (LinearLayout) findViewById(R.id.ll_quanzi1);
		array[1] = (LinearLayout) findViewById(R.id.ll_quanzi3);
		array[2] = (LinearLayout) findViewById(R.id.ll_quanzi2);
		// TextUtils.equals is null-safe, so any department other than "1", including a missing
		// extra, hides the third tab. The middle tab then gets the right-edge background so the
		// two visible tabs look closed.
		if(!TextUtils.equals("1", department)){
			array[2].setVisibility(View.GONE);
			array[1].setBackgroundResource(R.drawable.selector_liner_bg_quanzi_right);
		}else{
			array[2].setVisibility(View.VISIBLE);
			array[1].setBackgroundResource(R.drawable.selector_liner_bg_quanzi_middle);
		}
		
		for (int i = 0; i < array.length; i++) {
			array[i].setOnClickListener(this);
		}

		// Null only on a first start; after recreation the instances found by tag are reused.
		if (fragmentAskRelate == null) {
			fragmentAskRelate = new Zixun_list_AskRelateFragment();
		}
		if(doctorListFragment == null){
			doctorListFragment =new Zixun_list_DoctorListFragment();
		}
		if(dieticianListFragment == null){
			dieticianListFragment = new Zixun_list_DieticianListFragment();
		}
		// Restored fragments (after a recreation) are already added, with their arguments.
		if (!fragmentAskRelate.isAdded()) {
			// One Bundle is shared as the arguments of all three fragments.
			Bundle data = new Bundle();
			data.putString("department", department);
			fragmentAskRelate.setArguments(data);
			doctorListFragment.setArguments(data);
			dieticianListFragment.setArguments(data);
			// All three fragments share one container; two are hidden so only the ask fragment
			// shows at first.
			getSupportFragmentManager().beginTransaction().
			add(R.id.fl_content_await, fragmentAskRelate, "ask")
			.add(R.id.fl_content_await, doctorListFragment, "doctor")
			.add(R.id.fl_content_await, dieticianListFragment, "dietician")
			.hide(doctorListFragment).hide(dieticianListFragment).show(fragmentAskRelate).commit();
		}

		for (int i = 0; i < array.length; i++) {
			array[i].setOnClickListener(this);
		}
		// Highlights the first tab, matching the ask fragment shown by the initial transaction.
		setCurrentSelect(0);
	}

	/**
	 * Clears every tab, then selects only the one whose index equals current. For example, 1
	 * highlights ll_quanzi3, and a value outside 0..2 leaves no tab selected.
	 */
	private void setCurrentSelect(int current) {
		for (int i = 0; i < array.length; i++) {
			array[i].setSelected(false);
			if (current == i) {
				array[i].setSelected(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each case hides two fragments and shows one. Hidden fragments stay added with their
		// views, so switching tabs does not rebuild their lists.
		switch (v.getId()) {
		case R.id.ll_quanzi1:
			setCurrentSelect(0);
			getSupportFragmentManager().beginTransaction().
			hide(doctorListFragment).hide(dieticianListFragment).show(fragmentAskRelate).commit();
			break;
		case R.id.ll_quanzi3:
			setCurrentSelect(1);
			getSupportFragmentManager().beginTransaction().
			hide(fragmentAskRelate).hide(dieticianListFragment).show(doctorListFragment).commit();
			break;
		case R.id.ll_quanzi2:
			setCurrentSelect(2);
			getSupportFragmentManager().beginTransaction().
			hide(fragmentAskRelate).hide(doctorListFragment).show(dieticianListFragment).commit();
			break;
		}
	}
}
