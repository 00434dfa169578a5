package com.cyterio.app.reduceweight.selfdefineui.wheel;

/**
 * Wheel值改变的监听器
 */
public interface OnWheelChangedListener {

	/**
	 * 当前项已经改变的回调函数
	 * 
	 * @param wheel
	 *            wheel视图
	 * @param oldValue
	 *            旧的值
	 * @param newValue
	 *            新的值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
	
}
