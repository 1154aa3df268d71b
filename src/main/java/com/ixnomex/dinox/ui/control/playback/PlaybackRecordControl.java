/*
 * Starts and stops local recording for the current playback window from the toolbar's RECORD
 * button, and stops recording when the playback engine reports no space left. The constructor
 * registers both the toolbar listener and the record-exception listener on the shared playback
 * instance. Recording state is kept on the window's last channel and mirrored in the RECORD button
 * and in the window's record frame.
 */
package com.ixnomex.dinox.ui.control.playback;

import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.play.invoker.PlayBusiness;
import com.ixnomex.dinox.business.play.receiver.BasePCReceiver;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;
import com.ixnomex.dinox.ui.control.main.BaseFragment;
import com.ixnomex.dinox.ui.control.util.Utils;

public class PlaybackRecordControl {
	private PlaybackFragment mFragment;
	private Toolbar mToolbar;
	/**
	 * Captured on each RECORD click and used by requestRecordAction.
	 */
	private WindowStruct mCurWindow;

	public PlaybackRecordControl(PlaybackFragment fragment, Toolbar toolbar) {
		mFragment = fragment;
		mToolbar = toolbar;
		initListeners();
	}

	private void initListeners() {
		Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

			@Override
			public void onItemClick(Toolbar.ActionImageButton actionButton) {
				if (actionButton.getItemData().getActionID() == Toolbar.ACTION_ENUM.RECORD) {
					mCurWindow = mFragment.getCurrentWindow();
					if (mCurWindow != null
							&& (WindowStruct.WindowStatusEnum.PLAYING == mCurWindow.getWindowStatus() || WindowStruct.WindowStatusEnum.PAUSE == mCurWindow.getWindowStatus())) {
						requestRecordAction();
					}

				}
			}

		};

		mToolbar.addListener(listener);
		
		// When there is no more space to record, stop the recording and update the user interface.
		BasePCReceiver.OnRecordExceptionListener onRecordExceptionListener= new BasePCReceiver.OnRecordExceptionListener() {
			
			@Override
			public void onNoSpaceUI(BasePCReceiver receiver) {
				// Reads the shared static fragment index, so no-space events arriving while
				// another screen is shown are ignored.
				if (BaseFragment.mFragmentIndex != BaseFragment.PLAYBACK_FRAGMENT) {
					return;
				}
				// Acts only if the channel is still marked as recording, and changes the UI only
				// after stopRecord succeeds.
				if(receiver.getChannel().isRecording()){
					boolean succ = PlayBusiness.getPlaybackInstance().stopRecord(receiver.getSurfaceView());
					if (succ) {						
						WindowStruct window = mFragment.getWindowGroupControl().getWindowStructByReceiver(receiver);
						window.getLastChannel().setRecording(false);
						window.getPlayViewItemContainer().setRecordFrameVisible(false);
						// The button is deselected only when the receiver's surface is the one
						// held by the looked-up window's container.
						if (receiver.getSurfaceView() == window.getPlayViewItemContainer().getSurfaceView()) {
							mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, false);
						}
					}
				}
			}

		};
		PlayBusiness.getPlaybackInstance().setOnRecordExceptionListener(onRecordExceptionListener);

	}

	private void requestRecordAction() {
		// Check SD Card.
		if (!Utils.isSDCardViable()) {
			CustomToast.toastShow(mFragment.getActivity(), R.string.kExternalStoragyDisable, Toast.LENGTH_SHORT);
		} else {
			// The channel's recording flag decides between stop and start. A failed stop leaves
			// the state unchanged without a message, while a failed start shows the last error.
			if (mCurWindow.getLastChannel().isRecording()) {
				boolean succ = PlayBusiness.getPlaybackInstance().stopRecord(mCurWindow.getPlayViewItemContainer().getSurfaceView());
				if (succ) {
					setRecordStatus(mCurWindow, false);
				}
			} else {
				boolean succ = PlayBusiness.getPlaybackInstance().startRecord(mCurWindow.getPlayViewItemContainer().getSurfaceView());
				if (succ) {
					setRecordStatus(mCurWindow, true);
				} else {
					// show error
					CustomToast.toastShow(mFragment.getActivity(),
							ErrorsManager.getInstance().getErrorString(ErrorsManager.getInstance().getLastError()), Toast.LENGTH_SHORT);
				}
			}
		}
	}

	/**
	 * Only the channel is null-checked; the window and its play container must be non-null.
	 */
	public void setRecordStatus(WindowStruct window, boolean recording) {
		if (window.getLastChannel() != null) {
			window.getLastChannel().setRecording(recording);
		}
		mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, recording);
		window.getPlayViewItemContainer().setRecordFrameVisible(recording);
	}
}
