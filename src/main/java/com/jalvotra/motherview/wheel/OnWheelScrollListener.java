package com.jalvotra.motherview.wheel;

/**
 * 
 * 类说明：wheel滚动或静止监听器
 */
public interface OnWheelScrollListener {
	
	/**
	 * wheel 开始滚动回调
	 * @param wheel 当前wheel组件
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * wheel 停止滚动回调
	 * @param wheel 当前wheel组件
	 */
	void onScrollingFinished(WheelView wheel);
}
