package com.jalvotra.motherview.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 
 * 类说明：完全自定制的wheel组件适配器
 */
public interface WheelViewAdapter {

	/**
	 * 注册一个数据模型改变观察者
	 * @param observer 数据模型观察者
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * 搁置一个已注册的数据模型观察者
	 * @param observer 数据模型观察者
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
	
	/**
	 * 获取wheel组件item个数
	 * @return item的个数
	 */
	public int getItemsCount();
	
	/**
	 * 获取一个视图，包含制定索引的项目
	 * @param index item的索引
	 * @param convertView 回收再利用的视图。这可以是<code>null</code>，但如果不是，它也可以有一行的先前枚举相同的UI
	 * @param parent 这个视图附着到,永远不会<code> null</code>.
	 * @return 包含多条数据的视图
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 获取一个空的wheel组件项目
	 * @param convertView 可再利用的旧视图
	 * @param parent the parent view that empty view should be attached to
	 * @return empty item view or <code>null</code> if an empty item uses the same layout
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
}
