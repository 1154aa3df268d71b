package com.ixnomex.dinox.business.component.play.util;

import com.ixnomex.dinox.ui.control.util.Utils;

/**
 * The play component's view of the SD card, answered by the app's Utils.
 */
public class SdCardUtils {

	/**
	 * Asked anew on each call, as the card can come and go.
	 */
	public static boolean isCanUseSdCard() {
		return Utils.isSDCardViable();
	}

	/**
	 * Free space in bytes.
	 */
	public static long getFreeSpace() {
		return Utils.getSDCardRemainSize();
	}
}
