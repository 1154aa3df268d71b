/*
 * Toggles zoom on the current playback window when the toolbar's ENLARGE action is pressed.
 * Opening hides the speed bar, remembers the window mode, switches two-window mode to one window,
 * and attaches a zoom listener that forwards rectangles to the playback instance's
 * setDisplayRegion. Closing restores two-window mode if it was active before, detaches the
 * listener and resets the display region. mIsEnlargeOpen holds this state, and
 * updateEnlargeBtnState keeps the toolbar button and top layout in line with it.
 */
package com.ixnomex.dinox.ui.control.playback;

import com.ixnomex.dinox.business.play.invoker.PlayBusiness;
import com.ixnomex.dinox.ui.component.CustomSurfaceView;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.component.WindowGroup;
import com.ixnomex.dinox.ui.component.zoom.CustomRect;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;

public class PlaybackEnlargeControl{


	private PlaybackFragment mFragment;
	private Toolbar mToolbar;
	
	private boolean mIsEnlargeOpen = false;
	
	//---- 记录放大前的窗口模式
	private int lastWindowMode = -1;
	
	public PlaybackEnlargeControl(PlaybackFragment fragment, Toolbar toolbar) {
		mFragment = fragment;
		mToolbar = toolbar;
		
		setListeners();
	}
	
	private void setListeners() {
		Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {
			@Override
			public void onItemClick(Toolbar.ActionImageButton thisItem) {
				// Only a window that is playing or paused can zoom; any other click leaves the
				// state unchanged.
				if (thisItem.getItemData().getActionID() == Toolbar.ACTION_ENUM.ENLARGE) {
					CustomSurfaceView surfaceView = null;
					// 当前选择的通道
					WindowStruct curWindow = mFragment.getCurrentWindow();

					// 仅在播放或暂停状态下才能放大
					if (curWindow != null
							&& (curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING ||
							curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE)) {
						surfaceView = curWindow.getPlayViewItemContainer().getSurfaceView();
					}
					if (surfaceView != null) {
						clickEnlargeBtnAction(surfaceView);
					}
				}
			}
		};
		mToolbar.addListener(listener);
	}

	/**
	 * 点击了放大视图
	 * 
	 * @param surfaceView
	 */
	private void clickEnlargeBtnAction(CustomSurfaceView surfaceView) {
		// 移除事件和恢复大小相关
		if (mIsEnlargeOpen) {
			closeEnlarge(surfaceView);

		} else {
			// 放大时添加放大事件
			openEnlarge(surfaceView);

		}
	}
	
	/**
	 * 放大事件
	 */
	private void openEnlarge(final CustomSurfaceView surfaceView) {

		// 隐藏速度控制条
		if (mFragment.isSpeedbarVisiable()) {
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED, false);
			mFragment.setSpeedbarVisiable(false);
		}

		// 保存当前窗口模式
		lastWindowMode = mFragment.getWindowGroupControl().getWindowViewMode();

		// 放大窗口只能在单窗口模式下进行
		if (mFragment.getWindowGroupControl().getWindowViewMode() == WindowGroup.WINDOW_MODE_TWO) {
			mFragment.getWindowGroupControl().getWindowGroup()
					.doubleClick(WindowGroup.WINDOW_MODE_ONE);
		}
		
		surfaceView.setOnZoomListener(new CustomSurfaceView.OnZoomListener() {
			
			@Override
			public void onZoomChange(CustomRect oRect, CustomRect scaleRect) {
				if (surfaceView != null) {
					PlayBusiness.getPlaybackInstance().setDisplayRegion(surfaceView, true, oRect, scaleRect);
					
				}
			}
		});

		updateEnlargeBtnState(true);

	}

	/**
	 * 关闭放大窗口
	 * 
	 * @param surfaceView
	 */
	public void closeEnlarge(CustomSurfaceView surfaceView) {

		// window mode
		if (lastWindowMode == WindowGroup.WINDOW_MODE_TWO) {
			mFragment.getWindowGroupControl().getWindowGroup()
					.doubleClick(WindowGroup.WINDOW_MODE_TWO);
		}
		
		// The listener is detached first so later gestures stop moving the region; passing false
		// with null rectangles resets the display.
		surfaceView.setOnZoomListener(null);
		
		PlayBusiness.getPlaybackInstance().setDisplayRegion(surfaceView, false, null, null);

		updateEnlargeBtnState(false);

	}
	
	private void updateEnlargeBtnState(boolean isOpen) {
		mIsEnlargeOpen = isOpen;

		mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE, isOpen);
		if (isOpen) {
			mFragment.getTopLayoutControl().changeTopLayout(Toolbar.ACTION_ENUM.ENLARGE);
		} else {
			mFragment.getTopLayoutControl().changeTopLayout(null);
		}
	}
	
	/**
	 * 屏幕转向切换
	 */
	public void enlargeScreenOrientationChanged() {
		// Rotation only resets the display region. mIsEnlargeOpen stays true and the zoom listener
		// stays attached, so the next zoom gesture applies a new region.
		if (mIsEnlargeOpen) {
			
			// 重置放大状态
			PlayBusiness.getPlaybackInstance().setDisplayRegion(mFragment.getCurrentWindow()
					.getPlayViewItemContainer().getSurfaceView(), false, null, null);
		}
	}
}
