package com.cyterio.app.reduceweight.selfdefineui.wheel;

/**
 * Wheel滚动监听器
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动正在开始的回调方法
	 * 
	 * @param wheel
	 *            wheel视图
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 滚动已经完成的回调方法
	 * 
	 * @param wheel
	 *            wheel视图
	 */
	void onScrollingFinished(WheelView wheel);
}
