package com.ixnomex.dinox.ui.component.wheel;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {

	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param WheelView
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView WheelView);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param WheelView
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView WheelView);
}
