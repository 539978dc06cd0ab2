package com.jalvotra.motherview.wheel;

/**
 * 
 * 类说明： Wheel adapter.
 */
public interface WheelAdapter {
	
	/**
	 * 获取数据适配器长度
	 * @return the items count
	 */
	public int getItemsCount();
	
	/**
	 * 获取对应项对应的文本
	 * @param index 数据的索引
	 * @return 索引对应下标的文本
	 */
	public String getItem(int index);
	
	/**
	 * 获取单个文本的最大长度
	 * @return 文本的最大长度
	 */
	public int getMaximumLength();
}
