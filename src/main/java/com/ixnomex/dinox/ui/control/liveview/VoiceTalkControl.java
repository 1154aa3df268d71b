/*
 * Drives two-way voice talk for the selected playing window from the VOICE_TALK button on both
 * toolbars. setCurrentWindow stores the window and its device only for non-EZVIZ devices and
 * leaves both null otherwise, so clicks on EZVIZ windows do nothing. A click either ends the
 * current talk or closes any other talk and starts a new one. Starting logs in to a local device
 * and gives its login ID to the voice-talk manager. Closing finds the device with that ID and logs
 * it out with a delay.
 */
package com.ixnomex.dinox.ui.control.liveview;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.liveview.voicetalk.VoiceTalkManager;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.control.util.Utils;

/**
 * 窗口的语音对讲控制类
 */
public class VoiceTalkControl {

	/** 语音对讲控制监听器 */
	public interface OnVoiceTalkControlListener {
		/**
		 * 关闭语音对讲
		 * 
		 * @param window
		 *            要关闭语音对讲的窗口
		 */
		public void onStopVoiceTalk(WindowStruct window);
	}

	private OnVoiceTalkControlListener mListener;

	private Toolbar mToolbar;
	private Toolbar mLandToolbar;
	private WindowStruct mCurWindow;
	private LocalDevice mDevice;
	/**
	 * Clicks act only while this is false; every write to it inside this class sets false.
	 */
	private boolean mIsVoiceTalkRunning = false;

	public VoiceTalkControl(LiveViewAgent agent) {
		mToolbar = agent.getToolBar();
		mLandToolbar = agent.getLandToolBar();

		initListeners();
	}

	private void initListeners() {
		// 语音对讲按钮
		Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

			@Override
			public void onItemClick(Toolbar.ActionImageButton actionView) {
				if (actionView.getItemData().getActionID() == Toolbar.ACTION_ENUM.VOICE_TALK) {
					requestVoiceTalkControl();
				}
			}
		};
		mToolbar.addListener(listener);
		mLandToolbar.addListener(listener);
	}

	/** 请求语音对讲操作 */
	private void requestVoiceTalkControl() {
		if (null == mCurWindow || WindowStruct.WindowStatusEnum.PLAYING != mCurWindow.getWindowStatus()) {
			return;
		}

		// 正在对讲
		if (VoiceTalkManager.getInstance().isTalking() && mCurWindow.isVoiceTalking()) {
			if (!isVoiceTalkRunning()) {
				closeTwoWayTalkBackground(mCurWindow);
			}
		} else {
			if (!isVoiceTalkRunning()) {
				// Any open talk, possibly on another window's device, is closed first, so a new
				// session never starts on top of an old one.
				closeTwoWayTalkBackground(mCurWindow);
				boolean isSuccess = startTwoWayTalkBackground(mCurWindow);
				setVoiceTalkRunning(false);
				if (isSuccess) {
					mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, true);
					mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, true);
				} else {
					// The failure is shown on the window itself, using the device and channel
					// names and the last error code.
					Utils.showWindowErrorInfo(mCurWindow, mCurWindow.getLastDevice().getName(), mCurWindow.getLastChannel().getChannelName(),
							ErrorsManager.getInstance().getLastError(), true);
				}
			}
		}
	}

	/** 打开窗口对讲 */
	public boolean startTwoWayTalkBackground(WindowStruct curWindow) {
		boolean isSucc = false;
		if (curWindow == null || WindowStruct.WindowStatusEnum.PLAYING != curWindow.getWindowStatus()) {
			return isSucc;
		}

		// Only local devices can start talk; any other device type returns false and leaves the
		// window flag unchanged.
		if (mDevice.getDeviceType() == DeviceConstant.DEVICE_TYPE_LOCAL) {
			if (LocalDeviceBusiness.getInstance().login(mDevice)) {
				int loginID = mDevice.getUserID();
				isSucc = VoiceTalkManager.getInstance().start(loginID, 1);
				if (!isSucc) {
					// The login made for talk is released with a delay when the manager refuses to
					// start.
					LocalDeviceBusiness.getInstance().logoutDelay(mDevice);
				}
				// Set only after a successful login, so a failed login leaves the window's earlier
				// flag as it was.
				curWindow.setIsVoiceTalking(isSucc);
			}
		}
		return isSucc;
	}

	/**
	 * 关闭窗口的语音对讲
	 * 
	 * @param curWindow
	 *            窗口对象
	 */
	public void closeTwoWayTalkBackground(WindowStruct curWindow) {
		setVoiceTalkRunning(false);
		if (VoiceTalkManager.getInstance().isTalking()) {
			// 关闭设备对讲
			// 遍历本地设备，与语音对讲管理器中记录的loginid匹配，找到对应的设备后，使设备逻辑注销
			for (LocalDevice dev : LocalDeviceManager.getInstance().getAllDeviceWithClone()) {
				if (dev.getUserID() == VoiceTalkManager.getInstance().getUserID()) {
					LocalDeviceBusiness.getInstance().logoutDelay(dev);
					break;
				}
			}

			VoiceTalkManager.getInstance().stop();
			// The listener receives the selected window, which may differ from the curWindow
			// argument.
			mListener.onStopVoiceTalk(mCurWindow);
		}

		// Buttons are cleared even when no talk was running.
		mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, false);
		mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, false);
	}

	/** 设置当前窗口 */
	public void setCurrentWindow(WindowStruct window) {
		mDevice = null;
		mCurWindow = null;

		if (null != window && window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
			// 根据设备类型来决定语音对讲按钮的状态
			if (window.getLastDevice() instanceof EZVIZDevice) {
				mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.VOICE_TALK, false);
				mLandToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.VOICE_TALK, false);
			} else {
				mCurWindow = window;
				// The cast relies on every non-EZVIZ device reaching here being a LocalDevice.
				mDevice = (LocalDevice) window.getLastDevice();
				mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.VOICE_TALK, true);
				mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, window.isVoiceTalking());
				mLandToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.VOICE_TALK, true);
				mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, window.isVoiceTalking());
			}
		} else {
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, false);
			mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, false);
			mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.VOICE_TALK, true);
			mLandToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.VOICE_TALK, true);
		}
	}

	/**
	 * 设置当前是否正在进行语音对讲
	 * 
	 * @param isTalking
	 *            是否正在进行语音对讲
	 */
	public void setVoiceTalkRunning(boolean isTalking) {
		this.mIsVoiceTalkRunning = isTalking;
	}

	/** @return 当前是否正在进行语音对讲 */
	public boolean isVoiceTalkRunning() {
		return mIsVoiceTalkRunning;
	}

	/**
	 * 设置语音对讲控制监听器
	 */
	public void setVoiceTalkControlListener(OnVoiceTalkControlListener listener) {
		mListener = listener;
	}

}
