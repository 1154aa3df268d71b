/*
 * Toggles pause and resume for the current playback window from the toolbar's PLAY_PAUSE button.
 * The constructor registers a toolbar listener. A click acts only when a current window exists and
 * is PLAYING or PAUSE. requestAction calls the shared playback instance, and only on success
 * updates the window status, the button's selected state, the speed-bar controls and the OSD text;
 * on failure it shows the last recorded error on the window.
 */
package com.ixnomex.dinox.ui.control.playback;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.play.invoker.PlayBusiness;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;
import com.ixnomex.dinox.ui.control.util.Utils;

public class PlaybackPauseResumeControl {

	private PlaybackFragment mFragment;
	private Toolbar mToolbar;
	/**
	 * Captured on each click, then read by requestAction and showWindowErrorText.
	 */
	private WindowStruct mCurWindow;

	public PlaybackPauseResumeControl(PlaybackFragment fragment, Toolbar toolbar) {
		mFragment = fragment;
		mToolbar = toolbar;
		initListeners();
	}

	private void initListeners() {
		Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

			@Override
			public void onItemClick(Toolbar.ActionImageButton actionButton) {
				if (actionButton.getItemData().getActionID() == Toolbar.ACTION_ENUM.PLAY_PAUSE) {
					mCurWindow = mFragment.getCurrentWindow();
					if (mCurWindow != null
							&& (mCurWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING || mCurWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE)) {
						requestAction();
					}
				}
			}
		};
		mToolbar.addListener(listener);
	}

	private void requestAction() {
		// Example: a PLAYING window whose pause succeeds becomes PAUSE, its button turns selected,
		// and the OSD shows the pausing text.
		if (mCurWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
			boolean succ = PlayBusiness.getPlaybackInstance().pause(mCurWindow.getPlayViewItemContainer().getSurfaceView());
			if (succ) {
				mCurWindow.setWindowStatus(WindowStruct.WindowStatusEnum.PAUSE);
				// set the play/pause button status
				setPauseResumeStatus(mCurWindow);
				// The speed bar is checked for hiding only on pause; resume just re-enables the
				// speed icon.
				mFragment.getToolbarControl().getSpeedControl().checkHideSpeedBar(mCurWindow);
				mFragment.getToolbarControl().getSpeedControl().enableSpeedIcon(mCurWindow);
				Utils.updateOSD(mCurWindow, mCurWindow.getLastDevice().getName(), mCurWindow.getLastChannel().getChannelName(), R.string.kPausing, false);
			} else {
				showWindowErrorText();
			}
		} else if (mCurWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE) {
			boolean succ = PlayBusiness.getPlaybackInstance().resume(mCurWindow.getPlayViewItemContainer().getSurfaceView());
			if (succ) {
				mCurWindow.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
				// set the play/pause button status
				setPauseResumeStatus(mCurWindow);
				mFragment.getToolbarControl().getSpeedControl().enableSpeedIcon(mCurWindow);
				Utils.updateOSD(mCurWindow, mCurWindow.getLastDevice().getName(), mCurWindow.getLastChannel().getChannelName(), R.string.kPlayback, false);
			} else {
				showWindowErrorText();
			}
		}
	}

	private void showWindowErrorText() {
		Utils.showWindowErrorInfo(mCurWindow, mCurWindow.getLastDevice().getName(), mCurWindow.getLastChannel().getChannelName(),
				ErrorsManager.getInstance().getLastError(), false);
	}

	/**
	 * The button is selected only for PAUSE; every other status deselects it.
	 */
	public void setPauseResumeStatus(WindowStruct window) {
		if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE) {
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_PAUSE, true);
		} else {
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_PAUSE, false);
		}
	}

}
