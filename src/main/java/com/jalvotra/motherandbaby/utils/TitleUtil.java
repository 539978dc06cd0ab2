/*
 * Binds the views of a shared title bar (centre, left and right text, a back image and two right
 * images) from an Activity or from a Fragment's root view. Callers then set them up through
 * chained setters that each return this. The Activity constructor makes the back image finish the
 * activity. The Fragment constructor hides the back image and points it at the host activity.
 * Setters that fill a view also set it VISIBLE.
 */
package com.jalvotra.motherandbaby.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvotra.motherandbaby.R;

public class TitleUtil {
	TextView txtCenter;
	TextView txtLeft;
	TextView txtRight;
	ImageView iv_right1;
	ImageView iv_right2;
	ImageView leftBack;
	public TitleUtil(final Context context) {
		// The context must be an Activity whose current layout contains these ids; otherwise the
		// cast, or the listener setup below, fails.
		txtCenter=(TextView) ((Activity) context).findViewById(R.id.txt_center);
		txtLeft=(TextView) ((Activity) context).findViewById(R.id.txt_left);
		txtRight=(TextView) ((Activity) context).findViewById(R.id.txt_right);
		leftBack=(ImageView) ((Activity) context).findViewById(R.id.img_left);
		iv_right1=(ImageView) ((Activity) context).findViewById(R.id.img_right);
		iv_right2=(ImageView) ((Activity) context).findViewById(R.id.img_right2);
		leftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
	}
	public TitleUtil(final Fragment mFragment)
	{
		// getView() is non-null only after the fragment's view has been created, so this
		// constructor must not run before onCreateView.
		txtCenter=(TextView) mFragment.getView().findViewById(R.id.txt_center);
		txtLeft=(TextView) mFragment.getView().findViewById(R.id.txt_left);
		txtRight=(TextView) mFragment.getView().findViewById(R.id.txt_right);
		leftBack=(ImageView) mFragment.getView().findViewById(R.id.img_left);
		// Hidden by default in fragments; setLeftImg shows it again, and a click then finishes the
		// host activity.
		leftBack.setVisibility(View.GONE);
		iv_right1=(ImageView) mFragment.getView().findViewById(R.id.img_right);
		iv_right2=(ImageView) mFragment.getView().findViewById(R.id.img_right2);
		leftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragment.getActivity().finish();
			}
		});
	}
	
	public TitleUtil setLeftImg(){
		leftBack.setVisibility(View.VISIBLE);
		return this;
	}
	public TitleUtil hiddenLeft(){
		leftBack.setVisibility(View.GONE);
		return this;
	}
	/**
	 * 设置标题 
	 */
	public TitleUtil setTitle(String Title){
		txtCenter.setText(Title);
		return this;
	}
	/**
	 * Has the same effect as setOnRightClickListener, but returns nothing, so it cannot be
	 * chained.
	 */
	public void setOnRightTextClickListener(View.OnClickListener onListener){
		txtRight.setOnClickListener(onListener);
	}
	/**
	 * 设置右边的文本
	 */	
	public TitleUtil setRightTxt(String RightTxt){
		txtRight.setVisibility(View.VISIBLE);
		txtRight.setText(RightTxt);
		return this;
	}
	
	/**
	 * 设置左边的文本
	 */	
	public TitleUtil setLeftTxt(String LeftTxt){
		txtLeft.setVisibility(View.VISIBLE);
		txtLeft.setText(LeftTxt);	
		return this;
	}

	public TitleUtil setRightImg1(int rightImg){
		iv_right1.setVisibility(View.VISIBLE);
		iv_right1.setImageResource(rightImg);
		return this;
	}
	public TitleUtil setRightImg2(int rightImg){
		iv_right2.setVisibility(View.VISIBLE);
		iv_right2.setImageResource(rightImg);
		return this;
	}
	/**
	 * 左边按钮监听
	 */
	public TitleUtil setOnLeftClickListener(View.OnClickListener onListener){
		// Replaces the default listener that finished the activity.
		leftBack.setOnClickListener(onListener);
		return this;
	}
	/**
	 * 右边按钮监听
	 */
	public TitleUtil setOnRightClickListener(View.OnClickListener onListener){
		txtRight.setOnClickListener(onListener);
		return this;
	}
	
	public TitleUtil setOnRightImg1ClickListener(View.OnClickListener onListener){
		iv_right1.setOnClickListener(onListener);
		return this;
	}
	
	public TitleUtil setOnRightImg2ClickListener(View.OnClickListener onListener){
		iv_right2.setOnClickListener(onListener);
		return this;
	}
	
}
