package com.ixnomex.dinox.ui.component;

/**
 * The listener when Android back key on soft keyboard pressed <br/>
 * */
public interface EditTextImeBackListener {
	/**
	 * ctrl is the field that got the back key; text is its content at that moment.
	 */
	void onImeBack(ClearEditText ctrl, String text);
}
