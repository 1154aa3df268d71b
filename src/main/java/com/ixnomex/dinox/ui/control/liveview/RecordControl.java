/*
 * Starts and stops local recording of the selected playing window from the RECORD button on both
 * toolbars. A click first checks storage, then asks the live-view player to start or stop
 * recording on the window's surface, chosen by the channel's recording flag. On success it updates
 * that flag, both buttons and the listener; a failed start shows the last error. setCurrentWindow
 * keeps the buttons matched to the selected window's flag.
 */
package com.ixnomex.dinox.ui.control.liveview;

import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.play.invoker.PlayBusiness;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.control.util.Utils;

/**
 * 录像控制类
 */
public class RecordControl {

	/** 录像监听器 */
	public interface OnRecordListener {
		/**
		 * 窗口录像状态改变
		 * 
		 * @param window
		 *            录像状态改变的窗口
		 */
		public void onRecordStatusChanged(WindowStruct window);
	}

	private OnRecordListener mListener;

	private WindowStruct mCurWindow;
	private Toolbar mToolbar;
	private Toolbar mLandToolbar;

	private LiveViewAgent mAgent;

	public RecordControl(LiveViewAgent agent) {
		mAgent = agent;
		mToolbar = agent.getToolBar();
		mLandToolbar = agent.getLandToolBar();

		initListeners();
	}

	private void initListeners() {
		// 录像按钮
		Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

			@Override
			public void onItemClick(Toolbar.ActionImageButton actionView) {
				if (actionView.getItemData().getActionID() == Toolbar.ACTION_ENUM.RECORD) {
					if (mCurWindow == null) {
						return;
					}

					if (mCurWindow.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING) {
						return;
					}

					requestRecordAction();
				}
			}
		};
		mToolbar.addListener(listener);
		mLandToolbar.addListener(listener);
	}

	/** 执行录像操作 */
	public void requestRecordAction() {
		// 如果sd卡不可用 提示用户
		if (!Utils.isSDCardViable()) {
			// Without usable external storage no recording call is made, so neither the channel
			// flag nor the buttons change.
			CustomToast.toastShow(mAgent.getContext(), R.string.kExternalStoragyDisable, Toast.LENGTH_SHORT);
			return;
		}

		// 判断当前是否正在录像
		if (mCurWindow.getLastChannel().isRecording()) {
			// 停止录像
			boolean succ = PlayBusiness.getLiveViewInstance().stopRecord(
					mCurWindow.getPlayViewItemContainer().getSurfaceView());
			// A failed stop is silent; the channel still counts as recording and the button stays
			// selected.
			if (succ) {
				recordStatusChange(false);
			}
		} else {
			// 开始录像
			boolean succ = PlayBusiness.getLiveViewInstance().startRecord(
					mCurWindow.getPlayViewItemContainer().getSurfaceView());
			if (succ) {
				recordStatusChange(true);
			} else {
				// The message comes from the last error recorded by the errors manager after the
				// failed start.
				CustomToast.toastShow(mAgent.getContext(), ErrorsManager.getInstance().getErrorString(ErrorsManager.getInstance().getLastError()), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 录像状态改变时触发
	 * 
	 * @param isRecord
	 *            录像状态
	 */
	private void recordStatusChange(boolean isRecord) {

		// 更新录像状态
		mCurWindow.getLastChannel().setRecording(isRecord);
		// 更新录像按钮的状态
		mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, isRecord);
		mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, isRecord);

		// The listener learns of the change only after the flag and both buttons are updated.
		mListener.onRecordStatusChanged(mCurWindow);
	}

	/** 设置当前窗口 */
	public void setCurrentWindow(WindowStruct window) {
		mCurWindow = window;
		// Null or non-playing windows show the button unselected, whatever the channel flag holds.
		if (null != window && window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, window.getLastChannel().isRecording());
			mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, window.getLastChannel().isRecording());
		} else {
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, false);
			mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, false);
		}
	}

	/**
	 * 设置录像监听器
	 */
	public void setRecordListener(OnRecordListener listener) {
		mListener = listener;
	}

}
