/*
 * Shows the baby profile layout and sets the title bar text.
 */
package com.jalvotra.motherandbaby;

import android.app.Activity;
import android.os.Bundle;

import com.jalvotra.motherandbaby.utils.TitleUtil;

public class BabyInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_info);
		new TitleUtil(this).setTitle("宝宝资料");
	}
}
