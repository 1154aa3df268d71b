/*
 * Drives a paged grid of live-video windows. It places each stored MemoryChannel in the
 * WindowStruct slot matching its window index, works out how many pages the current grid mode
 * needs, and starts playback on the page in view while stopping windows elsewhere. The constructor
 * builds one WindowStruct per child of the agent's WindowGroup before it registers the page,
 * gesture, play-status and record listeners, which all iterate that list. Play results come back
 * through OnPlayStatusListener callbacks, which find the window whose surface view matches the
 * receiver and update its status and overlays. Page swipes, long-press deletes and double-click
 * mode changes each re-measure the windows and then call startLiveView for the visible page.
 */
package com.ixnomex.dinox.ui.control.liveview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.View;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.constant.LiveViewConstant;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.business.interfaces.IEZVIZAccountBusiness;
import com.ixnomex.dinox.business.interfaces.IPlayBusiness;
import com.ixnomex.dinox.business.play.invoker.PlayBusiness;
import com.ixnomex.dinox.business.play.receiver.BasePCReceiver;
import com.ixnomex.dinox.entity.BaseDevice;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.ezvizDevice.EZVIZDeviceManager;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;
import com.ixnomex.dinox.ui.component.PlayItemContainer;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.component.WindowGroup;
import com.ixnomex.dinox.ui.control.channel.ChannelListActivity;
import com.ixnomex.dinox.ui.control.main.BaseFragment;
import com.ixnomex.dinox.ui.control.play.WindowGroupControl;
import com.ixnomex.dinox.ui.control.util.Utils;

import java.util.ArrayList;

public class LiveViewControl extends WindowGroupControl {

    public static final String TAG = "LiveViewControl";
    /**
     * Set by reCreateWindowSerial: false when the new page count equals the group's previous
     * screen count, true otherwise. After a long-press delete, the current page is restarted only
     * when this is true. Starts as true.
     */
    private boolean isReStart = true;
    /**
     * Created in initListeners and handed to PlayBusiness by setOnPlayListener. Until then it is
     * null, so setOnPlayListener does nothing.
     */
    private IPlayBusiness.OnPlayStatusListener mOnWindowListener;
    /**
     * Called without a null check by stopLivePlay and stopAllLiveWithBG, so
     * setDeleteLiveViewListener must run before any window is stopped.
     */
    private DeleteLiveViewListener mDeleteLiveViewListener;
    private BasePCReceiver.OnRecordExceptionListener mOnRecordExceptionListener;

    private Handler mHandler;
    private LiveViewAgent mLiveViewAgent;
    /**
     * The order below matters: initLayout assigns mWindowGroup and fills mWindowStructList, the
     * mode setters and the page measurement read them, and initListeners attaches per-window
     * listeners to the list it built.
     */
    public LiveViewControl(LiveViewAgent liveViewAgent) {
        super(true);
        mLiveViewAgent = liveViewAgent;
        mHandler = mLiveViewAgent.getHandler();
        initLayout();
        // The current mode and the last mode both start at the saved mode. onDoubleClick returns
        // to the last mode when it leaves single-window mode.
        mWindowGroup.setWindowMode(ConfigurePreference.getInstance().getWindowMode());
        mWindowGroup.setLastWindowMode(ConfigurePreference.getInstance().getWindowMode());
        mLiveViewAgent.setLiveViewMode(ConfigurePreference.getInstance().getWindowMode());
        // measureWindows' result drives the page indicator. While the agent waits to resume,
        // reCreateWindowSerial ignores stored channels, so the grid is laid out as one empty page.
        mLiveViewAgent.updatePageIndicator(reMeasureLiveWindows(mLiveViewAgent.isWaittingResumeStatus()));
        initListeners();
    }


    /**
     * Copies the group's mode into mWindowViewMode first, because reCreateWindowSerial does its
     * page arithmetic with that field. Then it renumbers the windows and returns measureWindows'
     * value for the page indicator.
     */
    public int reMeasureLiveWindows(boolean isWaitingResume) {
        mWindowViewMode = mWindowGroup.getWindowMode();
        reCreateWindowSerial(isWaitingResume);
        return measureWindows(mWindowGroup, mWindowStructList);
    }

    /**
     * init the layout of window container and window item container
     */
    private void initLayout() {
        // Each child of the group must be a PlayItemContainer, or the cast throws. Child i becomes
        // list entry i, and later code relies on that when it looks windows up with
        // mWindowStructList.get(windowIndex).
        mWindowGroup = mLiveViewAgent.getLiveViewGroup();
        mDeleteImageView = mLiveViewAgent.getDeleteImageView();
        // Clearing first keeps the list one-to-one with the group's children if initLayout runs
        // again.
        mWindowStructList.clear();
        for (int i = 0; i < mWindowGroup.getChildCount(); i++) {
            PlayItemContainer liveitem = (PlayItemContainer) mWindowGroup.getChildAt(i);
            liveitem.findSubViews();
            WindowStruct windowStruct = new WindowStruct(liveitem);
            windowStruct.getPlayViewItemContainer().setVisibility(View.VISIBLE);
            mWindowStructList.add(windowStruct);
            // The first window starts selected with serial 0. Every other window gets serial -1
            // until reCreateWindowSerial numbers the windows on active pages.
            if (i == 0) {
                liveitem.getWindowLayout().setViewSelected(true);
                windowStruct.getPlayViewItemContainer().setWindowSerial(0);
            } else {
                windowStruct.getPlayViewItemContainer().setWindowSerial(-1);
            }

            windowStruct.getPlayViewItemContainer().setHavePlayingChannel(false);
        }
    }

    /**
     * Computes the page count from the highest stored window index, picks the current page, and
     * then gives every window on an active page its own index as serial. Windows beyond the active
     * pages get serial -1 and are marked as having no channel.
     */
    private void reCreateWindowSerial(boolean isWaitingResume) {
        int oldPageCount = mWindowGroup.getScreenCount();
        // With no stored channels (or while waiting to resume), the grid has one page and
        // selectedLargestIndex stays 0.
        int pageCount = 1;
        int selectedLargestIndex = 0;
        ArrayList<MemoryChannel> channels = MemoryChannelManager.getInstance().getAllChannelWithClone();
        if (isWaitingResume) {
            // Emptying the cloned list makes the resume-waiting layout look like no channels are
            // placed, so no window is flagged as having a playing channel.
            channels.clear();
        }
        ArrayList<Integer> windowIndexs = new ArrayList<Integer>();
        for(MemoryChannel channel: channels){
            windowIndexs.add(channel.getWindowIndex());
        }
        if (windowIndexs.size() > 0) {
            // This is a ceiling division of the occupied window count by the windows per page.
            // Example, mode 2 (4 per page) with highest index 5: selectedLargestIndex 6, 6 % 4 =
            // 2, so pageCount = 6 / 4 + 1 = 2. In mode 3 with highest index 8: 9 % 9 = 0, so
            // pageCount = 1.
            selectedLargestIndex = calLargestWindowIndex(windowIndexs) + 1;
            if (selectedLargestIndex % (mWindowViewMode * mWindowViewMode) == 0) {
                pageCount = selectedLargestIndex / (mWindowViewMode * mWindowViewMode);
            } else {
                pageCount = selectedLargestIndex / (mWindowViewMode * mWindowViewMode) + 1;
            }
        }

        // Comparing against the group's screen count from before this call tells callers whether
        // the number of pages changed.
        if(pageCount == oldPageCount) {
            isReStart = false;
        }else {
            isReStart = true;
        }
        //Currently displayed page to the last page added pictures
        if (getCurrentIndex() >= selectedLargestIndex && (pageCount == 1 || pageCount != oldPageCount)) {
            // Chosen when the selected window index is at or past the occupied count and there is
            // one page or the page count changed. The grid then jumps to page 0, and if the
            // selected window lies beyond page 0 the selection moves to window 0. Example, mode 2
            // with selected index 6 and six occupied windows: page 0, and since 6 >= 4 window 0 is
            // selected.
            mWindowGroup.setCurrentPage(0);
            if (getCurrentIndex() >= mWindowViewMode * mWindowViewMode) {
                resetSelectedWindow(0);
            }
        } else {
            // Otherwise the grid stays on the page that holds the selected window. Example:
            // selected index 5 in mode 2 gives page 5 / 4 = 1.
            mWindowGroup.setCurrentPage(getCurrentIndex() / (mWindowViewMode * mWindowViewMode));
        }
        for (int i = 0; i < mWindowStructList.size(); i++) {
            WindowStruct window = mWindowStructList.get(i);
            // Windows below pageCount * mode² keep serial i and are flagged by whether a stored
            // channel uses index i. Example: 2 pages in mode 2 number windows 0 to 7, and every
            // later window gets -1.
            if (i < (mWindowViewMode * mWindowViewMode) * pageCount) {
                if (windowIndexs.contains(i)) {
                    window.getPlayViewItemContainer().setHavePlayingChannel(true);
                    window.getPlayViewItemContainer().setWindowSerial(i);
                } else {
                    window.getPlayViewItemContainer().setHavePlayingChannel(false);
                    window.getPlayViewItemContainer().setWindowSerial(i);
                }
            } else {
                window.getPlayViewItemContainer().setHavePlayingChannel(false);
                window.getPlayViewItemContainer().setWindowSerial(-1);
            }
        }
    }

    /**
     * init the listener for page change and long press event
     */
    private void initListeners() {
        // startLiveView returns the first window index of the new page, or 0 while waiting to
        // resume. That window becomes the selection.
        mWindowGroup.setOnPageChangeListener(new WindowGroup.OnPageChangeListener() {
            @Override
            public void onPageChange(int page, int windowMode) {
                mLiveViewAgent.updatePageChangedView(page);
                int firstWindowIndex = startLiveView(page);
                resetSelectedWindow(firstWindowIndex);
            }
        });

        mWindowGroup.setOnWindowLongClickListener(new WindowGroup.OnViewGroupTouchEventListener() {
            @Override
            public void onLongPress(PlayItemContainer windowContainer) {
                longPressedStart();
                // The delete target is shown only for windows that hold a channel. Empty windows
                // still enter the drag state through longPressedStart.
                if (windowContainer.isHavePlayingChannel()) {
                    mLiveViewAgent.hideLandscapeBar();
                    mLiveViewAgent.showDeleteLayout(true);
                    mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                    mLiveViewAgent.getLeftMenuLayout().setVisibility(View.GONE);
                }
            }

            @Override
            public void onLongPressEnd() {

                mLiveViewAgent.showMenuLayout();
                mLiveViewAgent.showDeleteLayout(false);
                // When mIsShouldDelete is set, the selected window's channel is stopped and
                // removed and the windows are renumbered. The page is restarted only when the page
                // count changed. Otherwise longPressedEnd finishes the drag with the
                // resume-waiting flag.
                if (mIsShouldDelete) {
                    deleteUnitLive();
                    mLiveViewAgent.updatePageIndicator(reMeasureLiveWindows(false));
                    if( isReStart ){
                        startLiveView(mWindowGroup.getCurrentPage());
                    }
                } else {
                    longPressedEnd(mLiveViewAgent.isWaittingResumeStatus());
                }
            }

            @Override
            public void onDoubleClick(int page, PlayItemContainer currentContainer,int windowMode
                    ,int toMode) {
                // toMode -1 toggles between single-window mode and the last mode, and only this
                // path saves the mode to ConfigurePreference. An explicit toMode is applied
                // without saving and without touching the last mode.
                if (toMode == -1){
                    if(WindowGroup.WINDOW_MODE_ONE!=windowMode){
                        mWindowGroup.setLastWindowMode(windowMode);
                        mWindowGroup.setWindowMode(WindowGroup.WINDOW_MODE_ONE);
                        mLiveViewAgent.setLiveViewMode(WindowGroup.WINDOW_MODE_ONE);
                    } else {
                        mWindowGroup.setWindowMode(mWindowGroup.getLastWindowMode());
                        mLiveViewAgent.setLiveViewMode(mWindowGroup.getLastWindowMode());
                    }
                    ConfigurePreference.getInstance().saveLastWindow(mWindowGroup.getWindowMode());
                }else{
                    mWindowGroup.setWindowMode(toMode);
                    mLiveViewAgent.setLiveViewMode(toMode);
                }
                mLiveViewAgent.updateSplitePageMode();
                mLiveViewAgent.updatePageIndicator(reMeasureLiveWindows(mLiveViewAgent.isWaittingResumeStatus()));
                // The page to start is the one holding the selected window in the new mode.
                // Example: selected index 5 gives page 1 in mode 2 (5 / 4), page 0 in mode 3 and
                // page 5 in mode 1.
                int startScreen = getCurrentIndex() / (mWindowGroup.getWindowMode()
                        * mWindowGroup.getWindowMode());
                startLiveView(startScreen);
            }

            @Override
            public void onLongPressedMoveY(PlayItemContainer windowContainer, PlayItemContainer replaceContainer) {
                longPressedMoveAction(windowContainer, replaceContainer);
            }
        });
        // The windowStruct field is shared by both callbacks. Each callback reassigns it by
        // comparing surface views by identity against the receiver's view.
        mOnWindowListener = new IPlayBusiness.OnPlayStatusListener() {
            WindowStruct windowStruct = null;

            @Override
            public void onStartFinishUI(final boolean isSucc, final int lastErrorCode, BasePCReceiver receiver) {
                for(WindowStruct struct: mWindowStructList){
                    if(struct.getPlayViewItemContainer().getSurfaceView() == receiver.getSurfaceView()){
                        windowStruct = struct;
                        break;
                    }
                }

                // On both outcomes the progress bar and add icon are hidden and the window is
                // marked as holding a channel, so a failed window can still be long-pressed for
                // deletion.
                windowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
                windowStruct.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.GONE);
                windowStruct.getPlayViewItemContainer().setHavePlayingChannel(true);
                // On success the screen is kept on and the status becomes PLAYING, which stops
                // startLiveView from starting this window again. The agent is then told about the
                // selected window, not necessarily the one that just started.
                if (isSucc) {//success show
                    mLiveViewAgent.keepScreenOn();
                    mLiveViewAgent.cancelLockScreen();
                    windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
                    windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
                    Utils.updateQualityText(windowStruct, receiver.getDevice(), receiver.getChannel());
                    mLiveViewAgent.windowSelectedAction(true, getCurrentWindow());
                } else {
                    // On failure the status becomes PLAY_FAIL, the error code is shown in the
                    // window, and the surface is hidden behind the refresh image, whose onRefresh
                    // callback replays the last channel.
                    windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
                    // change the image to refresh
                    Utils.showWindowErrorInfo(windowStruct, receiver.getDevice().getName(), receiver.getChannel().getChannelName(), lastErrorCode, false);
                    windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                    windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                }
                CustomLog.i(TAG, "LiveViewControl onStartFinishBG end");
            }

            @Override
            public void onStopFinishUI(BasePCReceiver receiver) {
                // Keep-screen-on is released only when no window is still playing.
                if (!isHaveWindowPlaying()) {
                    mLiveViewAgent.cancleKeepScreenOn();
                }

                for(WindowStruct struct: mWindowStructList){
                    if(struct.getPlayViewItemContainer().getSurfaceView() == receiver.getSurfaceView()){
                        windowStruct = struct;
                        break;
                    }
                }
                // Returns the window to IDLE with the add-channel icon and empty info text. This
                // is the final step of stopLivePlay, which left the progress bar showing.
                windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
                windowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
                windowStruct.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.VISIBLE);
                windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
                windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                windowStruct.getPlayViewItemContainer().getWindowInfoText().setText("");
                windowStruct.getPlayViewItemContainer().setHavePlayingChannel(false);
                // The toolbar is refreshed only when the stopped window is the selected one.
                if (windowStruct == getCurrentWindow()) {
                    mLiveViewAgent.updateToolBarEnableState();
                }
                CustomLog.i(TAG, "LiveViewControl onStopFinishBG end");
            }

            @Override
            public void onPlayFinishedUI(BasePCReceiver receiver) {

            }

            @Override
            public void onPlayExceptionUI(BasePCReceiver receiver) {

            }

            @Override
            public void onReStartUI(BasePCReceiver receiver) {

            }
        };
        // This runs after mOnWindowListener is assigned; an earlier call would register nothing.
        setOnPlayListener();
        for (final WindowStruct window : mWindowStructList) {
            // Each window gets its own click handlers: refresh replays the window's last device
            // and channel, and the open action launches the channel picker for that window.
            window.setOnWindowClickListener(new OnWindowClickListener() {
                @Override
                public void onRefresh(WindowStruct window) {
                    resetSelectedWindow(window.getPlayViewItemContainer().getWindowSerial());
                    // A null channel makes startUnitLive reuse the window's last device and
                    // channel instead of looking one up.
                    startUnitLive(window, null, false);
                }

                @Override
                public void openSingleChannel(WindowStruct window) {
                    Intent intent = new Intent();
                    intent.setClass(mLiveViewAgent.getContext(), ChannelListActivity.class);
                    intent.putExtra("selected_window_index", window.getPlayViewItemContainer().getWindowSerial());
                    resetSelectedWindow(window.getPlayViewItemContainer().getWindowSerial());
                    // SELECT_SINGLE_CHANNEL_REQUEST_CODE is the code used for this channel picker,
                    // which receives the target window through "selected_window_index".
                    mLiveViewAgent.getFragmentContext().startActivityForResult(intent, LiveViewConstant.SELECT_SINGLE_CHANNEL_REQUEST_CODE);
                    // The slide direction of the transition depends on the current orientation.
                    if (CustomApplication.getInstance().getScreenInitControl().isLandScape()) {
                        ((Activity)(mLiveViewAgent.getContext())).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        ((Activity)(mLiveViewAgent.getContext())).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                }
            });
        }
        // Runs only when the live-view fragment is showing and the channel is recording. It stops
        // the recording and, if that succeeds, clears the channel's recording flag, hides the
        // record frame and deselects the toolbar record button. If the stop fails, nothing on
        // screen changes.
        mOnRecordExceptionListener = new BasePCReceiver.OnRecordExceptionListener() {
            @Override
            public void onNoSpaceUI(BasePCReceiver receiver) {
                WindowStruct windowStruct = null;
                if (BaseFragment.mFragmentIndex ==  BaseFragment.LIVEVIEW_FRAGMENT
                        && receiver.getChannel().isRecording()) {
                    boolean succ = PlayBusiness.getLiveViewInstance().stopRecord(receiver.getSurfaceView());
                    if (succ) {
                        for(WindowStruct struct : mWindowStructList){
                            if(struct.getPlayViewItemContainer().getSurfaceView() == receiver.getSurfaceView()){
                                windowStruct = struct;
                                break;
                            }
                        }
                        windowStruct.getLastChannel().setRecording(false);
                        windowStruct.getPlayViewItemContainer().setRecordFrameVisible(false);
                        if (receiver.getSurfaceView() == windowStruct.getPlayViewItemContainer().getSurfaceView()) {
                            mLiveViewAgent.getToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, false);
                        }

                    } else {
                        return;
                    }
                } else {
                    return ;
                }
            }
        };
        // Registered once here on the shared live-view PlayBusiness instance.
        PlayBusiness.getLiveViewInstance().setOnRecordExceptionListener(mOnRecordExceptionListener);
    }

    /**
     * open the camara
     *
     * @param window
     */
    public void startUnitLive(final WindowStruct window, MemoryChannel selectedChannel, boolean isStreamChanged) {
        BaseDevice baseDevice = null;
        BaseChannel baseChannel = null;
        // Local channels are found by device DB id, then by channel type and number. EZVIZ
        // channels are found only while the account is logged in, by serial number and channel
        // number. The results are stored on the window even when null, so a failed lookup also
        // clears what a later refresh would replay.
        if (selectedChannel != null) {//start play
            if (selectedChannel.getDeviceType() == DeviceConstant.DEVICE_TYPE_LOCAL) {
                baseDevice = LocalDeviceManager.getInstance().queryDeviceWithDeviceDBId(selectedChannel.getDeviceID());
                baseChannel = ((LocalDevice) baseDevice).queryChannel(selectedChannel.getChannelType(), selectedChannel.getChannelNo());
            } else {
                if (IEZVIZAccountBusiness.LoginStatus.EZVIZ_LOGIN == EZVIZAccountBusiness.getInstance().getLoginStatus() && selectedChannel.getDeviceType() == DeviceConstant.DEVICE_TYPE_EZVIZ) {
                    baseDevice = EZVIZDeviceManager.getInstance().queryDeviceWithDeviceSerialNo(selectedChannel.getDeviceSerialNo());
                    baseChannel = ((EZVIZDevice) baseDevice).queryChannel(selectedChannel.getChannelNo());
                }
            }
            window.setLastDevice(baseDevice);
            window.setLastChannel(baseChannel);
        } else {//resume play again
            // Resume path, used by onRefresh: replays whatever the window last played.
            baseDevice = window.getLastDevice();
            baseChannel = window.getLastChannel();
        }
        // Nothing starts when the lookup failed or the window never played, and the window's
        // status is left unchanged.
        if (baseDevice == null || baseChannel == null) {
            return;
        }
        openLivePlay(window, baseDevice, baseChannel, isStreamChanged);
    }

    private void deleteUnitLive() {
        // Acts on the selected window. Its MemoryChannel is looked up before the stop is requested
        // and is removed from the manager afterwards.
        WindowStruct window = getCurrentWindow();
        MemoryChannel deleteChannel = queryWindowChannel(window);
        stopLivePlay(window);
        MemoryChannelManager.getInstance().deleteChannel(deleteChannel);
    }

    public MemoryChannel queryWindowChannel(WindowStruct window) {
        // Asks PlayBusiness which channel is bound to the window's surface, then matches stored
        // channels. Local channels must match device DB id, channel number and channel type; EZVIZ
        // channels must match serial number and channel number. Returns the first match, or null.
        BaseChannel baseChannel = PlayBusiness.getLiveViewInstance().getChannel(window.getPlayViewItemContainer().getSurfaceView());
        for (MemoryChannel channel : MemoryChannelManager.getInstance().getAllChannelWithClone()) {
            if (channel.getDeviceType() == DeviceConstant.DEVICE_TYPE_LOCAL) {
                if (channel.getDeviceID() == baseChannel.getDeviceDBId() && channel.getChannelNo() == baseChannel.getChannelNo() && channel.getChannelType() == baseChannel.getChannelType()) {
                    return channel;
                }
            } else if (channel.getDeviceType() == DeviceConstant.DEVICE_TYPE_EZVIZ) {
                if (channel.getDeviceSerialNo().equals(baseChannel.getDeviceSerialNo()) && channel.getChannelNo() == baseChannel.getChannelNo()) {
                    return channel;
                }
            }

        }
        return null;
    }

    /**
     * @param window
     * @param device
     * @param channel in the windows open the lib
     */
    private void openLivePlay(WindowStruct window, BaseDevice device, BaseChannel channel, boolean isStreamChanged) {
        // REQUEST_PLAYING is set before playback is requested, so startLiveView does not start
        // this window again while the request is pending.
        window.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);
        PlayItemContainer container = window.getPlayViewItemContainer();
        container.getProgressBar().setVisibility(View.VISIBLE);// show the loadin
        container.getAddChannelImageView().setVisibility(View.GONE);
        container.getRefreshImageView().setVisibility(View.GONE);
        container.getSurfaceView().setVisibility(View.VISIBLE);
        // The surface format is set to transparent before playback starts.
        container.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);//background transparent
        // A stream change only refreshes the stream text and keeps the audio flag as it was. A
        // fresh start turns the channel's audio flag on and shows the starting message.
        if(isStreamChanged){
            Utils.updateWindowTextStreamConfig(window);
        }else{
            channel.setIsAudioOpen(true);
            Utils.updateOSD(window, device.getName(), channel.getChannelName(), R.string.kStartingLiveView, false);
        }
        // Playback is dispatched by device class. Any other BaseDevice subclass starts nothing and
        // leaves the window in REQUEST_PLAYING.
        if(device instanceof LocalDevice){
            PlayBusiness.getLiveViewInstance().startLiveView4500(window.getPlayViewItemContainer().getSurfaceView(), (LocalDevice) device, (LocalChannel)channel);
        }else if(device instanceof EZVIZDevice){
            PlayBusiness.getLiveViewInstance().startLiveViewEZVIZ(window.getPlayViewItemContainer().getSurfaceView(), (EZVIZDevice) device, (EZVIZChannel) channel);
        }

    }


    public void stopLivePlay(WindowStruct window) {
        // REQUEST_STOPING keeps startLiveView from issuing a second stop. The progress bar stays
        // up until onStopFinishUI resets the window to IDLE.
        window.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_STOPING);//stoping

        mDeleteLiveViewListener.onDeleteLiveView(window);
        window.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.GONE);
        window.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
        window.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
        window.getPlayViewItemContainer().getSurfaceView().setVisibility(View.VISIBLE);
        window.getPlayViewItemContainer().getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);

        PlayBusiness.getLiveViewInstance().stop(window.getPlayViewItemContainer().getSurfaceView(),true);
        // Uses the window's last device and channel names, so the window must have played before
        // it is stopped.
        Utils.updateOSD(window, window.getLastDevice().getName(), window.getLastChannel().getChannelName(), R.string.kStopping, false);
    }

    public int startLiveView(int page) {
        // While waiting to resume, nothing starts or stops, and the caller selects window 0.
        if (mLiveViewAgent.isWaittingResumeStatus()) {
            return 0;
        }
        // stop window not current showed
        for (int i = 0; i < mWindowStructList.size(); i++) {
            // First pass: a busy window with no stored channel at its index is stopped. If a
            // stored channel exists and resolves to a device and channel other than the ones the
            // window last played (compared by reference), the window's recording is closed if one
            // is active and the stored channel is started in its place.
            if (mWindowStructList.get(i).getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
                MemoryChannel memoryChannel = findMemoryChannelInWindow(i);
                BaseDevice baseDevice = null;
                BaseChannel baseChannel = null;
                if (memoryChannel == null) {
                    stopLivePlay(mWindowStructList.get(i));
                } else {
                    if (memoryChannel.getDeviceType() == DeviceConstant.DEVICE_TYPE_LOCAL) {
                        baseDevice = LocalDeviceManager.getInstance().queryDeviceWithDeviceDBId(memoryChannel.getDeviceID());
                        baseChannel = ((LocalDevice) baseDevice).queryChannel(memoryChannel.getChannelType(), memoryChannel.getChannelNo());
                    } else {
                        if (IEZVIZAccountBusiness.LoginStatus.EZVIZ_LOGIN == EZVIZAccountBusiness.getInstance().getLoginStatus() && memoryChannel.getDeviceType() == DeviceConstant.DEVICE_TYPE_EZVIZ) {
                            baseDevice = EZVIZDeviceManager.getInstance().queryDeviceWithDeviceSerialNo(memoryChannel.getDeviceSerialNo());
                            baseChannel = ((EZVIZDevice) baseDevice).queryChannel(memoryChannel.getChannelNo());
                        }
                    }
                    BaseDevice curDevice = mWindowStructList.get(i).getLastDevice();
                    BaseChannel curChannel = mWindowStructList.get(i).getLastChannel();
                    if (baseChannel != null && baseDevice != null && curChannel != null) {
                        if (!(baseChannel == curChannel && baseDevice == curDevice)) {
                            CustomLog.i(TAG, "LiveViewControl stopLivePlay end");
                            if (curChannel.isRecording()) {
                                mLiveViewAgent.closeRecordControl(mWindowStructList.get(i));
                            }
                            startUnitLive(mWindowStructList.get(i), memoryChannel, false);
                            CustomLog.i(TAG, "LiveViewControl startUnitLive end");
                        }
                    }
                }
            }
        }
        // begin start current page showed window
        int startIndex = mWindowGroup.getWindowMode() * page * mWindowGroup.getWindowMode();//get start window
        int endIndex = (page + 1) * (mWindowGroup.getWindowMode() * mWindowGroup.getWindowMode()) - 1;
        CustomLog.i(TAG, " page:" + page + ",startIndex:" + startIndex + ",endIndex:" + endIndex);
        // Second pass over stored channels: a channel on the visible page starts unless it is
        // already PLAYING or REQUEST_PLAYING, and a channel elsewhere stops unless it is already
        // IDLE or REQUEST_STOPING. Each window index must be below the window list size for the
        // get to succeed.
        for (int i = 0; i < MemoryChannelManager.getInstance().channelSize(); i++) {
            MemoryChannel channel = MemoryChannelManager.getInstance().getAllChannelWithClone().get(i);
            WindowStruct window = mWindowStructList.get(channel.getWindowIndex());
            if (startIndex <= channel.getWindowIndex() && channel.getWindowIndex() <= endIndex) {//judge current window must be start play
                if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING && window.getWindowStatus() != WindowStruct.WindowStatusEnum.REQUEST_PLAYING) {
                    CustomLog.i(TAG, "LiveViewControl start windowIndex:" + channel.getWindowIndex());
                    startUnitLive(window, channel, false);
                }
            } else {//stop all no window current page showed
                if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE && window.getWindowStatus() != WindowStruct.WindowStatusEnum.REQUEST_STOPING) {
                    CustomLog.i(TAG, "LiveViewControl stop windowIndex:" + channel.getWindowIndex());
                    stopLivePlay(window);
                }
            }
        }

        // Callers use this first window of the page as the new selection.
        return startIndex;
    }

    public void setOnWindowSelectedListener(WindowStruct.OnWindowSelectedListener listener) {
        // A null listener is ignored, and windows keep any listener they already have.
        if (listener != null) {
            for (WindowStruct window : mWindowStructList) {
                window.setWindowSelectedListener(listener);
            }
        } else {
            return;
        }
    }

    public void setOnCurrentSelectedWindowListener(
            WindowGroup.OnSingleClickListener listener) {
        if (listener != null) {
            // Forwarded to the group itself rather than to each window; null is ignored.
            mLiveViewAgent.getLiveViewGroup().setOnCurrentSelectedWindowListener(
                    listener);

        } else {
            return;
        }
    }

    /**
     * Stops the first busy window showing this channel, then deletes the stored channel once.
     */
    public void deleteUnitLive(MemoryChannel channel) {
        // The device and channel are resolved again on every iteration. Windows are skipped while
        // the lookup fails, but the stored channel is still deleted after the loop in every case.
        BaseDevice baseDevice = null;
        BaseChannel baseChannel = null;
        for (int i = 0; i < mWindowStructList.size(); i++) {
            WindowStruct window = mWindowStructList.get(i);
            if (channel.getDeviceType() == DeviceConstant.DEVICE_TYPE_LOCAL) {
                baseDevice = LocalDeviceManager.getInstance().queryDeviceWithDeviceDBId(channel.getDeviceID());
                baseChannel = ((LocalDevice) baseDevice).queryChannel(channel.getChannelType(), channel.getChannelNo());
            } else if (channel.getDeviceType() == DeviceConstant.DEVICE_TYPE_EZVIZ) {
                baseDevice = EZVIZDeviceManager.getInstance().queryDeviceWithDeviceSerialNo(channel.getDeviceSerialNo());
                baseChannel = ((EZVIZDevice) baseDevice).queryChannel(channel.getChannelNo());
            }
            if (baseDevice == null || baseChannel == null) {
                continue;
            }
            // A window matches only when it is busy and its last device and channel are the same
            // objects the lookup returned.
            if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE && window.getLastDevice() == baseDevice && window.getLastChannel() == baseChannel) {
                stopLivePlay(window);
                break;
            }
        }
        MemoryChannelManager.getInstance().deleteChannel(channel);
    }

    public boolean isAllWindowIdle() {
        // Any status other than IDLE counts as busy, including pending requests and PLAY_FAIL.
        for (WindowStruct window : mWindowStructList) {
            if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
                return false;
            }
        }
        return true;
    }

    public void stopAllLive() {
        // Each busy window is stopped, then the windows are renumbered, and the view returns to
        // window 0 on page 0.
        for (WindowStruct window : mWindowStructList) {
            if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
                stopLivePlay(window);
            }
        }
        mLiveViewAgent.updatePageIndicator(reMeasureLiveWindows(mLiveViewAgent.isWaittingResumeStatus()));
        resetSelectedWindow(0);
        mWindowGroup.setCurrentPage(0);
    }

    public void stopAllLiveWithBG() {
        // Stops each busy window's stream and notifies the delete listener, but changes no status
        // or overlay here, unlike stopLivePlay.
        for (WindowStruct window : mWindowStructList) {
            if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
                mDeleteLiveViewListener.onDeleteLiveView(window);
                PlayBusiness.getLiveViewInstance().stop(window.getPlayViewItemContainer().getSurfaceView(), true);
            }
        }
    }

    public boolean isAllPlayClosed() {
        // Only PLAYING counts here. Windows with pending requests or failures are treated as
        // closed, unlike isAllWindowIdle.
        for (WindowStruct window : mWindowStructList) {
            if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                return false;
            }
        }
        return true;
    }

    public void setWindowRecordStatus(WindowStruct window) {
        // The record frame follows the last channel's recording flag, so the window must have a
        // last channel.
        window.getPlayViewItemContainer().setRecordFrameVisible(
                window.getLastChannel().isRecording());
    }

    public void closeAllSound() {
        for (WindowStruct window : mWindowStructList) {
            // Closes audio on playing windows whose channel type is not LOCAL_CHANNEL_TYPE_ZERO.
            // Unlike closeSound, it leaves each channel's audio flag unchanged.
            if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING && window.getLastChannel().getChannelType() != DeviceConstant.LOCAL_CHANNEL_TYPE_ZERO) {
                PlayBusiness.getLiveViewInstance().closeAudio(window.getPlayViewItemContainer().getSurfaceView());
            }
        }
    }

    // return isSucess
    public boolean closeSound(WindowStruct curWindow) {
        // Returns true only when the window is playing, its channel type is not
        // LOCAL_CHANNEL_TYPE_ZERO, and PlayBusiness closed the audio. Only then is the channel's
        // audio flag cleared.
        if (curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING && curWindow.getLastChannel().getChannelType() != DeviceConstant.LOCAL_CHANNEL_TYPE_ZERO) {
            boolean isSucess = PlayBusiness.getLiveViewInstance().closeAudio(curWindow.getPlayViewItemContainer().getSurfaceView());
            if (isSucess) {
                curWindow.getLastChannel().setIsAudioOpen(false);
                return true;
            }
        }
        return false;
    }

    // return isSucess
    public boolean openSound(WindowStruct curWindow) {
        // Mirror of closeSound: the audio flag is set only after PlayBusiness reports the audio
        // opened.
        if (curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING && curWindow.getLastChannel().getChannelType() != DeviceConstant.LOCAL_CHANNEL_TYPE_ZERO) {
            boolean isSucess = PlayBusiness.getLiveViewInstance().openAudio(curWindow.getPlayViewItemContainer().getSurfaceView());
            if (isSucess) {
                curWindow.getLastChannel().setIsAudioOpen(true);
                return true;
            }
        }
        return false;
    }

    private int calLargestWindowIndex(ArrayList<Integer> windowIndexs) {
        // Callers must pass a non-empty list, because get(0) throws on an empty one. Example: [2,
        // 7, 4] returns 7.
        int max = windowIndexs.get(0);
        for (int num : windowIndexs) {
            if (max < num)
                max = num;
        }
        return max;
    }

    @Override
    public ArrayList<WindowStruct> getWindowStructList(){
        // Returns the controller's own list field, so changes made through it affect every method
        // here.
        return mWindowStructList;
    }

    /**
     * The interface of delete Live View
     */
    public interface DeleteLiveViewListener {
        /**
         * this callback is used to stop current window is playing
         *
         * @param window
         */
        void onDeleteLiveView(WindowStruct window);
    }

    public void setDeleteLiveViewListener(DeleteLiveViewListener listener) {
        // Must be set before any window is stopped (see mDeleteLiveViewListener).
        mDeleteLiveViewListener = listener;
    }

    /**
     * Returns the first saved channel placed in the given window, or null.
     */
    public MemoryChannel findMemoryChannelInWindow(int windowIndex) {
        // Scans the manager's channels in order, so when two channels share a window index the
        // earlier one wins.
        for (MemoryChannel memoryChannel : MemoryChannelManager.getInstance().getAllChannelWithClone()) {
            if (memoryChannel.getWindowIndex() == windowIndex) {
                return memoryChannel;
            }
        }
        return null;
    }

    public void setOnPlayListener() {
        // Does nothing until initListeners has created the listener.
        if (mOnWindowListener != null) {
            PlayBusiness.getLiveViewInstance().setOnPlayStatusListener(mOnWindowListener);
        }
    }
}
