/*
 * Holds screen and layout measurements that the UI shares through CustomApplication. The
 * constructor fills only density and width from the display metrics, taken at construction time.
 * Height, bar heights, live window sizes, spacing, landscape control sizes and the tablet flag
 * stay 0 or false until other code calls their setters. isLandScape is the only member that reads
 * the current configuration on every call.
 */
package com.ixnomex.dinox.app.init;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenInitControl {
	private Context mContext = null;
	private float mScreenDensity;
	/**
	 * Width in pixels as it was at construction; it does not follow rotation unless setScreenWidth
	 * is called again.
	 */
	private int mScreenWidth;
	/**
	 * Written by setAppHeight and read by getScreenHeight; it stays 0 until the setter is called.
	 */
	private int mScreenHeight;
	private int mStatusBarHeight;
	private int mTitlebarHeight;
	private int mControlbarHeight;
	private int mToolbarHeight;
	/**
	 * Written by setAllWindowContainerHeight and read by getAllLiveContainerHeight.
	 */
	private int mAllLiveContainerHeight;
	private int mLiveWindowWidth;
	private int mLiveWindowHeight;
	private int mWindowInfoHeight;
	private int mSurfaceViewFramePadding;
	private int mWindowSpace;
	private int mLandscapeControlWidth;
	private int mLandscapeControlHeight;
	/**
	 * False until setIsTablet is called.
	 */
	private boolean mIsTablet;

	public ScreenInitControl(Context context) {
		mContext = context;

		init();
	}

	private void init() {
		// Uses the metrics of the resources of the context passed in, as they are at this moment.
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		setScreenDensity(dm.density);
		setScreenWidth(dm.widthPixels);
	}

	/**
	 * 设置手机屏幕密度
	 */
	public void setScreenDensity(float screenDensity) {
		mScreenDensity = screenDensity;
	}

	/**
	 * 获取手机屏幕密度
	 */
	public float getScreenDensity() {
		return mScreenDensity;
	}

	/**
	 * 设置手机屏幕宽度
	 */
	public void setScreenWidth(int screenwidth) {
		mScreenWidth = screenwidth;
	}

	/**
	 * 获取手机屏幕宽度
	 */
	public int getScreenWidth() {
		return mScreenWidth;
	}

	/**
	 * 设置手机屏幕高度
	 */
	public void setAppHeight(int screenheight) {
		mScreenHeight = screenheight;
	}

	/**
	 * 获取手机屏幕高度
	 */
	public int getScreenHeight() {
		return mScreenHeight;
	}

	/**
	 * 设置titlebar高度
	 */
	public void setTitlebarHeight(int height) {
		mTitlebarHeight = height;
	}

	/**
	 * 获取titlebar高度
	 */
	public int getTitlebarHeight() {
		return mTitlebarHeight;
	}

	/**
	 * 设置controlbar高度
	 */
	public void setControlbarHeight(int height) {
		mControlbarHeight = height;
	}

	/**
	 * 获取controlbar高度
	 */
	public int getControlbarHeight() {
		return mControlbarHeight;
	}

	/**
	 * 设置toolbar高度
	 */
	public void setToolbarHeight(int height) {
		mToolbarHeight = height;
	}

	/**
	 * 获取toolbar高度
	 */
	public int getToolbarHeight() {
		return mToolbarHeight;
	}

	/**
	 * 设置所有直播窗口容器高度
	 */
	public void setAllWindowContainerHeight(int height) {
		mAllLiveContainerHeight = height;
	}

	/**
	 * 获取所有直播窗口容器高度
	 */
	public int getAllLiveContainerHeight() {
		return mAllLiveContainerHeight;
	}

	/**
	 * 设置一个直播窗口的宽度
	 */
	public void setLiveWindowWidth(int width) {
		mLiveWindowWidth = width;
	}

	/**
	 * 获取一个直播窗口的宽度
	 */
	public int getLiveWindowWidth() {
		return mLiveWindowWidth;
	}

	/**
	 * 设置一个直播窗口的高度
	 */
	public void setLiveWindowHeight(int height) {
		mLiveWindowHeight = height;
	}

	/**
	 * 获取一个直播窗口的高度
	 */
	public int getLiveWindowHeight() {
		return mLiveWindowHeight;
	}

	/**
	 * 设置直播窗口信息条的高度,端口号,码率
	 */
	public void setWindowInfoHeight(int height) {
		mWindowInfoHeight = height;
	}

	/**
	 * 获取直播窗口信息条的高度,端口号,码率
	 */
	public int getWindowInfoHeight() {
		return mWindowInfoHeight;
	}

	/**
	 * 设置程序是否运行在平板上
	 */
	public void setIsTablet(boolean isTablet) {
		mIsTablet = isTablet;
	}

	/**
	 * 判断程序是否运行在平板上
	 */
	public boolean isTablet() {
		return mIsTablet;
	}

	/**
	 * 设置状态栏高度
	 */
	public void setStatusBarHeight(int height) {
		mStatusBarHeight = height;
	}

	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight() {
		return mStatusBarHeight;
	}

	/**
	 * 设置播放窗口的边距
	 */
	public void setSurfaceFramePadding(int space) {
		mSurfaceViewFramePadding = space;
	}

	/**
	 * 获取播放窗口的边距
	 */
	public int getSurfaceFramePadding() {
		return mSurfaceViewFramePadding;
	}


	/**
	 * 获取播放窗口边框之间位置的空隙
	 */
	public int getWindowSpace() {
		// Set by setWindowSpace below and 0 until then.
		return mWindowSpace;
	}

	/**
	 * 设置播放窗口边框之间位置的空隙
	 */
	public void setWindowSpace(int space) {
		mWindowSpace = space;
	}

	/**
	 * 设置横向模式控制列表的宽度
	 */
	public void setLandscapeControlWidth(int width) {
		mLandscapeControlWidth = width;
	}

	/**
	 * 获取横向模式控制列表的宽度
	 */
	public int getLandscapeControlWidth() {
		return mLandscapeControlWidth;
	}

	/**
	 * 设置横向模式控制列表的高度
	 */
	public void setLandscapeControlHeight(int height) {
		mLandscapeControlHeight = height;
	}

	/**
	 * 获取横向模式控制列表的高度
	 */
	public int getLandscapeControlHeight() {
		return mLandscapeControlHeight;
	}

	/**
	 * 是否为横屏状态
	 */
	public boolean isLandScape() {
		boolean isLandscape = false;
		// Read fresh on each call rather than cached, so it reflects the current rotation.
		int orientation = mContext.getResources().getConfiguration().orientation;

		// Any orientation other than landscape or portrait, such as undefined, falls through and
		// returns false.
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			isLandscape = true;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			isLandscape = false;
			break;
		}

		return isLandscape;
	}
}
