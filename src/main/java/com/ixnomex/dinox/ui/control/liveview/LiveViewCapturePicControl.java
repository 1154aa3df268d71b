/*
 * Wires the CAPTURE_PIC button on both toolbars to the base capture logic, taking the context and
 * window group from the agent. A capture is requested only when a current window is set and
 * playing.
 */
package com.ixnomex.dinox.ui.control.liveview;

import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.control.play.BaseCapturePicControl;

/**
 * 实况抓图控制类
 */
public class LiveViewCapturePicControl extends BaseCapturePicControl {

	private Toolbar mToolbar;
	private Toolbar mLandToolbar;

	private LiveViewAgent mAgent;

	public LiveViewCapturePicControl(LiveViewAgent agent) {
		mAgent = agent;
		mCtx = mAgent.getContext();
		mToolbar = mAgent.getToolBar();
		mLandToolbar = agent.getLandToolBar();
		mWindowGroup = agent.getLiveViewGroup();
		initListeners();
	}

	private void initListeners() {
		// Base-class listeners are registered before the toolbar handlers are added.
		super.setListener();

		Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

			@Override
			public void onItemClick(Toolbar.ActionImageButton actionView) {
				if (actionView.getItemData().getActionID() == Toolbar.ACTION_ENUM.CAPTURE_PIC) {
					if (mCurWindow == null) {
						return;
					}

					if (WindowStruct.WindowStatusEnum.PLAYING != mCurWindow.getWindowStatus()) {
						return;
					}

					requestLiveShotPicture(true);
				}
			}
		};
		mToolbar.addListener(listener);
		mLandToolbar.addListener(listener);
	}

	/**
	 * 设置当前窗口
	 */
	public void setCurrentWindow(WindowStruct window) {
		// Stores any window, null included, without checks; the click handler does the validation.
		mCurWindow = window;
	}
}
