/*
 * Runs the playback screen's grid of video windows: it wraps each child of the window group in a
 * WindowStruct, tracks which window is selected, and starts or stops recorded-video playback per
 * window through the shared playback instance. A start flows from startOrStopPlayback or a refresh
 * into startUnitPlayback, which rebuilds device and channel from a saved memory record, then into
 * openPlayback, which marks the window REQUEST_PLAYING and calls the local or EZVIZ start method.
 * Results arrive later through mOnWindowListener, which finds the window by its surface view and
 * updates status, OSD text, time bar and toolbar. Stops go through stopUnitPlayback, which either
 * forgets the window's memory record or saves its current playback time so the window can be
 * resumed later.
 */
package com.ixnomex.dinox.ui.control.playback;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.interfaces.IPlayBusiness;
import com.ixnomex.dinox.business.play.invoker.PlayBusiness;
import com.ixnomex.dinox.business.play.receiver.BasePCReceiver;
import com.ixnomex.dinox.entity.BaseDevice;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.FileInfo;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.PlaybackMemoryChannel;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.ezvizDevice.EZVIZDeviceManager;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.PlaybackMemoryChannelManager;
import com.ixnomex.dinox.ui.component.PlayItemContainer;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.component.WindowGroup;
import com.ixnomex.dinox.ui.control.liveview.OnWindowClickListener;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;
import com.ixnomex.dinox.ui.control.main.BaseFragment;
import com.ixnomex.dinox.ui.control.play.WindowGroupControl;
import com.ixnomex.dinox.ui.control.util.PlayBackTimeUtil;
import com.ixnomex.dinox.ui.control.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

public class PlaybackWindowGroupControl extends WindowGroupControl {

    private static final String TAG = "PlaybackWindowGroupControl";

    /**
     * Owning fragment; supplies the handler, the top layout, time bar and toolbar controls, and
     * the activity used for navigation and animations.
     */
    private PlaybackFragment mFragment;

    private Handler mHandler;

    private View mWindowGroupLayout;

    /**
     * Receives asynchronous start, stop, finish and exception results for every playback window;
     * it is registered on the shared playback instance at the end of setListeners.
     */
    private IPlayBusiness.OnPlayStatusListener mOnWindowListener;

    public PlaybackWindowGroupControl(PlaybackFragment remotePlaybackFragment, View windowGroupLayout) {
        super(false);

        this.mFragment = remotePlaybackFragment;
        this.mWindowGroupLayout = windowGroupLayout;
        this.mHandler = mFragment.getHandler();
        // initLayout must run first: reMeasureWindows and setListeners both read mWindowGroup and
        // iterate mWindowStructList, which initLayout fills.
        initLayout();
        mWindowViewMode = 2;
        reMeasureWindows();
        setListeners();
    }

    /**
     * Takes the layout mode from the WindowGroup itself, so mWindowViewMode always matches what
     * the group shows before the windows are measured.
     */
    public void reMeasureWindows() {
        mWindowViewMode = mWindowGroup.getWindowMode();
        this.measureWindows(mWindowGroup, mWindowStructList);
    }


    /**
     * 初始化 播放窗口组件
     */
    private void initLayout() {
        mWindowGroup = (WindowGroup) mWindowGroupLayout.findViewById(R.id.playback_window_group);
        // 设置 WindowGroup 不允许滚动
        mWindowGroup.setAllowScorll(false);
        // Clearing first keeps the list one-to-one with the group's children if the layout is
        // built again.
        mWindowStructList.clear(); // 先清空

        // Every child is cast to PlayItemContainer, so the group layout may hold only such
        // containers. The loop index becomes the window serial, which is the same index that
        // memory records store as their window index.
        for (int i = 0; i < mWindowGroup.getChildCount(); i++) {
            PlayItemContainer liveitem = (PlayItemContainer) mWindowGroup.getChildAt(i);
            // 获取 控件
            liveitem.findSubViews();

            WindowStruct windowStruct = new WindowStruct(liveitem);
            windowStruct.getPlayViewItemContainer().setVisibility(View.VISIBLE);// 将全部窗口置为显示状态

            mWindowStructList.add(windowStruct);

            // 灰色选中
            if (i == 0) {
                // 我们选中第一个窗口
                liveitem.getWindowLayout().setViewSelected(true); // 灰色选中
            }

            // The serial is what openSingleChannel passes to the channel list and what
            // isWindowInMemory(i) is matched against, so it must equal the window's position in
            // mWindowStructList.
            windowStruct.getPlayViewItemContainer().setWindowSerial(i);
            windowStruct.getPlayViewItemContainer().setHavePlayingChannel(false);

        }

        // 由于我们选中第一个窗口，所以要更新第一个窗口信息,要显示选中状态
        this.changeWindowSelectedAction(true, getCurrentWindow());
        // Kept so the long-press handler can reset the drag-to-delete target's background each
        // time a drag starts.
        mDeleteImageView = mFragment.getTopLayoutControl().getDeleteImageView();
    }


    /**
     * 设置 监听器
     */
    private void setListeners() {
        // 设置 window拖动 监听器
        mWindowGroup.setOnWindowLongClickListener(new WindowGroup.OnViewGroupTouchEventListener() {
            @Override
            public void onLongPress(PlayItemContainer windowContainer) {

                // longPressedStart runs for every long press, but the delete target and the hidden
                // left menu only appear when the pressed window holds a channel.
                longPressedStart();

                // 有播放内容的窗口才显示拖动删除的控件
                if (windowContainer.isHavePlayingChannel()) {

                    // 进入长按 闭环
                    mFragment.getMainActivity().getLeftMenuLayout().setVisibility(View.GONE);
                    // 显示拖动删除的控件
                    mFragment.getTopLayoutControl().showDeleteLayout(true);
                    mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);// 设置默认背景色
                }

            }

            @Override
            public void onLongPressEnd() {
                // The left menu is restored only in portrait; in landscape it stays hidden after
                // the drag.
                if (!CustomApplication.getInstance().getScreenInitControl().isLandScape()) {
                    // 退出长按 闭环
                    mFragment.getMainActivity().getLeftMenuLayout().setVisibility(View.VISIBLE);
                }

                // 隐藏拖动删除的控件
                mFragment.getTopLayoutControl().showDeleteLayout(false);
                // mIsShouldDelete decides the outcome of the drag: when set, the current window is
                // stopped with deleteFile true, which also drops its memory record; otherwise the
                // window goes back through longPressedEnd(false).
                if (mIsShouldDelete) {
                    stopUnitPlayback(getCurrentWindow(), true);
                } else {
                    longPressedEnd(false);
                }
            }

            @Override
            public void onDoubleClick(int page, PlayItemContainer currentContainer, int windowMode, int toMode) {
                // The mode in force before the double click is stored first, so the group can
                // return to it later.
                mWindowGroup.setLastWindowMode(windowMode);

                // 双击整个窗口组件时，所有的都以大屏显示，双击回来时回到上一时双击时的状态
                if (WindowGroup.WINDOW_MODE_ONE == windowMode) {
                    mWindowViewMode = WindowGroup.WINDOW_MODE_TWO;
                } else if (WindowGroup.WINDOW_MODE_TWO == windowMode) {
                    mWindowViewMode = WindowGroup.WINDOW_MODE_ONE;
                }

                mWindowGroup.setWindowMode(mWindowViewMode);

                currentContainer.getWindowLayout().setViewSelected(true);

                reMeasureWindows();

                // 重新 打开所有回放
                startOrStopPlayback();

            }

            @Override
            public void onLongPressedMoveY(PlayItemContainer windowContainer, PlayItemContainer replaceContainer) {

                longPressedMoveAction(windowContainer, replaceContainer);

            }
        });

        // 设置当前选中的Window 监听器
        mWindowGroup.setOnCurrentSelectedWindowListener(new WindowGroup.OnSingleClickListener() {
            @Override
            public void onWindowSingleClick() {
                mFragment.showOrHideLandscapeBar();
            }
        });

        for (WindowStruct window : mWindowStructList) {
            // A confirmed single tap (one not followed by a second tap) toggles the landscape bar.
            // The super call returns false, so the tap is not reported as consumed.
            window.getPlayViewItemContainer().getSurfaceView().setGestureDetector(new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    mFragment.showOrHideLandscapeBar();
                    return super.onSingleTapConfirmed(e);
                }
            }));

        }

        for (WindowStruct window : mWindowStructList) {
            window.setWindowSelectedListener(new WindowStruct.OnWindowSelectedListener() {
                @Override
                public void onWindowSelected(WindowStruct window, boolean isSelected) {
                    // Colours are updated for both selection and deselection; only a newly
                    // selected window drives the time bar and toolbar below.
                    changeWindowSelectedAction(isSelected, window);

                    if (isSelected) {
                        // Any non-IDLE state, including REQUEST_PLAYING and PLAY_FAIL, refreshes
                        // the time bar from the window's last channel.
                        if (!(window.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE)) {

                            BaseChannel lastChannel = window.getLastChannel();
                            if (null == lastChannel) {
                                // With no last channel the method returns before the toolbar
                                // update, so the toolbar keeps its previous state.
                                return;
                            }

                            // 点击选中的窗口，更新时间条，全部使用lastChannel
                            LinkedList<FileInfo> remoteFileList = lastChannel.getRemoteFileListWithClone();


                            CustomLog.d(TAG, "xzh...onWindowSelected...updateFileInfoList=" + remoteFileList.size());
                            mFragment.getTimeBarControl().updateFileInfoList(remoteFileList);

                            long currentPlaybackTime = lastChannel.getCurrentPlaybackTime();

                            // A playback time of 0 means no position has been recorded, so the
                            // time bar centres on the first entry of the default calendar range.
                            if (0 == currentPlaybackTime) {
                                currentPlaybackTime = PlayBackTimeUtil.getDefaultCalendarArray()[0].getTimeInMillis();
                            }

                            mFragment.getTimeBarControl().updateTimeBar(currentPlaybackTime);
                        } else {
                            mFragment.getTimeBarControl().resetTimeBar();
                        }

                        // Runs for an IDLE window as well, after the time bar has been reset.
                        mFragment.getToolbarControl().updateToolbarState(window);
                    }

                }
            });

            window.setOnWindowClickListener(new OnWindowClickListener() {

                @Override
                public void onRefresh(WindowStruct window) {

                    PlaybackMemoryChannel memoryChannel = PlaybackMemoryChannelManager.getInstance().queryMemoryChannel(window);
                    // Restarts from the position stored on the last channel, so a window that
                    // failed resumes where it stopped; it relies on the window having a last
                    // channel from an earlier start.
                    startUnitPlayback(window, memoryChannel, window.getLastChannel().getCurrentPlaybackTime());
                }

                @Override
                public void openSingleChannel(WindowStruct window) {

                    // 标记通道列表是否打开
                    mFragment.setIsOpenChannelList(true);

                    // The tapped window becomes the selected one before the channel list opens,
                    // and its serial is passed so the chosen channel is placed in this window.
                    resetSelectedWindow(window.getPlayViewItemContainer().getWindowSerial());

                    Intent i = new Intent();
                    i.setClass(mFragment.getActivity(), PlaybackChannelListActivity.class);
                    i.putExtra("selected_single_window_index", window.getPlayViewItemContainer().getWindowSerial());
                    mFragment.startActivity(i);

                    // The slide-in animation direction depends on orientation; the second argument
                    // 0 gives no exit animation.
                    if (CustomApplication.getInstance().getScreenInitControl().isLandScape()) {
                        mFragment.getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                    } else {
                        mFragment.getActivity().overridePendingTransition(R.anim.push_right_in, 0);
                    }
                }
            });
        }

        mOnWindowListener = new IPlayBusiness.OnPlayStatusListener() {

            @Override
            public void onStartFinishUI(boolean isSucc, int lastErrorCode, BasePCReceiver receiver) {

                // 找到回放的window，设置为播放状态，UI及OSD处理
                WindowStruct windowStruct = getWindowStructByReceiver(receiver);

                if (null != windowStruct) {

                    // 取消等待ProgressBar
                    windowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);

                    windowStruct.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.GONE);

                    // 指示当前窗口有通道正在播放或停止
                    windowStruct.getPlayViewItemContainer().setHavePlayingChannel(true);

                    // Both success and failure mark the window as holding a channel and reset
                    // speed to normal, so the refresh and delete controls stay available after a
                    // failure.
                    windowStruct.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);

                    BaseChannel channel = receiver.getChannel();

                    if (isSucc) {
                        // Keeps the screen awake while at least one playback runs; onStopFinishUI
                        // undoes this once no window is playing.
                        mFragment.keepScreenOn();
                        mFragment.cancelLockScreen();
                        windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
                        windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
                        // 更新播放地址，通道名称，播放状态OSD
                        Utils.updateOSD(windowStruct, receiver.getDevice().getName(), channel.getChannelName(), R.string.kPlayback, false);
                        // Audio is flagged open on the window's last channel, the one set by
                        // startUnitPlayback.
                        windowStruct.getLastChannel().setIsAudioOpen(true);

                    } else {
                        windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
                        windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                        windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                        // 显示错误信息
                        Utils.showWindowErrorInfo(windowStruct, receiver.getDevice().getName(), channel.getChannelName(), lastErrorCode, false);

                        // When this start also searched for files, the stored position is reset to
                        // 0 and saved, so the next attempt begins from the default or alarm start
                        // time instead of the failing time.
                        boolean isSearchFile = receiver.isSearchFile();
                        if (isSearchFile) {
                            // 播放失败，从头开始播放
                            windowStruct.getLastChannel().setCurrentPlaybackTime(0);
                            PlaybackMemoryChannelManager.getInstance().setCurrentPlaybackTime(windowStruct);
                            windowStruct.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
                        }

                    }

                    // Only the currently selected window drives the shared time bar and toolbar.
                    // The file list is pushed even after a failure, possibly empty, so the time
                    // bar shows what the search found.
                    if (receiver.getSurfaceView() == getCurrentWindow().getPlayViewItemContainer().getSurfaceView()) {
                        LinkedList<FileInfo> remoteFileList = channel.getRemoteFileListWithClone();
                        CustomLog.d(TAG, "xzh...onStartFinishBG...updateFileInfoList=" + remoteFileList.size());
                        if (remoteFileList.size() > 0) {
                            CustomLog.d(TAG, "xzh...remoteFileList.getFirst().getStartTime()=" + DeviceConstant.sdf.format(remoteFileList.getFirst().getStartTime().getTime()));
                            CustomLog.d(TAG, "xzh...remoteFileList.getLast().getStopTime()=" + DeviceConstant.sdf.format(remoteFileList.getLast().getStopTime().getTime()));


                            // Debug output of each recorded segment's start and stop time for the
                            // channel.
                            for (int i = 0; i < remoteFileList.size(); i++) {
                                CustomLog.d(TAG, "xzh...fileInfo..." + i + "=" + DeviceConstant.sdf.format(remoteFileList.get(i).getStartTime().getTime()));
                                CustomLog.d(TAG, "xzh...fileInfo..." + i + "=" + DeviceConstant.sdf.format(remoteFileList.get(i).getStopTime().getTime()));
                            }
                        }
                        mFragment.getTimeBarControl().updateFileInfoList(remoteFileList);


                        mFragment.getToolbarControl().updateToolbarState(windowStruct);
                    }


                }

            }

            @Override
            public void onStopFinishUI(BasePCReceiver receiver) {

                // 只在回放界面时处理此消息
                if (BaseFragment.mFragmentIndex != BaseFragment.PLAYBACK_FRAGMENT) {
                    return;
                }

                // Drops the keep-screen-on flag once no window is playing any more.
                if (!isHaveWindowPlaying()) {
                    mFragment.cancleKeepScreenOn();
                }

                // 找到回放的window，设置为空闲状态，UI及OSD处理
                WindowStruct windowStruct = getWindowStructByReceiver(receiver);

                if (null != windowStruct) {
                    // Puts the window back into its empty look: surface hidden, add-channel icon
                    // shown, OSD text cleared and record marker removed. This also hides the
                    // progress bar that stopUnitPlayback showed while stopping.
                    windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
                    windowStruct.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
                    // 指示当前窗口有通道正在播放或停止
                    windowStruct.getPlayViewItemContainer().setHavePlayingChannel(false);

                    windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                    windowStruct.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.VISIBLE);
                    windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
                    windowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
                    windowStruct.getPlayViewItemContainer().getWindowInfoText().setText("");
                    // 取消录像标志
                    windowStruct.getPlayViewItemContainer().setRecordFrameVisible(false);

                    if (receiver.getSurfaceView() == getCurrentWindow().getPlayViewItemContainer().getSurfaceView()) {
                        // 复位时间条
                        mFragment.getTimeBarControl().resetTimeBar();
                        mFragment.getToolbarControl().updateToolbarState(windowStruct);
                        // If the stopped window filled the screen in single-window mode, a
                        // simulated double click returns the group to the four-window layout, but
                        // only while the fragment is visible.
                        if (mWindowViewMode == WindowGroup.WINDOW_MODE_ONE && mFragment.isFragmentVisiable()) {
                            getWindowGroup().doubleClick(WindowGroup.WINDOW_MODE_TWO);
                        }
                    }
                }


            }

            @Override
            public void onReStartUI(BasePCReceiver receiver) {

            }

            @Override
            public void onPlayFinishedUI(BasePCReceiver receiver) {

                // 只在回放界面时处理此消息
                if (BaseFragment.mFragmentIndex != BaseFragment.PLAYBACK_FRAGMENT) {
                    return;
                }

                // 找到回放的window，更新OSD
                WindowStruct windowStruct = getWindowStructByReceiver(receiver);

                if (null != windowStruct) {
                    // 更新播放地址，通道名称，播放状态OSD
                    Utils.updateOSD(windowStruct, receiver.getDevice().getName(), receiver.getChannel().getChannelName(), R.string.kPlaybackFinished, false);

                }

            }

            @Override
            public void onPlayExceptionUI(BasePCReceiver receiver) {


                // 只在回放界面时处理此消息
                if (BaseFragment.mFragmentIndex != BaseFragment.PLAYBACK_FRAGMENT) {
                    return;
                }

                // 找到回放的window，设置为播放失败状态，UI及OSD处理
                WindowStruct windowStruct = getWindowStructByReceiver(receiver);

                if (null != windowStruct) {
                    BaseChannel channel = receiver.getChannel();

                    // Treated like a failed start, with the refresh icon shown, but the stored
                    // playback position is kept so a refresh resumes from it.
                    windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
                    windowStruct.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
                    windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                    windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);

                    // 显示错误信息
                    Utils.showWindowErrorInfo(windowStruct, receiver.getDevice().getName(), channel.getChannelName(), LastErrorCode.ERROR_PLAYBACK_EXCEPTION, false);

                    // The toolbar is updated only when the failing window is the selected one.
                    if (receiver.getSurfaceView() == getCurrentWindow().getPlayViewItemContainer().getSurfaceView()) {
                        mFragment.getToolbarControl().updateToolbarState(windowStruct);
                    }
                }

            }
        };

        // This is the only place in this class where the listener is attached, so window callbacks
        // arrive only after setListeners has run.
        PlayBusiness.getPlaybackInstance().setOnPlayStatusListener(mOnWindowListener);
    }

    /**
     * 设置竖屏和横屏下不同的背景
     *
     * @param isLandscape
     */
    public void setWindowGroupBg(boolean isLandscape) {

        // Landscape uses a black background behind the video; portrait uses the app's common
        // background colour.
        if (isLandscape) {

            mWindowGroup.setBackgroundColor(Color.BLACK);
        } else {
            mWindowGroup.setBackgroundColor(mFragment.getResources().getColor(R.color.bg_common_color));
        }
    }

    /**
     * 通过BasePCReceiver 找到对应的WindowStruct
     *
     * @param receiver
     * @return
     */
    public WindowStruct getWindowStructByReceiver(BasePCReceiver receiver) {

        WindowStruct windowStruct = null;

        // Scans windows in list order and returns the first whose surface view is the same object
        // as the receiver's; returns null when none matches.
        for (WindowStruct struct : mWindowStructList) {
            if (struct.getPlayViewItemContainer().getSurfaceView() == receiver.getSurfaceView()) {
                windowStruct = struct;

                break;
            }
        }

        return windowStruct;
    }

    public void changeWindowSelectedAction(boolean isSelected, WindowStruct window) {

        int selectedColor;
        int tvSelectedColor;

        // Selection only recolours the surface background and the OSD text background; the
        // highlight set in initLayout through setViewSelected is separate from this.
        if (isSelected) {
            selectedColor = mFragment.getResources().getColor(R.color.window_selected_bg);
            tvSelectedColor = mFragment.getResources().getColor(R.color.window_tv_selected_bg);

            // 窗口被选中的OSD
            window.getPlayViewItemContainer().getWindowSurfaceViewBG().setBackgroundColor(selectedColor);
            window.getPlayViewItemContainer().getWindowInfoText().setBackgroundColor(tvSelectedColor);

        } else {

            selectedColor = mFragment.getResources().getColor(R.color.window_unselected_bg);
            tvSelectedColor = mFragment.getResources().getColor(R.color.window_tv_bg);

            // 窗口未选中的OSD
            window.getPlayViewItemContainer().getWindowSurfaceViewBG().setBackgroundColor(selectedColor);
            window.getPlayViewItemContainer().getWindowInfoText().setBackgroundColor(tvSelectedColor);
        }

    }

    /**
     * 点击 回放时， 开始回放或停止回放
     *
     * @param isVisible
     */
    public void playbackVisiableAction(boolean isVisible) {

        // When the screen becomes visible, saved channels on the current page are started. When it
        // is hidden, all windows stop with deleteFile false, so their memory records and positions
        // survive and they reopen on return.
        if (isVisible) {
            // 切换到 回放，如果有记录，就打开, 否则什么都不做

            startOrStopPlayback();
        } else {
            // 停止所有窗口的回放
            stopAllPlayback(false);

        }


    }

    /**
     * 根据当前窗口的 index, 对回放窗口分页
     */
    public void startOrStopPlayback() {

        // 先停止不需要的
        ArrayList<PlaybackMemoryChannel> memoryChannelList = PlaybackMemoryChannelManager.getInstance().getMemoryChannelList();
        // Windows with no memory record are stopped with deleteFile true, which also clears their
        // file list and position.
        for (int i = 0; i < mWindowStructList.size(); i++) {

            boolean isWindowInMemory = PlaybackMemoryChannelManager.getInstance().isWindowInMemory(i);// 判断当前窗口是否在内存中，如果在，则无须停止播放
            if (!isWindowInMemory && !(mWindowStructList.get(i).getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE)) {
                stopUnitPlayback(mWindowStructList.get(i), true);
            }
        }

        // 再打开需要
        int currentPage = getCurrentIndex() / (mWindowGroup.getWindowMode() * mWindowGroup.getWindowMode()); // 算出当前处于第几页
        int startIndex = mWindowGroup.getWindowMode() * currentPage * mWindowGroup.getWindowMode();// 此页开始的索引
        int endIndex = ((currentPage + 1) * (mWindowGroup.getWindowMode() * mWindowGroup.getWindowMode())) - 1; // 此页结束的索引
        CustomLog.d(TAG, "xzh...page:" + currentPage + ",startIndex:" + startIndex + ",endIndex:" + endIndex);

        // After several channels are chosen at once, every record on the page is started, even a
        // non-IDLE window. The flag is then cleared and the method returns, so off-page windows
        // are not stopped in this pass.
        if (PlaybackChannelListActivity.mIsMutiChannelStartPlay) {
            // 多通道同时打开时，打开此页内所有记录的通道
            for (PlaybackMemoryChannel memoryChannel : memoryChannelList) {

                // Each record's window index must be less than the number of windows, or this
                // lookup throws.
                WindowStruct window = mWindowStructList.get(memoryChannel.getWindowIndex());

                if (startIndex <= memoryChannel.getWindowIndex() && memoryChannel.getWindowIndex() <= endIndex) {
                    // 打开回放
                    startUnitPlayback(window, memoryChannel, memoryChannel.getCurrentPlayTime());

                }
            }

            PlaybackChannelListActivity.mIsMutiChannelStartPlay = false;
            return;
        }

        for (PlaybackMemoryChannel memoryChannel : memoryChannelList) {

            WindowStruct window = mWindowStructList.get(memoryChannel.getWindowIndex());

            if (startIndex <= memoryChannel.getWindowIndex() && memoryChannel.getWindowIndex() <= endIndex) {
                // 打开回放
                if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE) {
                    CustomLog.d(TAG, "xzh...start windowIndex:" + memoryChannel.getWindowIndex());
                    startUnitPlayback(window, memoryChannel, memoryChannel.getCurrentPlayTime());

                }
            } else {
                // 判断窗口内是否存在当前在播放的
                if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
                    CustomLog.d(TAG, "xzh...stop windowIndex:" + memoryChannel.getWindowIndex());
                    // Off-page windows stop with deleteFile false, which saves their position and
                    // keeps the record so the window resumes when its page returns.
                    stopUnitPlayback(window, false);
                }
            }
        }

    }


    /**
     * 启动回放
     *
     * @param window
     * @param memoryChannel
     * @param currentPlayTime 要回放的当前时间
     */
    public void startUnitPlayback(WindowStruct window, PlaybackMemoryChannel memoryChannel, long currentPlayTime) {
        // Returns silently when either argument is null, leaving the window unchanged.
        if (null == window || null == memoryChannel) {
            return;
        }

        BaseDevice device = null;
        BaseChannel channel = null;

        int deviceType = memoryChannel.getDeviceType();

        // Local devices are looked up by database id and found by channel type plus number; EZVIZ
        // devices are looked up by serial number and found by channel number only. Any other
        // device type leaves device null and returns below.
        if (deviceType == DeviceConstant.DEVICE_TYPE_LOCAL) {
            device = LocalDeviceManager.getInstance().queryDeviceWithDeviceDBId(memoryChannel.getDeviceID());

            if (null != device) {
                channel = ((LocalDevice) device).queryChannel(memoryChannel.getChannelType(), memoryChannel.getChannelNo());
            }
        } else if (deviceType == DeviceConstant.DEVICE_TYPE_EZVIZ) {
            device = EZVIZDeviceManager.getInstance().queryDeviceWithDeviceSerialNo(memoryChannel.getDeviceSerialNo());

            if (null != device) {
                channel = ((EZVIZDevice) device).queryChannel(memoryChannel.getChannelNo());
            }
        }

        if (null == device || null == channel) {
            return;
        }

        // The requested time is stored on the channel before it becomes the window's last channel;
        // the selection and refresh handlers read it back from there.
        channel.setCurrentPlaybackTime(currentPlayTime);
        window.setLastDevice(device);
        window.setLastChannel(channel);

        long startTime = memoryChannel.getAlarmStartTime();
        long endTime = memoryChannel.getAlarmEndTime();

        // Both alarm times being 0 means the record has no alarm range, so the default calendar
        // range is used for the search window.
        if (0 == startTime && 0 == endTime) {

            startTime = PlayBackTimeUtil.getDefaultCalendarArray()[0].getTimeInMillis();
            endTime = PlayBackTimeUtil.getDefaultCalendarArray()[1].getTimeInMillis();
        }

        // A non-zero resume time replaces only the start; the end stays at the alarm or default
        // end. Example: default range 00:00 to 23:59 and resume time 14:30 give a request from
        // 14:30 to 23:59.
        if (0 != currentPlayTime) {
            startTime = currentPlayTime;
        }

        // A file search is needed in the multi-channel case, or when the channel's cloned file
        // list is empty. A non-empty cached list skips the search; a null list keeps the default
        // of true.
        boolean isSearchFile = true;
        if (PlaybackChannelListActivity.mIsMutiChannelStartPlay) {
            isSearchFile = true;
        } else {

            LinkedList<FileInfo> remoteFileList = channel.getRemoteFileListWithClone();
            if (null != remoteFileList) {
                if (remoteFileList.size() > 0) {
                    isSearchFile = false;
                } else {
                    isSearchFile = true;
                }
            }
        }

        openPlayback(window, device, channel, startTime, endTime, isSearchFile);
    }


    /**
     * 打开 回放
     *
     * @param window
     * @param baseDevice
     * @param baseChannel
     * @param startTime
     * @param endTime
     * @param isSearchFile
     */
    private void openPlayback(WindowStruct window, BaseDevice baseDevice, BaseChannel baseChannel, long startTime,
                              long endTime, boolean isSearchFile) {

        // 修改窗口状态，首先修改成请求中
        window.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);

        // 指示当前窗口有通道正在播放或停止
        window.getPlayViewItemContainer().setHavePlayingChannel(true);

        PlayItemContainer windowContainer = window.getPlayViewItemContainer();

        // 显示转动的等待按钮
        windowContainer.getProgressBar().setVisibility(View.VISIBLE);

        windowContainer.getAddChannelImageView().setVisibility(View.GONE);

        // 取消刷新按钮
        windowContainer.getRefreshImageView().setVisibility(View.GONE);
        windowContainer.getSurfaceView().setVisibility(View.VISIBLE);
        // 设置 透明
        windowContainer.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);

        // Recording is marked off for this window, since a new stream is starting.
        mFragment.getToolbarControl().getRecordControl().setRecordStatus(window, false);

        // 开始播放OSD
        Utils.updateOSD(window, baseDevice.getName(), baseChannel.getChannelName(), R.string.kStartingPlayback, false);
        // The time range is turned into Calendar objects because both start methods take Calendar
        // values for start and end.
        Calendar startCalender = Calendar.getInstance();
        startCalender.setTimeInMillis(startTime);
        Calendar endCalender = Calendar.getInstance();
        endCalender.setTimeInMillis(endTime);

        CustomLog.d(TAG, "xzh...PlayBackTimeUtil..startTime=" + DeviceConstant.sdf.format(PlayBackTimeUtil.getDefaultCalendarArray()[0].getTime()));
        CustomLog.d(TAG, "xzh...PlayBackTimeUtil..endTime=" + DeviceConstant.sdf.format(PlayBackTimeUtil.getDefaultCalendarArray()[1].getTime()));

        CustomLog.d(TAG, "xzh...startTime=" + DeviceConstant.sdf.format(startCalender.getTime()));
        CustomLog.d(TAG, "xzh...endTime=" + DeviceConstant.sdf.format(endCalender.getTime()));

        // 播放 摄像机的录像
        if (baseChannel instanceof LocalChannel) {
            PlayBusiness.getPlaybackInstance().startPlayback4500(windowContainer.getSurfaceView(),
                    (LocalDevice) baseDevice, (LocalChannel) baseChannel, startCalender, endCalender, isSearchFile);
        } else if (baseChannel instanceof EZVIZChannel) {
            PlayBusiness.getPlaybackInstance().startPlaybackEZVIZ(
                    windowContainer.getSurfaceView(), (EZVIZDevice) baseDevice, (EZVIZChannel) baseChannel,
                    startCalender, endCalender, isSearchFile);
        }

    }


    /**
     * 停止所有窗口的回放
     */
    public void stopAllPlayback(boolean deleteFile) {

        // Only non-IDLE windows are stopped; IDLE windows already have no stream.
        for (WindowStruct window : mWindowStructList) {
            if (!(window.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE)) {
                stopUnitPlayback(window, deleteFile);
            }
        }

        // 内存中的就都不需要了
        if (deleteFile) {
            PlaybackMemoryChannelManager.getInstance().clearMemoryChannel();
        }


    }

    /**
     * 停止回放
     *
     * @param window
     * @param deleteFile 是否删除文件
     */
    private void stopUnitPlayback(WindowStruct window, boolean deleteFile) {

        // If the enlarge tool is active, enlargement on this surface is closed before the stream
        // stops.
        if (mFragment.getToolbarControl().getToolbar().getActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE)) {
            // 处于放大状态时，先关闭放大
            mFragment.getToolbarControl().getEnlageControl().closeEnlarge(window.getPlayViewItemContainer().getSurfaceView());
        }

        PlayBusiness.getPlaybackInstance().stop(window.getPlayViewItemContainer().getSurfaceView(), deleteFile);


        // With deleteFile the window forgets its channel's file list, position, speed and memory
        // record. Without it, the manager reads the current time from the window into its record
        // so a later start resumes there.
        if (deleteFile) {
            // This assumes the window has a last device and channel, which startUnitPlayback sets
            // before any stream opens.
            window.getLastChannel().clearRemoteFileList();//删除文件列表

            window.getLastChannel().setCurrentPlaybackTime(0);

            window.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);

            PlaybackMemoryChannelManager.getInstance().deleteMemoryChannel(window);

        } else {

            PlaybackMemoryChannelManager.getInstance().setCurrentPlaybackTime(window);
        }

        // IDLE is set at once, before the stop finishes, so page logic treats the window as free.
        // The progress bar and "stopping" OSD stay until onStopFinishUI resets the window.
        window.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
        window.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);



        Utils.updateOSD(window, window.getLastDevice().getName(), window.getLastChannel().getChannelName(), R.string.kStopping, false);

    }

    /**
     * 横竖屏切换，处理对应画面的显示
     *
     * @param isPause true为暂停回放,false为恢复回放
     */
    public void pauseOrResumeByScreenOrientaionChanged(boolean isPause) {
        // Pause and resume are addressed by each window's surface view, the same key used to start
        // and stop the stream.
        for (WindowStruct window : mFragment.getWindowGroupControl().getWindowStructList()) {
            if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                // isPause true pauses, false resumes. Only windows in the PLAYING state are
                // affected, so windows that are pending or failed are skipped.
                if (isPause) {
                    PlayBusiness.getPlaybackInstance().pause(window.getPlayViewItemContainer().getSurfaceView());
                } else {
                    PlayBusiness.getPlaybackInstance().resume(window.getPlayViewItemContainer().getSurfaceView());
                }
            }
        }
    }

}
