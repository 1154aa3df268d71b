package com.ixnomex.dinox.ui.component.wheel;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {

	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param WheelView
	 *            the wheel view whose state has changed
	 * @param oldValue
	 *            the old value of current item
	 * @param newValue
	 *            the new value of current item
	 */
	void onChanged(WheelView WheelView, int oldValue, int newValue);
}
