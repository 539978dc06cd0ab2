/*
 * Shows two fragments in one container and switches between them with two tab views. Both
 * fragments are added once in onCreate and are then only hidden or shown, so each keeps its state
 * and loaded list while the other is visible. The tab views in array and the fragments share index
 * order: 0 is the not-yet-replied list and 1 is the replied one. setCurrentSelect keeps exactly
 * one tab selected.
 */
package com.jalvotra.motherandbaby;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvotra.motherandbaby.fragmnet.FragmentAsk_off;
import com.jalvotra.motherandbaby.fragmnet.FragmentAsk_on;
import com.jalvotra.motherandbaby.utils.TitleUtil;

/**
 * 咨询管理: my questions to doctors in two tabs, those not yet replied to (FragmentAsk_on,
 * advice/mylist2) and those a doctor has replied to (FragmentAsk_off, advice/mylist1).
 */
public class AskInfoActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Tab headers in fixed order: index 0 goes with fragmentAsk_on and index 1 with
	 * fragmentAsk_off. onClick and setCurrentSelect rely on this order.
	 */
	private LinearLayout[] array;
	private FragmentAsk_on fragmentAsk_on;
	private FragmentAsk_off fragmentAsk_off;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_info);
		new TitleUtil(this).setTitle("咨询管理");
		initeView();
	}

	private void initeView() {
		array = new LinearLayout[2];
		array[0] = (LinearLayout) findViewById(R.id.ll_quanzi1);
		array[1] = (LinearLayout) findViewById(R.id.ll_quanzi2);
		for (int i = 0; i < array.length; i++) {
			array[i].setOnClickListener(this);
		}
		if (fragmentAsk_on == null) {
			fragmentAsk_on = new FragmentAsk_on();
		}
		if (fragmentAsk_off == null) {
			fragmentAsk_off = new FragmentAsk_off();
		}
		// Adding both fragments and hiding the second in one transaction leaves only
		// fragmentAsk_on visible at start, which matches setCurrentSelect(0).
		getSupportFragmentManager().beginTransaction().add(R.id.fl_content_ask_info, fragmentAsk_on)
		.add(R.id.fl_content_ask_info, fragmentAsk_off)
		.hide(fragmentAsk_off)
		.show(fragmentAsk_on)
		.commit();
		setCurrentSelect(0);
	}

	private void setCurrentSelect(int current) {
		for (int i = 0; i < array.length; i++) {
			array[i].setSelected(current == i);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_quanzi1:
			setCurrentSelect(0);
			getSupportFragmentManager().beginTransaction()
			.hide(fragmentAsk_off)
			.show(fragmentAsk_on)
			.commit();
			break;
		case R.id.ll_quanzi2:
			setCurrentSelect(1);
			getSupportFragmentManager().beginTransaction()
			.hide(fragmentAsk_on)
			.show(fragmentAsk_off)
			.commit();
			break;
		default:
			break;
		}
	}
}
