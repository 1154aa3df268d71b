package com.ixnomex.dinox.ui.component;

/**
 * The interface for validating information received from CustomEditText<br/>
 *
 */
public interface OnValidListener {
	/**
	 * isValid reports the outcome of the validation check.
	 */
	void onValidity(boolean isValid);
}
