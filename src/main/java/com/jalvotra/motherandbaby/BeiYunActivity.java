/*
 * Shows the pregnancy-preparation screen under a fixed title; tapping the save area opens
 * SelectType2Activity. This activity is not finished, so pressing back on the next screen returns
 * here.
 */
package com.jalvotra.motherandbaby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvotra.motherandbaby.utils.TitleUtil;

public class BeiYunActivity extends Activity{
	
	private RelativeLayout rl_baocun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bei_yun);
		new TitleUtil(this).setTitle("备孕中");
		rl_baocun=(RelativeLayout) findViewById(R.id.rel_save_beiyun);
		rl_baocun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BeiYunActivity.this,SelectType2Activity.class));
			}
		});
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
