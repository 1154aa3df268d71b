/*
 * Keeps the playback time bar in step with the current window in three ways: a time picked on the
 * bar restarts playback at that time, clamped to the channel's recorded range; dragging the bar
 * only refreshes the time text in the top layout; and time ticks from the playback receiver move
 * the bar while a window plays. Every path writes into the single reused mMiddleLineDate and
 * passes that same object on to the bar and the top layout. The constructor must look up the bar
 * before it registers listeners, because both callbacks are attached to mTimeBar.
 */
package com.ixnomex.dinox.ui.control.playback;

import android.os.Handler;
import android.text.format.DateUtils;
import android.widget.FrameLayout;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.business.play.invoker.PlayBusiness;
import com.ixnomex.dinox.business.play.receiver.BasePCReceiver;
import com.ixnomex.dinox.entity.FileInfo;
import com.ixnomex.dinox.entity.PlaybackMemoryChannel;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.manager.memoryChannel.PlaybackMemoryChannelManager;
import com.ixnomex.dinox.ui.component.TimeBar;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;
import com.ixnomex.dinox.ui.control.main.BaseFragment;
import com.ixnomex.dinox.ui.control.util.PlayBackTimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PlaybackTimeBarControl {
    private static final String TAG = "PlaybackTimeBarControl";

    private PlaybackFragment mFragment;

    private Handler mHandler;

    private FrameLayout mTimeBarFrameLayout;
    private TimeBar mTimeBar;

    private TimeBar.TimePickedCallBack mTimeBarCallBack;
    private Date mMiddleLineDate = new Date();//时间轴中线显示的日期
    private BasePCReceiver.OnOSDTimeListener mOSDTimeListener;

    public PlaybackTimeBarControl(PlaybackFragment remotePlaybackFragment, FrameLayout timeBarLayout) {
        mFragment = remotePlaybackFragment;
        mHandler = mFragment.getHandler();
        mTimeBarFrameLayout = timeBarLayout;
        findViews();
        setListeners();
    }

    private void findViews() {
        mTimeBar = (TimeBar) mTimeBarFrameLayout.findViewById(R.id.playback_timebar);
    }

    private void setListeners() {
        mTimeBarCallBack = new TimeBar.TimePickedCallBack() {
            @Override
            public void onTimePickedCallback(Calendar currentTime) {
                WindowStruct currentWindow = mFragment.getCurrentWindow();
                // An idle window has nothing to restart, so the pick is ignored.
                if (currentWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE) {
                    return;
                }
                // The status is set before the channel and file list are checked, so it changes
                // even when no playback is started below.
                currentWindow.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);

                BaseChannel channel = currentWindow.getLastChannel();
                if (null != channel) {
                    LinkedList<FileInfo> fileList = channel.getRemoteFileListWithClone();
                    // Recording is switched off before playback jumps to the new time.
                    if (null != fileList && 0 != fileList.size()) {
                        mFragment.getToolbarControl().getRecordControl().setRecordStatus(currentWindow, false);
                        // The first file's start and the last file's stop bound the range that can
                        // be played, which relies on the list being in time order.
                        long firstTime = fileList.getFirst().getStartTime().getTimeInMillis();
                        long lastTime = fileList.getLast().getStopTime().getTimeInMillis();
                        long curTime = currentTime.getTimeInMillis();
                        // Example with files covering 10:00:00 to 11:00:00: a pick at 09:30:00
                        // becomes 10:00:00, and a pick at 11:00:00 or later becomes 10:59:55.
                        // Times inside the range pass through unchanged.
                        if (curTime < firstTime) {
                            curTime = firstTime;
                        } else {
                            if (curTime >= lastTime) {
                                // Stepping back five seconds makes playback start inside the last
                                // file rather than exactly at its end.
                                curTime = lastTime - 5 * DateUtils.SECOND_IN_MILLIS;
                            }
                        }
                        CustomLog.d(TAG, "qlm.playback..TimePickedCallBack...curTime=" + DeviceConstant.sdf.format(new Date(curTime)));

                        PlaybackMemoryChannel memoryChanel = PlaybackMemoryChannelManager.getInstance().queryMemoryChannel(currentWindow);

                        mFragment.getWindowGroupControl().startUnitPlayback(currentWindow, memoryChanel, curTime);
                    }

                }
            }

            @Override
            public void onMoveTimeCallback(long movedTimeMillis) {
                // Dragging updates only the displayed time; playback restarts only in
                // onTimePickedCallback.
                mMiddleLineDate.setTime(movedTimeMillis);
                mFragment.getTopLayoutControl().setMiddleTime(mMiddleLineDate);
            }

        };


        mOSDTimeListener = new BasePCReceiver.OnOSDTimeListener() {
            @Override
            public void onOSDTimerUI(BasePCReceiver receiver) {
                // Ticks are handled only while the playback fragment is the active one.
                if (BaseFragment.mFragmentIndex == BaseFragment.PLAYBACK_FRAGMENT) {
                    WindowStruct currentWindow = mFragment.getCurrentWindow();
                    // Receivers that draw into another window's surface are ignored, so only the
                    // selected window drives the bar.
                    if (receiver.getSurfaceView() != currentWindow.getPlayViewItemContainer().getSurfaceView()) {
                        return;
                    }

                    // The bar does not move while the user's finger is on it, so it cannot jump
                    // during a drag. It also stays put while the window is paused or still
                    // requesting playback.
                    if (false == mTimeBar.getTouchDownFlag() && currentWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                        long playbackTime = receiver.getChannel().getCurrentPlaybackTime();
                        updateTimeBar(playbackTime);
                    }
                }
            }
        };

        mTimeBar.setTimeBarCallback(mTimeBarCallBack);
        // Ticks come from the shared playback business instance, not from a single receiver.
        PlayBusiness.getPlaybackInstance().setOnOSDTimeListener(mOSDTimeListener);
    }

    public void reDrawTimeBar(boolean isLandScape) {
        if (isLandScape) {
            mTimeBarFrameLayout.setBackgroundResource(R.drawable.toolbar_landscape_bg);
        } else {
            mTimeBarFrameLayout.setBackgroundResource(R.drawable.list_under_bar);
        }
        mTimeBar.reDrawTimeBar(isLandScape);
    }

    public void updateFileInfoList(List<FileInfo> fileInfoList) {
        mTimeBar.addFileInfoList(fileInfoList);
    }

    public void resetTimeBar() {
        // A reset moves the bar and the time text to the first entry of the default calendar
        // array.
        mMiddleLineDate.setTime(PlayBackTimeUtil.getDefaultCalendarArray()[0].getTimeInMillis());
        mTimeBar.reset(mMiddleLineDate);
        mFragment.getTopLayoutControl().setMiddleTime(mMiddleLineDate);
    }

    /**
     * This is called with the receiver's current playback time, and external callers can also use
     * it to move the bar.
     */
    public void updateTimeBar(long milliseconds) {
        mMiddleLineDate.setTime(milliseconds);
        mTimeBar.setCurrentTime(mMiddleLineDate);
        mFragment.getTopLayoutControl().setMiddleTime(mMiddleLineDate);
    }

}
