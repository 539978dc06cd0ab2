/*
 * Plain LinearLayout subclass adding nothing; with only the XML constructor, it is built from
 * layouts.
 */
package com.jalvotra.motherandbaby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 数胎动页面上倒计时的容器
 */
public class SnapUpCountDownTimerView extends LinearLayout {
	public SnapUpCountDownTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
