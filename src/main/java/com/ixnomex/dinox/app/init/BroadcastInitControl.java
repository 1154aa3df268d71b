/*
 * Registers one receiver for screen-on and screen-off broadcasts at construction. On screen-on
 * with no network it shows a toast, and every screen event is then forwarded to the registered
 * IScreenStatusListener objects. The listener list is guarded by its own lock in add, remove and
 * dispatch. unregisterBroadcast must be called once to undo the registration made by the
 * constructor.
 */
package com.ixnomex.dinox.app.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.NetStatusUtil;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.liveview.IScreenStatusListener;

import java.util.ArrayList;

public class BroadcastInitControl {
	/**
	 * Serves as both the listener store and the lock for every access to it.
	 */
	private final ArrayList<IScreenStatusListener> mScreenStatusListenerList = new ArrayList<IScreenStatusListener>();

	private Context mContext = null;
	private BroadcastReceiver mScreenBroadcastReceiver;

	public BroadcastInitControl(Context context) {
		mContext = context;
		registerBroadcast();
	}

	/**
	 * 注册广播
	 */
	public void registerBroadcast() {
		mScreenBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The toast is shown only for screen-on while offline; screen-off events and
				// online screen-on events still reach the listeners below.
				if (!NetStatusUtil.isNetConnectivity() && Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
					// 统一提示
					CustomToast.makeText(context, R.string.kErrorNetworkNotReachable, 0).show();
				}

				synchronized (mScreenStatusListenerList) {
					// Listeners are called while the lock is held, so a listener must not add or
					// remove listeners from inside onStatusReceive, because the list is iterated
					// directly.
					for (IScreenStatusListener tem : mScreenStatusListenerList) {
						tem.onStatusReceive(context, intent);
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		mContext.registerReceiver(mScreenBroadcastReceiver, filter);
	}

	public void addScreenBroadCastListener(IScreenStatusListener listener) {
		synchronized (mScreenStatusListenerList) {
			// Null is ignored; adding the same listener twice makes it receive each event twice,
			// and each remove takes out one occurrence.
			if (listener != null) {
				mScreenStatusListenerList.add(listener);
			}
		}
	}

	public void removeScreenBroadCastListener(IScreenStatusListener listener) {
		synchronized (mScreenStatusListenerList) {
			if (listener != null) {
				mScreenStatusListenerList.remove(listener);
			}
		}
	}

	/**
	 * 解注册广播
	 */
	public void unregisterBroadcast() {
		mContext.unregisterReceiver(mScreenBroadcastReceiver);
	}
}
