/*
 * Keeps audio on the selected playing window in step with the SOUND button on both toolbars,
 * leaving the actual start and stop to the listener. A click flips audio according to the
 * channel's audio flag and selects the buttons only if the listener reports success. Selecting a
 * window re-applies its audio state. A channel flagged as open is started again; otherwise all
 * audio is stopped. The button is disabled for local channels of one channel type.
 */
package com.ixnomex.dinox.ui.control.liveview;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.ui.component.Toolbar;

/**
 * 音频按钮控制类
 */
public class SoundControl {

	/** 音频控制监听器 */
	public interface OnSoundControlListener {
		/**
		 * 开启当前窗口声音
		 * 
		 * @param curWindow
		 *            当前选中窗口
		 */
		public boolean onStartSound(WindowStruct curWindow);

		/**
		 * 停止当前窗口的声音
		 * 
		 * @param curWindow
		 *            当前选中窗口
		 */
		public boolean onStopSound(WindowStruct curWindow);

		/** 停止所有窗口的声音 */
		public void onStopAllSound();

	}

	/** 音频按钮相关监听 */
	private OnSoundControlListener mListener;

	private Toolbar mToolbar;
	private Toolbar mLandToolbar;

	private WindowStruct mCurWindow;

	public SoundControl(LiveViewAgent agent) {
		mToolbar = agent.getToolBar();
		mLandToolbar = agent.getLandToolBar();

		initListeners();
	}

	private void initListeners() {
		// 声音按钮
		Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

			@Override
			public void onItemClick(Toolbar.ActionImageButton actionView) {
				if (actionView.getItemData().getActionID() == Toolbar.ACTION_ENUM.SOUND) {
					if (mCurWindow == null) {
						return;
					}

					if (mCurWindow.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING) {
						return;
					}

					requestSoundControl();
				}
			}
		};
		mToolbar.addListener(listener);
		mLandToolbar.addListener(listener);
	}

	/** 请求执行音频操作 */
	protected void requestSoundControl() {

		// 如果当前窗口正在播放声音,则关闭声音
		if (mCurWindow.getLastChannel().isAudioOpen()) {
			// If the stop fails the button stays selected, so a later click tries the stop again.
			boolean isSucc = mListener.onStopSound(mCurWindow);
			if (isSucc) {
				mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
				mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
			}
		}
		// 如果当前窗口没有播放声音则打开窗口声音
		else {
			boolean isSucc = mListener.onStartSound(mCurWindow);
			if (isSucc) {
				mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, true);
				mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, true);
			}
		}
	}

	/** 设置当前窗口 */
	public void setCurrentWindow(WindowStruct window) {
		mCurWindow = window;
		// The window must be non-null, since its status is read before any check.
		if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {

			BaseChannel baseChannel = window.getLastChannel();
			// 本地通道且通道类型为3时禁用声音按钮
			if (baseChannel instanceof LocalChannel && baseChannel.getChannelType() == DeviceConstant.LOCAL_CHANNEL_TYPE_ZERO) {
				mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.SOUND, false);
				mLandToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.SOUND, false);
			} else {
				if (mCurWindow.getLastChannel().isAudioOpen()) {
					// The start result is ignored here; the buttons are selected from the channel
					// flag alone.
					mListener.onStartSound(window);
					mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.SOUND, true);
					mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, true);
					mLandToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.SOUND, true);
					mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, true);
				} else {
					// 关闭声音
					mListener.onStopAllSound();
					mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.SOUND, true);
					mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
					mLandToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.SOUND, true);
					mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
				}
			}
		} else {
			// 关闭声音
			mListener.onStopAllSound();
			mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.SOUND, true);
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
			mLandToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.SOUND, true);
			mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
		}
	}

	/**
	 * 设置音频按钮监听器
	 */
	public void setSoundControlListener(OnSoundControlListener listener) {
		mListener = listener;
	}

}
