package com.ixnomex.dinox.ui.control.liveview;

/**
 * 窗口上的事件监听接口
 */
public interface OnWindowClickListener {

	/**
	 * 打开单通道
	 * 
	 * @param window
	 *            事件触发的窗口
	 */
	public void openSingleChannel(WindowStruct window);

	/**
	 * 刷新当前窗口状态
	 * 
	 * @param window
	 *            刷新的窗口对象
	 */
	public void onRefresh(WindowStruct window);

}
