/*
 * Turns the STOP_ALL button on both toolbars into a stop/resume toggle whose state is kept by the
 * agent, not here. A click asks the agent whether playback is waiting to resume and calls
 * onResumeAll or onStopAll to match. The listener must be set before the first click.
 */
package com.ixnomex.dinox.ui.control.liveview;

import com.ixnomex.dinox.ui.component.Toolbar;

/**
 * 全部播放/暂停控制类
 */
public class StopResumeAllControl {

	/** 停止和暂停功能监听接口 */
	public interface OnStopResumeAllListener {
		/** 停止所有窗口 */
		public void onStopAll();

		/** 播放所有窗口 */
		public void onResumeAll();
	}

	private OnStopResumeAllListener mListener;

	private Toolbar mToolbar;
	private Toolbar mLandToolbar;

	private LiveViewAgent mAgent;

	public StopResumeAllControl(LiveViewAgent agent) {
		mAgent = agent;
		mToolbar = agent.getToolBar();
		mLandToolbar = agent.getLandToolBar();

		initListeners();
	}

	private void initListeners() {
		// 停止和播放按钮
		Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

			@Override
			public void onItemClick(Toolbar.ActionImageButton actionView) {
				if (actionView.getItemData().getActionID() == Toolbar.ACTION_ENUM.STOP_ALL) {
					requestStopResumeAll();
				}
			}
		};
		mToolbar.addListener(listener);
		mLandToolbar.addListener(listener);
	}

	/** 请求执行停止或者播放操作 */
	private void requestStopResumeAll() {
		// A click never changes the flag in this class; it changes only through
		// setWaittingResumeStatus, so until that is called each click repeats the same action.
		boolean isWaittingResume = isWaittingResumeStatus();
		if (isWaittingResume) {
			mListener.onResumeAll();
		} else {
			mListener.onStopAll();
		}
	}

	/**
	 * 设置恢复按钮的状态
	 * 
	 * @param isResumeStatus
	 *            是否等待恢复
	 */
	public void setWaittingResumeStatus(boolean isResumeStatus) {
		mAgent.setWaittingResumeStatus(isResumeStatus);
	}

	/** @return 是否等待恢复 */
	public boolean isWaittingResumeStatus() {
		return mAgent.isWaittingResumeStatus();
	}

	/**
	 * 设置停止和播放操作的监听器
	 */
	public void setStopResumeAllListener(OnStopResumeAllListener listener) {
		mListener = listener;
	}

}
