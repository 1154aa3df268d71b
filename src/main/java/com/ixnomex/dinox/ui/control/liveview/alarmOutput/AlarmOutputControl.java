/*
 * Drives the alarm toolbar button of the live view. On a click it queries a local device's alarm
 * outputs and opens AlarmOutputActivity for them. setCurrentWindow must be called as the selected
 * window changes, because clicks act only when mCurWindow is set, playing and has a last channel.
 * The portrait and landscape toolbars share one listener and are updated together. mIsAlarmOpen
 * records that the output screen was opened, and closeAlarm clears it along with the buttons'
 * selected state.
 */
package com.ixnomex.dinox.ui.control.liveview.alarmOutput;

import android.app.Activity;
import android.content.Intent;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.LiveViewConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.localdevice.OutputAlarmBusiness;
import com.ixnomex.dinox.entity.BaseDevice;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.component.Toolbar.ACTION_ENUM;
import com.ixnomex.dinox.ui.component.Toolbar.ActionImageButton;
import com.ixnomex.dinox.ui.component.Toolbar.OnItemClickListener;
import com.ixnomex.dinox.ui.control.liveview.LiveViewAgent;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct.WindowStatusEnum;
import com.ixnomex.dinox.ui.control.util.Utils;

public class AlarmOutputControl {

	private LiveViewAgent mAgent;
	private boolean mIsAlarmOpen;
	private Toolbar mToolbar;
	private Toolbar mLandToolbar;
	private WindowStruct mCurWindow;

	public AlarmOutputControl(LiveViewAgent agent) {
		this.mAgent = agent;
		mToolbar = mAgent.getToolBar();
		mLandToolbar = mAgent.getLandToolBar();
		initListeners();
	}

	private void initListeners() {
		OnItemClickListener listener = new OnItemClickListener() {
			@Override
			public void onItemClick(ActionImageButton view) {
				// Clicks on any other toolbar action are ignored here.
				if (view.getItemData().getActionID() == ACTION_ENUM.ALARM) {
					if (mCurWindow != null && mCurWindow.getWindowStatus() == WindowStatusEnum.PLAYING
							&& mCurWindow.getLastChannel() != null) {
						alarmOutputAction();
					}
				}
			}
		};
		mToolbar.addListener(listener);
		mLandToolbar.addListener(listener);
	}

	/**
	 * Requires a current window, and a device that is not a LocalDevice gets no response.
	 */
	public void alarmOutputAction() {
		BaseDevice baseDevice = mCurWindow.getLastDevice();
		// 判断是否为本地设备
		if (baseDevice instanceof LocalDevice) {
			final LocalDevice device = ((LocalDevice) baseDevice);
			// 如果查询成功
			boolean isSucess = OutputAlarmBusiness.getInstance().requestTogetOutPutAlarm(device);
			// Three outcomes follow: found outputs open the screen, an empty result shows the
			// no-output OSD, and a failed query shows the last error on the window.
			if (isSucess) {
				if(device.getOutPutAlarmCount() > 0){
					Intent intent = new Intent();
					intent.setClass(mAgent.getContext(), AlarmOutputActivity.class);
					// Only the database id is passed, and AlarmOutputActivity looks the device up
					// again by that id.
					intent.putExtra("device_db_id", device.getDBId());
					this.mAgent.getFragmentContext().startActivityForResult(intent, LiveViewConstant.ALARM_OUTPUT_REQUEST_CODE);
					if (CustomApplication.getInstance().getScreenInitControl().isLandScape()) {
						((Activity) mAgent.getContext()).overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						((Activity) mAgent.getContext()).overridePendingTransition(R.anim.popup_show,
								R.anim.popup_dismiss);
					}
					// Both toolbars show the button as selected while the output screen is open.
					mToolbar.setActionImageButtonSelected(ACTION_ENUM.ALARM, true);
					mLandToolbar.setActionImageButtonSelected(ACTION_ENUM.ALARM, true);
					
					setAlarmOpen(true);
				} else {
					// 如果返回了数据,但没有结果,灰屏提示“本设备无告警输出”
					Utils.updateOSD(mCurWindow, mCurWindow.getLastDevice().getName(), mCurWindow
							.getLastChannel().getChannelName(), R.string.kZeroAlarmOutput, true);
				}
				device.getOutPutAlarmList();

			} else {
				// 相应的OSD
				Utils.showWindowErrorInfo(mCurWindow, mCurWindow.getLastDevice().getName(), mCurWindow
						.getLastChannel().getChannelName(),
						ErrorsManager.getInstance().getLastError(), true);
			}
		}

	}

	public boolean isAlarmOpen() {
		return mIsAlarmOpen;
	}

	public void setAlarmOpen(boolean isOpen) {
		mIsAlarmOpen = isOpen;
	}

	/**
	 * Clears the target first, so only a playing, non-EZVIZ window becomes current. An EZVIZ
	 * channel disables the button. Any other case, including a null or non-playing window, enables
	 * the button but leaves no target, so clicks do nothing.
	 */
	public void setCurrentWindow(WindowStruct window) {
		mCurWindow = null;
		if (window != null && window.getWindowStatus() == WindowStatusEnum.PLAYING) {
			BaseChannel baseChannel = window.getLastChannel();
			if (baseChannel instanceof EZVIZChannel) {// 如果是ezviz设备,直接置灰
				mToolbar.setActionImageButtonEnable(ACTION_ENUM.ALARM, false);
				mLandToolbar.setActionImageButtonEnable(ACTION_ENUM.ALARM, false);
			} else {
				mToolbar.setActionImageButtonEnable(ACTION_ENUM.ALARM, true);
				mLandToolbar.setActionImageButtonEnable(ACTION_ENUM.ALARM, true);
				mCurWindow = window;
			}
		} else {
			mToolbar.setActionImageButtonEnable(ACTION_ENUM.ALARM, true);
			mLandToolbar.setActionImageButtonEnable(ACTION_ENUM.ALARM, true);
		}
	}

	/**
	 * Undoes the selected and open state that alarmOutputAction set; the enabled state is left to
	 * setCurrentWindow.
	 */
	public void closeAlarm() {
		mToolbar.setActionImageButtonSelected(ACTION_ENUM.ALARM, false);
		mLandToolbar.setActionImageButtonSelected(ACTION_ENUM.ALARM, false);
		setAlarmOpen(false);
	}

}
