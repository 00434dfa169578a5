package com.cyterio.app.reduceweight.selfdefineui.wheel;

/**
 * Wheel适配器接口
 */
public interface WheelAdapter {
	
	/**
	 * 获取项的总个数（多少项）
	 * 
	 * @return item的总个数
	 */
	int getItemsCount();

	/**
	 * 获取相关位置的项目（索引）从（0到计数-1）
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text或null
	 */
	String getItem(int index);
	
	/**
	 * 获取item的最大长度。
	 * 如果有这个信息，wheel视图可以优化它的大小
	 * 
	 * @return the maximum length of item texts或-1，如果形状不均匀
	 */
	int getMaximumLength();
}
