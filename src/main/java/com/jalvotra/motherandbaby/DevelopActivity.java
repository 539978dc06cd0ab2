/*
 * Shows the activity_develop layout under a title taken from the starting intent's "data_title"
 * extra.
 */
package com.jalvotra.motherandbaby;

import android.os.Bundle;

import com.jalvotra.motherandbaby.baseactivity.BaseActivity;
import com.jalvotra.motherandbaby.utils.TitleUtil;

public class DevelopActivity extends BaseActivity{
	private String data_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_develop);
		data_title=getIntent().getStringExtra("data_title");
		new TitleUtil(this).setTitle(data_title);
		
		
	}

}
