package com.ixnomex.dinox.ui.control.liveview;

import android.content.Context;
import android.content.Intent;

/**
 * 屏幕状态接收接口
 */
public interface IScreenStatusListener {
	/**
	 * 状态接收
	 */
	public void onStatusReceive(Context context, Intent intent);
}
