/*
 * Offers two round image buttons for choosing the baby's sex. Tapping one opens BabyInfoActivity
 * with the "sex" extra set to the label matching that image. This screen stays on the back stack.
 */
package com.jalvotra.motherandbaby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvotra.motherandbaby.utils.TitleUtil;
import com.jalvotra.motherandbaby.view.RoundImageView;

/**
 * 类描述：宝宝性别
 */
public class SettingSexActivity extends Activity{

	private RoundImageView mBoy;
	private RoundImageView mGril;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_sex);
		new TitleUtil(this).setTitle("宝宝性别");
		mBoy = (RoundImageView) findViewById(R.id.img_baby_male);
		mBoy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The extra carries a display label string, not a code, so the receiving screen
				// gets exactly this text.
				startActivity(new Intent(SettingSexActivity.this,BabyInfoActivity.class).putExtra("sex", "男孩"));
			}
		});
		mGril = (RoundImageView) findViewById(R.id.img_baby_gril);
		mGril.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingSexActivity.this,BabyInfoActivity.class).putExtra("sex", "女孩"));
				
			}
		});
		mBoy.setImageResource(R.drawable.boy);
		mGril.setImageResource(R.drawable.gril);
	}
}
