package com.jalvotra.motherview.wheel;

/**
 * 
 * 类说明：数值改变监听器接口
 */
public interface OnWheelChangedListener {
	
	/**
	 * wheel组件数值改变
	 * @param wheel wheel组件
	 * @param oldValue 上一次改变时的值
	 * @param newValue 当前改变的值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
