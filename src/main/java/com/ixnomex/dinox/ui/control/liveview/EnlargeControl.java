/*
 * Toggles digital zoom on the selected playing window from the ENLARGE button on both the portrait
 * and landscape toolbars. setCurrentWindow must supply a playing window first, or the click
 * handler returns early. Opening saves the layout mode and notifies the listener. It then installs
 * a zoom listener that forwards regions to the live-view player and collapses a multi-window
 * layout to one window. Closing restores the saved mode, detaches the zoom listener, resets the
 * display region and notifies the listener. updateButtonStatus keeps the enlarge flag and both
 * toolbar buttons in step.
 */
package com.ixnomex.dinox.ui.control.liveview;

import com.ixnomex.dinox.business.play.invoker.PlayBusiness;
import com.ixnomex.dinox.ui.component.CustomSurfaceView;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.component.WindowGroup;
import com.ixnomex.dinox.ui.component.zoom.CustomRect;

/**
 * 放大处理控制类
 */
public class EnlargeControl {

	/** 放大处理监听器 */
	public interface OnEnlargeControlListener {
		/** 打开放大功能 */
		public void onOpenEnlarge();

		/** 关闭放大功能 */
		public void onCloseEnlarge();
	}

	/**
	 * Changed only through updateButtonStatus in this class; the button handler reads it to choose
	 * between closing and opening.
	 */
	private boolean mIsEnlargeOpen = false;
	/**
	 * Layout mode captured just before opening; closeEnlarge restores it only while the group is
	 * still in single-window mode.
	 */
	private int mSaveWindowMode;
	private Toolbar mToolbar;
	private Toolbar mLandToolbar;

	private CustomSurfaceView mSurfaceView;
	/** surfaceView that zoom was opened on */
	private CustomSurfaceView mEnlargeSurfaceView;

	private WindowStruct mCurWindow;
	private OnEnlargeControlListener mListener;

	private LiveViewAgent mAgent;

	/**
	 * The same handler is registered on both toolbars, so the agent must already return both
	 * toolbars here.
	 */
	public EnlargeControl(LiveViewAgent agent) {
		mAgent = agent;
		mToolbar = agent.getToolBar();
		mLandToolbar = agent.getLandToolBar();

		initListeners();
	}

	private void initListeners() {
		// 放大按钮
		Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

			@Override
			public void onItemClick(Toolbar.ActionImageButton actionView) {
				if (actionView.getItemData().getActionID() == Toolbar.ACTION_ENUM.ENLARGE) {
					// Both fields are required, since openEnlarge dereferences mSurfaceView
					// without a check.
					if (mCurWindow == null || mSurfaceView == null) {
						return;
					}

					// Zoom toggles only on a window that is currently playing; other window states
					// ignore the button.
					if (WindowStruct.WindowStatusEnum.PLAYING != mCurWindow.getWindowStatus()) {
						return;
					}

					EnlargeButtonAction();
				}
			}
		};
		mToolbar.addListener(listener);
		mLandToolbar.addListener(listener);
	}

	/**
	 * 设置当前选中的窗口
	 * 
	 * @param window
	 *            选中的窗口
	 */
	public void setCurrentWindow(WindowStruct window) {
		// A null or non-playing window clears only the surface, which makes the button handler
		// return early; mCurWindow keeps its earlier value.
		if (null == window || WindowStruct.WindowStatusEnum.PLAYING != window.getWindowStatus()) {
			mSurfaceView = null;
			return;
		}

		mCurWindow = window;
		mSurfaceView = mCurWindow.getPlayViewItemContainer().getSurfaceView();
	}

	/**
	 * @return 是否打开放大
	 */
	public boolean isEnlargeOpen() {
		return mIsEnlargeOpen;
	}

	/**
	 * @param isEnlargeOpen
	 *            设置是否打开放大
	 */
	public void setEnlargeOpen(boolean isEnlargeOpen) {
		this.mIsEnlargeOpen = isEnlargeOpen;
	}

	/**
	 * @return 打开放大功能之前保存的窗口模式
	 */
	public int getSaveWindowMode() {
		return mSaveWindowMode;
	}

	/**
	 * @param windowMode
	 *            打开放大功能之前保存的窗口模式
	 */
	public void setSaveWindowMode(int windowMode) {
		this.mSaveWindowMode = windowMode;
	}

	/** 放大按钮触发的动作 */
	private void EnlargeButtonAction() {
		if (isEnlargeOpen()) {
			closeEnlarge();
		} else {
			// 保存当前窗口模式
			mSaveWindowMode = mAgent.getLiveViewGroup().getWindowMode();
			// The listener is notified before the surface gets its zoom listener and before the
			// layout changes.
			mListener.onOpenEnlarge();
			openEnlarge();
		}
	}

	/** 打开放大功能 */
	private void openEnlarge() {
		// 添加surfaceView缩放监听器
		mEnlargeSurfaceView = mSurfaceView;
		mSurfaceView.setOnZoomListener(new CustomSurfaceView.OnZoomListener() {
			@Override
			public void onZoomChange(CustomRect oRect, CustomRect curRect) {
				// Guards against the zoomed surface being cleared by closeEnlarge while zoom
				// callbacks are still arriving.
				if (null != mEnlargeSurfaceView) {
					// Sends the enabled flag with the original and current rectangles to the
					// live-view player for the surface zoom was opened on.
					PlayBusiness.getLiveViewInstance().setDisplayRegion(mEnlargeSurfaceView, true, oRect, curRect);
				}
			}
		});

		// 如果当前窗口模式大于1就强制切换到显示一个窗口的状态
		if (mAgent.getLiveViewGroup().getWindowMode() > WindowGroup.WINDOW_MODE_ONE) {
			// Example: in a 4-window layout the mode is 2, so doubleClick(WINDOW_MODE_ONE) shows
			// one window; a mode of 1 is left unchanged.
			mAgent.getLiveViewGroup().doubleClick(WindowGroup.WINDOW_MODE_ONE);
		}
		updateButtonStatus(true);
	}

	/** 关闭放大功能 */
	public void closeEnlarge() {
		// 重新打开之前的窗口模式
		if (mAgent.getLiveViewGroup().getWindowMode() == WindowGroup.WINDOW_MODE_ONE) {
			// Example: zoom opened from a 4-window layout saves mode 2; if the group is still at
			// WINDOW_MODE_ONE it goes back to mode 2, otherwise the current layout is left alone.
			mAgent.getLiveViewGroup().doubleClick(mSaveWindowMode);
		}

		// 关闭surfaceView缩放监听器
		CustomSurfaceView surfaceView = (null != mEnlargeSurfaceView) ? mEnlargeSurfaceView : mSurfaceView;
		// Cleared before detaching, so a late zoom callback sees null and skips setDisplayRegion.
		mEnlargeSurfaceView = null;
		if (null != surfaceView) {
			surfaceView.setOnZoomListener(null);
			PlayBusiness.getLiveViewInstance().setDisplayRegion(surfaceView, false, null, null);
		}
		updateButtonStatus(false);

		// Notified last, after layout, zoom and button state are all reset.
		mListener.onCloseEnlarge();
	}

	/**
	 * 更新按钮状态
	 * 
	 * @param selected
	 *            是否选中
	 */
	private void updateButtonStatus(boolean selected) {
		// 更新缩放状态
		setEnlargeOpen(selected);
		mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE, selected);
		mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE, selected);
	}

	/**
	 * 设置 放大处理监听器
	 */
	public void setOnEnlargeControlListener(OnEnlargeControlListener listener) {
		mListener = listener;
	}

}
