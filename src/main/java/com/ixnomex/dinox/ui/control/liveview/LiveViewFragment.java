/*
 * Runs the live-view screen, a grid of video windows, with one LiveViewAgent and a LiveViewControl
 * plus feature controls for record, capture, sound, stop/resume-all, PTZ, image quality, alarm
 * output, voice talk and digital zoom, all built on that same agent. onViewCreated must create the
 * controls before setListeners wires them, so that opening PTZ, quality or zoom closes the other
 * two and swaps the title. windowSelectedAction then points eight of the controls at the chosen
 * window. onStart starts or resumes playback, while onStop and screen-off broadcasts stop it.
 * onActivityResult applies channel picks and custom stream settings, and doExit waits on a
 * background thread for playback to close before releasing app resources.
 */
package com.ixnomex.dinox.ui.control.liveview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.constant.LiveViewConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.liveview.streamconfig.StreamConfigBusiness;
import com.ixnomex.dinox.business.liveview.voicetalk.VoiceTalkManager;
import com.ixnomex.dinox.business.play.invoker.PlayBusiness;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.entity.channel.ChannelCompress;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.component.MyFrameLayout;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.component.WindowGroup;
import com.ixnomex.dinox.ui.control.channel.ChannelListActivity;
import com.ixnomex.dinox.ui.control.liveview.alarmOutput.AlarmOutputControl;
import com.ixnomex.dinox.ui.control.liveview.quality.QualityControl;
import com.ixnomex.dinox.ui.control.liveview.quality.ShowChannelCompress;
import com.ixnomex.dinox.ui.control.main.BaseFragment;
import com.ixnomex.dinox.ui.control.util.LoginUtils;
import com.ixnomex.dinox.ui.control.util.Utils;

import java.util.ArrayList;

public class LiveViewFragment extends BaseFragment {
    public final static String TAG = "LiveViewFragment";
    /**
     * Built once in onViewCreated and passed to every control. It gives them access to the
     * toolbars, title views and page indicator.
     */
    private LiveViewAgent mLiveViewAgent;
    /**
     * Created in onViewCreated, so it is bound to that thread's looper, the UI thread. Work posted
     * from the size and voice-talk exception callbacks runs there.
     */
    private Handler mHandler;
    private LiveViewControl mLiveViewControl;
    /**
     * Stop-all flag, written in this class only through setWaittingResumeStatus. While true,
     * liveViewVisibleAction does not restart playback, reMeasureLiveWindows receives it, doExit
     * clears the stored channels, and a single-channel pick replaces the whole stored list.
     */
    private boolean mIsWaittingResumeStatus = false;
    /**
     * True until the first onStart, which uses it to open the stored channels instead of taking
     * the resume path.
     */
    private boolean mIsFirstOnStart = true;
    /**
     * Gates every automatic start of playback (first start, return to the fragment, screen on);
     * set from outside through setLiveFragmentVisible.
     */
    private boolean mIsLiveFragmentVisible = true;
    /**
     * Consumed by the next non-first onStart, which clears the stop-all state, restarts from
     * screen 0 and resets this to false.
     */
    private boolean mIsNeedReStart = false;

    /**
     * Kept as a field so doExit can unregister the same instance from the app broadcast control.
     */
    private IScreenStatusListener mScreenListener;
    private VoiceTalkManager.VoiceTalkExceptionListener mVoiceTalkExceptionListener;
    private LiveViewControl.DeleteLiveViewListener mDeleteLiveViewListener;

    private LiveViewFragment fragment = null;

    public LiveViewFragment newInstance() {
        fragment = new LiveViewFragment();
        return fragment;
    }

    /**
     * Leaves the orientation unspecified so the screen can rotate; rotation is then handled in
     * onConfigurationChanged. The layout is inflated without attaching it to the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setFragmentIndex(BaseFragment.LIVEVIEW_FRAGMENT);
        setDispatchTouchEventListener();

        return inflater.inflate(R.layout.liveview_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The agent must exist before any control, because each control takes it in its
        // constructor.
        mHandler = new Handler();
        mLiveViewAgent = new LiveViewAgent(this);
        mLiveViewControl = new LiveViewControl(mLiveViewAgent);
        mRecordControl = new RecordControl(mLiveViewAgent);
        mCaptureControl = new LiveViewCapturePicControl(mLiveViewAgent);
        mSoundControl = new SoundControl(mLiveViewAgent);
        mStopResumeAllControl = new StopResumeAllControl(mLiveViewAgent);
        mPTZControl = new PTZControl(mLiveViewAgent);
        mQualityControl = new QualityControl(mLiveViewAgent);
        mAlarmControl = new AlarmOutputControl(mLiveViewAgent);
        mVoiceTalkControl = new VoiceTalkControl(mLiveViewAgent);
        mEnlargeControl = new EnlargeControl(mLiveViewAgent);
        // setListeners needs every control created above, and configurationChangeAction reads the
        // enlarge and PTZ controls, so both must come after the constructors.
        setListeners();
        configurationChangeAction(true);
        setIsFirstOnStart(true);
        // Hands the initial current window to all the window-bound controls and paints its
        // selected background.
        windowSelectedAction(true, mLiveViewControl.getCurrentWindow());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        // When user first enter the app, the function "onStart" will be executed. We aim
        // to start all the channel live at this time.
        if (isFirstOnStart()) {
            // The first start plays the stored channels from screen 0, and only if the fragment is
            // visible.
            openLastLive();
            setIsFirstOnStart(false);
        } else { // When user go back this activity, the function "onStart" will be executed.
            if (mIsLiveFragmentVisible) {
                if (mIsNeedReStart) {
                    // A pending restart clears the STOP_ALL highlight on both the portrait and
                    // landscape toolbars and leaves the waiting state. It then re-measures and
                    // plays from the first screen.
                    mLiveViewAgent.getToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.STOP_ALL, false);
                    mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.STOP_ALL, false);
                    mStopResumeAllControl.setWaittingResumeStatus(false);
                    mLiveViewAgent.updatePageIndicator(mLiveViewControl.reMeasureLiveWindows(mIsWaittingResumeStatus));
                    mLiveViewControl.startLiveView(0);
                    mIsNeedReStart = false;
                } else {
                    // A normal return resumes playback unless a stop-all is waiting for resume.
                    liveViewVisibleAction(true);
                }
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Playback stops whenever the fragment stops; onStart brings it back.
        liveViewVisibleAction(false);
        super.onStop();
    }

    private void setListeners() {
        getMainActivity().getContentLayout().setOnSizeChangedListener(new MyFrameLayout.OnSizeChangedListener() {

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Fires only when exactly one dimension changed. For example, 1080x1920 to
                // 1080x1700 keeps the width and changes the height, so the first clause is true. A
                // size with both sides changed, or with neither changed, does nothing here.
                if ((Math.abs(oldw - w) == 0 && Math.abs(oldh - h) > 0)
                        || (Math.abs(oldh - h) == 0 && Math.abs(oldw - w) > 0)) {
                    // reset initial param
                    LoginUtils.resetParams(w, h);
                    if (CustomApplication.getInstance().getScreenInitControl().isLandScape()) {
                        // Posting defers the window re-measure to a later message on the UI thread
                        // instead of running it inside the size callback; only landscape needs it.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mLiveViewControl.measureWindows(mLiveViewControl.getWindowGroup(), mLiveViewControl.getWindowStructList());
                            }
                        });
                    }
                }
            }
        });

        // When a window's live view is deleted, its recording state and voice talk are closed. The
        // quality, PTZ and zoom panels are closed only if that window was the current one, since
        // they act on the current window.
        mDeleteLiveViewListener = new LiveViewControl.DeleteLiveViewListener() {
            @Override
            public void onDeleteLiveView(WindowStruct delWindow) {
                if (delWindow != null) {
                    if (delWindow.getLastChannel() != null && delWindow.getLastChannel().isRecording()) {
                        closeRecordControl(delWindow);
                    }
                    if (delWindow.isVoiceTalking()) {
                        closeVoiceTalkControl(delWindow);
                    }
                    if (delWindow == mLiveViewControl.getCurrentWindow()) {
                        closeQualityControl();
                        closePTZControl();
                        closeEnlargeControl();
                    }
                }
            }
        };
        mLiveViewControl.setDeleteLiveViewListener(mDeleteLiveViewListener);
        // Both the PTZ pop frame and the surface view of every window get a detector, so a
        // confirmed single tap anywhere on a window toggles the landscape bars.
        for (WindowStruct window : mLiveViewControl.getWindowStructList()) {
            window.getPlayViewItemContainer().getPTZPopFrame().setGestureDetector(
                    new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            showOrHideLandscapeBar();
                            return super.onSingleTapConfirmed(e);
                        }
                    }));
        }

        for (WindowStruct window : mLiveViewControl.getWindowStructList()) {
            window.getPlayViewItemContainer().getSurfaceView().setGestureDetector(
                    new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            showOrHideLandscapeBar();
                            return super.onSingleTapConfirmed(e);
                        }
                    }));
        }

        mLiveViewAgent.getMenuRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoChannelListActivity();
            }
        });

        // A single click on the already-selected window toggles the landscape bars instead of
        // reselecting.
        mLiveViewControl.setOnCurrentSelectedWindowListener(
                new WindowGroup.OnSingleClickListener() {
                    @Override
                    public void onWindowSingleClick() {
                        showOrHideLandscapeBar();
                    }
                });

        mLiveViewControl.setOnWindowSelectedListener(
                new WindowStruct.OnWindowSelectedListener() {
                    @Override
                    public void onWindowSelected(WindowStruct window, boolean isSelected) {
                        windowSelectedAction(isSelected, window);
                        //if current selecting is playing , set playing window channel to panel.
                        if (isSelected && window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                            if (mQualityControl.isQuaityOpen()) {
                                mQualityControl.setCurrentWindow(window);
                            }
                        }
                    }
                });

        mRecordControl.setRecordListener(new RecordControl.OnRecordListener() {

            @Override
            public void onRecordStatusChanged(WindowStruct curWindow) {
                mLiveViewControl.setWindowRecordStatus(curWindow);
            }
        });

        // The sound control asks LiveViewControl to open or close audio and receives its boolean
        // result back.
        mSoundControl.setSoundControlListener(new SoundControl.OnSoundControlListener() {

            @Override
            public boolean onStopSound(WindowStruct curWindow) {
                return mLiveViewControl.closeSound(curWindow);
            }

            @Override
            public boolean onStartSound(WindowStruct curWindow) {
                return mLiveViewControl.openSound(curWindow);
            }

            @Override
            public void onStopAllSound() {
                mLiveViewControl.closeAllSound();
            }
        });

        mStopResumeAllControl.setStopResumeAllListener(new StopResumeAllControl.OnStopResumeAllListener() {

            @Override
            public void onStopAll() {
                // Stop-all takes effect only when stored channels exist, because of the inner
                // check. It marks the waiting state, makes both toolbars show
                // mIsWaittingResumeStatus on STOP_ALL, and stops all live views.
                if (!mLiveViewControl.isAllWindowIdle() || MemoryChannelManager.getInstance().channelSize() > 0) {
                    if (MemoryChannelManager.getInstance().channelSize() > 0) {
                        mStopResumeAllControl.setWaittingResumeStatus(true);
                        mLiveViewAgent.getToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.STOP_ALL, mIsWaittingResumeStatus);
                        mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.STOP_ALL, mIsWaittingResumeStatus);
                        mLiveViewControl.stopAllLive();
                    }
                }
            }

            @Override
            public void onResumeAll() {
                // Resume clears the waiting state and toolbars, re-measures the windows with the
                // cleared flag, and starts again from screen 0.
                mStopResumeAllControl.setWaittingResumeStatus(false);
                mLiveViewAgent.getToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.STOP_ALL, mIsWaittingResumeStatus);
                mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.STOP_ALL, mIsWaittingResumeStatus);
                mLiveViewAgent.updatePageIndicator(mLiveViewControl.reMeasureLiveWindows(mIsWaittingResumeStatus));
                mLiveViewControl.startLiveView(0);
            }
        });

        mPTZControl.setOnPTZControlListener(new PTZControl.OnPTZControlListener() {
            @Override
            public void onOpenPTZ(WindowStruct curWindow) {
                // Opening PTZ shows the PTZ pop frame and arrow frame of the current window. If
                // zoom was open, its saved window mode is passed to PTZ before zoom closes, and
                // the quality panel is closed too, so only one of the three panels is open.
                curWindow.getPlayViewItemContainer().getPTZPopFrame().setVisibility(View.VISIBLE);
                curWindow.getPlayViewItemContainer().getAllArrowFrame().setVisibility(View.VISIBLE);
                if (mEnlargeControl.isEnlargeOpen()) {
                    mPTZControl.setSaveWindowMode(mEnlargeControl.getSaveWindowMode());
                    mEnlargeControl.closeEnlarge();
                }
                if (mQualityControl.isQuaityOpen()) {
                    mQualityControl.closeQuality();
                }
                mLiveViewAgent.showOrHideSplitePageBar(false);
                updateTitle(false, R.string.kPtzControl);
            }

            @Override
            public void onClosePTZ(WindowStruct curWindow) {
                // Closing PTZ hides the frames again and restores the split-page bar and the
                // live-view title.
                curWindow.getPlayViewItemContainer().getPTZPopFrame().setVisibility(View.GONE);
                curWindow.getPlayViewItemContainer().getAllArrowFrame().setVisibility(View.GONE);
                mLiveViewAgent.showOrHideSplitePageBar(true);
                updateTitle(true, R.string.kLiveView);
            }
        });

        mQualityControl.setOnQuaityControlListener(new QualityControl.OnQuaityControlListener() {

            @Override
            public void onOpenQuaity(WindowStruct curWindow) {
                // Opening quality closes zoom and PTZ first, keeping the three panels exclusive.
                if (mEnlargeControl.isEnlargeOpen()) {
                    mEnlargeControl.closeEnlarge();
                }
                if (mPTZControl.isPTZOpen()) {
                    mPTZControl.closePTZ();
                }
                mLiveViewAgent.showOrHideSplitePageBar(false);
                updateTitle(false, R.string.kImageQuality);
            }

            @Override
            public void onCloseQuaity(WindowStruct curWindow) {
                mLiveViewAgent.showOrHideSplitePageBar(true);
                updateTitle(true, R.string.kLiveView);
            }

            @Override
            public void onStreamTypeChanged() {
                configurationStreamType();
            }

        });

        // Stopping voice talk clears the talking flag on every window, not only on curWindow.
        mVoiceTalkControl.setVoiceTalkControlListener(new VoiceTalkControl.OnVoiceTalkControlListener() {

            @Override
            public void onStopVoiceTalk(WindowStruct curWindow) {
                for (WindowStruct struct : mLiveViewControl.getWindowStructList()) {
                    struct.setIsVoiceTalking(false);
                }
            }
        });

        mVoiceTalkExceptionListener = new VoiceTalkManager.VoiceTalkExceptionListener() {
            @Override
            public void onException(int userID, int handle) {
                // The exception callback only posts to the UI thread. There the first window still
                // voice talking has its talk closed, and an intercom error toast is shown.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        for (WindowStruct window : mLiveViewControl.getWindowStructList()) {
                            if (window != null && window.isVoiceTalking()) {
                                closeVoiceTalkControl(window);
                                break;
                            }
                        }
                        CustomToast.toastShow(mLiveViewAgent.getContext(), R.string.kErrorIntercomException, Toast.LENGTH_SHORT);
                    }
                });
            }
        };

        VoiceTalkManager.getInstance().setExceptionListener(mVoiceTalkExceptionListener);

        // Mirror of the PTZ listener. Opening zoom takes over PTZ's saved window mode before
        // closing PTZ, and it also closes quality.
        mEnlargeControl.setOnEnlargeControlListener(new EnlargeControl.OnEnlargeControlListener() {
            @Override
            public void onOpenEnlarge() {
                if (mPTZControl.isPTZOpen()) {
                    mEnlargeControl.setSaveWindowMode(mPTZControl.getSaveWindowMode());
                    mPTZControl.closePTZ();
                }
                if (mQualityControl.isQuaityOpen()) {
                    mQualityControl.closeQuality();
                }
                mLiveViewAgent.showOrHideSplitePageBar(false);
                updateTitle(false, R.string.kDigitalZooming);
            }

            @Override
            public void onCloseEnlarge() {
                mLiveViewAgent.showOrHideSplitePageBar(true);
                updateTitle(true, R.string.kLiveView);
            }
        });

        mScreenListener = new IScreenStatusListener() {
            @Override
            public void onStatusReceive(Context context, Intent intent) {
                onReceiveScreenBroadcastStatus(intent);
            }
        };
        // Registered for the fragment's lifetime and removed in doExit.
        CustomApplication.getInstance().getAppBroadcastControl().addScreenBroadCastListener(mScreenListener);
    }

    /**
     * Selection paints the selected colours and points capture, record, sound, PTZ, quality,
     * alarm, voice talk and enlarge at the window. Deselection only restores the colours, so the
     * controls keep the old window until another is selected.
     */
    public void windowSelectedAction(boolean isSelected,
                                     WindowStruct window) {
        int selectedColor;
        int tvSelectedColor;

        if (isSelected) {
            selectedColor = getResources().getColor(R.color.window_selected_bg);
            tvSelectedColor = getResources().getColor(R.color.window_tv_selected_bg);
            window.getPlayViewItemContainer().getWindowSurfaceViewBG().setBackgroundColor(selectedColor);
            window.getPlayViewItemContainer().getWindowInfoText().setBackgroundColor(tvSelectedColor);

            mCaptureControl.setCurrentWindow(window);
            mRecordControl.setCurrentWindow(window);
            mSoundControl.setCurrentWindow(window);
            mPTZControl.setCurrentWindow(window);
            mQualityControl.setCurrentWindow(window);
            mAlarmControl.setCurrentWindow(window);
            mVoiceTalkControl.setCurrentWindow(window);
            mEnlargeControl.setCurrentWindow(window);
        } else {
            selectedColor = getResources().getColor(R.color.window_unselected_bg);
            tvSelectedColor = getResources().getColor(R.color.window_tv_bg);
            window.getPlayViewItemContainer().getWindowSurfaceViewBG().setBackgroundColor(selectedColor);
            window.getPlayViewItemContainer().getWindowInfoText().setBackgroundColor(tvSelectedColor);
        }
    }

    /**
     * Opens the channel list with a request code. onActivityResult dispatches on the result code
     * alone, and the slide animation is applied through the agent's context cast to an Activity.
     */
    private void gotoChannelListActivity() {
        Intent i = new Intent();
        i.setClass(getActivity(), ChannelListActivity.class);
        startActivityForResult(i, LiveViewConstant.SELECT_CHANNELS_REQUEST_CODE);
        ((Activity) mLiveViewAgent.getContext()).overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    /**
     * Starts at screen 0 only when stored channels exist and the fragment is marked visible;
     * otherwise nothing plays.
     */
    private void openLastLive() {
        boolean hasStoredChannels = MemoryChannelManager.getInstance().channelSize() > 0;
        if (hasStoredChannels && mIsLiveFragmentVisible) {
            mLiveViewControl.startLiveView(0);
        }
    }

    @Override
    protected void showLandscapebar() {
        boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();

        // The landscape bars appear only in landscape and only while neither the custom-quality
        // screen nor the alarm-output screen is open.
        if (isLandscape && !mQualityControl.isCustomOpen() && !mAlarmControl.isAlarmOpen()) {
            mLiveViewAgent.showLandscapeControlFrame();
            super.showLandscapebar();
        }
    }

    @Override
    protected void hideLandscapebar() {
        boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();

        if (isLandscape) {
            // While any PTZ sub-panel (aperture, zoom, focus or preset point) is open, hiding is
            // skipped so the bars stay visible.
            if (mPTZControl.isApertureOpen() || mPTZControl.isZoomOpen() || mPTZControl.isFocusOpen() ||
                    mPTZControl.isPresetPointOpen()) {
                return;
            }

            mLiveViewAgent.hideLandscapeControlFrame();
            super.hideLandscapebar();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the layout for the new orientation without the create-only menu step.
        configurationChangeAction(false);
    }

    /**
     * Recomputes screen metrics, switches between fullscreen landscape and portrait layouts,
     * re-measures the windows and restores whichever control panel was open. onViewCreated calls
     * it with true, configuration changes with false.
     */
    private void configurationChangeAction(boolean isOnCreate) {
        int appHeight, screenWidth, allWindowContainerHeight;
        boolean isLandScape = CustomApplication.getInstance().getScreenInitControl().isLandScape();
        // An open digital zoom has its display region on the current surface reset through
        // setDisplayRegion before the windows are resized.
        if (mEnlargeControl.isEnlargeOpen()) {
            PlayBusiness.getLiveViewInstance().setDisplayRegion(
                    mLiveViewControl.getCurrentWindow().getPlayViewItemContainer().getSurfaceView(),
                    false, null, null);
        }
        boolean isTablet = CustomApplication.getInstance().getScreenInitControl().isTablet();
        int titleHeight = CustomApplication.getInstance().getScreenInitControl().getTitlebarHeight();
        int controlHeight = CustomApplication.getInstance().getScreenInitControl().getControlbarHeight();
        int toolbarHeight = CustomApplication.getInstance().getScreenInitControl().getToolbarHeight();
        // Width and app height are stored in the shared ScreenInitControl so other code reads the
        // same values.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        appHeight = Utils.getApplicationDisplayHeight(getActivity(), isTablet, CustomApplication.getInstance().getScreenInitControl().isLandScape());
        CustomApplication.getInstance().getScreenInitControl().setScreenWidth(screenWidth);
        CustomApplication.getInstance().getScreenInitControl().setAppHeight(appHeight);
        // Landscape gives the windows the whole app height and switches the window to fullscreen.
        // It also uses the landscape delete image as the drag target.
        if (isLandScape) {
            mLiveViewControl.setDeleteImageView(mLiveViewAgent.getLandDeleteImageView());
            allWindowContainerHeight = appHeight;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            mLiveViewAgent.reLoadLandscapeLayout();
        } else {
            mLiveViewControl.setDeleteImageView(mLiveViewAgent.getDeleteImageView());
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Portrait subtracts the three bars. For example, an app height of 1800 with title
            // 120, toolbar 150 and control 130 leaves 1400 for the windows.
            allWindowContainerHeight = appHeight - titleHeight - toolbarHeight - controlHeight;
            mLiveViewAgent.reLoadPortiaitLayout();
        }

        // Left-menu visibility is set here only on create; later changes go through updateTitle
        // when panels open or close.
        if (isOnCreate) {
            if (isLandScape) {
                getMainActivity().getLeftMenuLayout().setVisibility(View.GONE);
            } else {
                getMainActivity().getLeftMenuLayout().setVisibility(View.VISIBLE);
            }
        }
        mLiveViewAgent.showLandscapeToolBar();
        mLiveViewAgent.updateSplitePageMode();
        // The container height is published before the windows are re-measured, and the page
        // indicator takes the re-measure result.
        CustomApplication.getInstance().getScreenInitControl().setAllWindowContainerHeight(allWindowContainerHeight);
        mLiveViewAgent.updatePageIndicator(mLiveViewControl.reMeasureLiveWindows(mIsWaittingResumeStatus));
        showConfigChangeControlViews();
        mPTZControl.updatePTZPanelMargin();
    }

    /**
     * 当配置发生改变的时候，需要显示那些控制View
     */
    private void showConfigChangeControlViews() {
        // Only one panel is restored, checked in the order PTZ, quality, zoom. For PTZ, each
        // sub-panel's open state is shown again, and the pop frame is hidden when none of them is
        // open.
        if (mPTZControl.isPTZOpen()) {
            mPTZControl.showOrHidePTZBar(true);
            mPTZControl.showAutoButton(mPTZControl.isAutoOpen());

            boolean isFocalLengthOpen = mPTZControl.isZoomOpen();
            boolean isFocusOpen = mPTZControl.isFocusOpen();
            boolean isApertureOpen = mPTZControl.isApertureOpen();
            boolean isPresetPointOpen = mPTZControl.isPresetPointOpen();
            mPTZControl.showZoom(isFocalLengthOpen);
            mPTZControl.showFocus(isFocusOpen);
            mPTZControl.showAperture(isApertureOpen);
            mPTZControl.showPresetPoint(isPresetPointOpen);
            if (!isFocalLengthOpen && !isFocusOpen && !isApertureOpen && !isPresetPointOpen) {
                mPTZControl.hidePTZPopFrame();
            }

            // Quality is forced closed while PTZ is restored, keeping the panels exclusive after
            // rotation.
            mQualityControl.closeQuality();
            mLiveViewAgent.showOrHideSplitePageBar(false);
            updateTitle(false, R.string.kPtzControl);
        } else if (mQualityControl.isQuaityOpen()) {
            // Reopening quality rebuilds its panel in the newly loaded layout.
            mQualityControl.openQuality();
            mPTZControl.showOrHidePTZBar(false);
            mLiveViewAgent.showOrHideSplitePageBar(false);
            updateTitle(false, R.string.kImageQuality);
        } else if (mEnlargeControl.isEnlargeOpen()) {
            mQualityControl.closeQuality();
            mPTZControl.showOrHidePTZBar(false);
            mLiveViewAgent.showOrHideSplitePageBar(false);
            updateTitle(false, R.string.kDigitalZooming);
        } else {
            mPTZControl.showOrHidePTZBar(false);
            mQualityControl.closeQuality();
            mLiveViewAgent.showOrHideSplitePageBar(true);
            updateTitle(true, R.string.kLiveView);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A multi-channel pick closes all three panels and clears the stop-all state before
        // re-measuring. A missing data Intent means nothing changes.
        if (resultCode == LiveViewConstant.SELECT_CHANNELS_RESULT_CODE) {
            if (data != null) {
                closeQualityControl();
                closePTZControl();
                closeEnlargeControl();
                mStopResumeAllControl.setWaittingResumeStatus(false);
                mLiveViewAgent.getToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.STOP_ALL, false);
                mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.STOP_ALL, false);
                mLiveViewAgent.updatePageIndicator(mLiveViewControl.reMeasureLiveWindows(mIsWaittingResumeStatus));
                // The start screen is the current index divided by mode squared. For example, mode
                // 2 gives 4 windows per screen, so index 5 gives 5 / 4 = 1, the second screen.
                int startScreen = mLiveViewControl.getCurrentIndex() / (mLiveViewAgent.getLiveViewMode() * mLiveViewAgent.getLiveViewMode());
                mLiveViewControl.startLiveView(startScreen);
            }
        } else if (resultCode == LiveViewConstant.SELECT_SINGLE_CHANNEL_RESULT_CODE) {
            if (data != null) {
                MemoryChannel selectedChannel = data.getParcelableExtra("selected_channel");
                // While waiting for resume, the stored list is replaced by just this channel,
                // which plays in the current window, and the stop-all state is cleared.
                if (mIsWaittingResumeStatus) {
                    ArrayList<MemoryChannel> channelList = new ArrayList<MemoryChannel>();
                    channelList.add(selectedChannel);
                    MemoryChannelManager.getInstance().setChannel(channelList);
                    mLiveViewControl.startUnitLive(mLiveViewControl.getCurrentWindow(), selectedChannel, false);
                    mLiveViewAgent.getToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.STOP_ALL, false);
                    mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.STOP_ALL, false);
                    mStopResumeAllControl.setWaittingResumeStatus(false);
                } else {
                    // Otherwise an already-stored channel has its existing live view deleted
                    // first. The channel is then started in the current window and added to the
                    // stored list again.
                    MemoryChannel dbChannel = MemoryChannelManager.getInstance().isMemoryChannelExist(selectedChannel);
                    if (dbChannel != null) {
                        mLiveViewControl.deleteUnitLive(dbChannel);
                    }
                    mLiveViewControl.startUnitLive(mLiveViewControl.getCurrentWindow(), selectedChannel, false);
                    MemoryChannelManager.getInstance().addChannel(selectedChannel);
                }
            }
        } else if (resultCode == LiveViewConstant.CUSTOM_QUALITY_RESULT_CODE) {
            // A custom-quality result always clears the custom-open flag when a current window
            // exists, even if no data came back.
            final WindowStruct window = mLiveViewControl.getCurrentWindow();
            if (window != null) {
                mQualityControl.setCustomOpen(false);

                if (data != null) {
                    Utils.updateWindowTextStreamConfig(window);
                    boolean streamTypeChanged = data.getBooleanExtra("stream_type_changed", false);
                    ShowChannelCompress compress = (ShowChannelCompress) data.getSerializableExtra("show_channel_compress");

                    if (compress != null) {
                        LocalChannel channel = (LocalChannel) window.getLastChannel();
                        // The old stream type and compression are captured before the channel is
                        // changed so a failed setStreamParameter can restore them; the
                        // compression indexes are copied now because the setters below change
                        // the same object.
                        int rollbackStreamType = channel.getStreamType();
                        ChannelCompress rollbackCompress = channel.getChannelCompress();
                        int rollbackResolution = rollbackCompress.getResolution(rollbackStreamType).getIndex();
                        int rollbackBitrate = rollbackCompress.getBitrate(rollbackStreamType).getIndex();
                        int rollbackFrameRate = rollbackCompress.getFrameRate(rollbackStreamType).getIndex();
                        channel.setStreamType(compress.getStreamType());
                        channel.getChannelCompress().setResolution(compress.getStreamType(), compress.getResolutionIndex());
                        channel.getChannelCompress().setFrameRate(compress.getStreamType(), compress.getFrameRateIndex());
                        channel.getChannelCompress().setBitrate(compress.getStreamType(), compress.getBitrateIndex());

                        // setStreamParameter decides the outcome. On success the quality panel is
                        // told, and either the stream type is switched and live restarted, or only
                        // the quality text is refreshed on the UI thread.
                        boolean isSucess = StreamConfigBusiness.getInstance().setStreamParameter(channel);

                        if (isSucess) {
                            mQualityControl.updateCustomStream(isSucess);
                            if (streamTypeChanged) {
                                StreamConfigBusiness.getInstance().switchStreamType(channel, compress.getStreamType());
                                configurationStreamType();
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.updateQualityText(window, window.getLastDevice(), window.getLastChannel());
                                    }
                                });
                            }
                        } else {
                            // On failure the captured values are written back, and the window
                            // shows an error built from the last error code and the device and
                            // channel names.
                            channel.setStreamType(rollbackStreamType);
                            channel.getChannelCompress().setResolution(rollbackStreamType, rollbackResolution);
                            channel.getChannelCompress().setBitrate(rollbackStreamType, rollbackBitrate);
                            channel.getChannelCompress().setFrameRate(rollbackStreamType, rollbackFrameRate);
                            int error = ErrorsManager.getInstance().getLastError();
                            Utils.showWindowErrorInfo(window, window.getLastDevice().getName(), channel.getChannelName(), error, true);
                        }
                    }
                }
            }
        } else if (resultCode == LiveViewConstant.ALARM_OUTPUT_RESULT_CODE) {
            // Returning from the alarm-output screen closes the alarm control, which lets the
            // landscape bars show again.
            mAlarmControl.closeAlarm();
        }
    }

    /**
     * Expects the current window to have a last channel. A recording in progress is closed first,
     * then the window's live view is restarted and the quality panel reopened.
     */
    private void configurationStreamType() {
        final WindowStruct window = mLiveViewControl.getCurrentWindow();
        if (window.getLastChannel().isRecording()) {
            mLiveViewAgent.closeRecordControl(window);
        }
        mLiveViewControl.startUnitLive(window, null, true);
        mQualityControl.openQuality();
    }

    public void setIsFirstOnStart(boolean isFirst) {
        this.mIsFirstOnStart = isFirst;
    }

    public boolean isFirstOnStart() {
        return this.mIsFirstOnStart;
    }

    /**
     * Stops playback at once, then waits off the UI thread. The screen listener is removed
     * immediately, before the wait finishes.
     */
    @Override
    public void doExit() {
        mLiveViewControl.stopAllLive();

        // Wait until all the plays are closed.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // A stop-all still waiting for resume is not kept: the stored channels are cleaned
                // so the next launch does not reopen them.
                if (mIsWaittingResumeStatus) {
                    MemoryChannelManager.getInstance().clean();
                }

                // Polls at most 50 times at 100 ms, about 5 seconds. For example, if play is
                // closed on the third check, two sleeps of 100 ms have passed.
                int maxCount = 50, unitWaitTime = 100;
                boolean isAllPlayClosed = false;
                int runCount = 0;
                while (!isAllPlayClosed && runCount < maxCount) {
                    runCount++;
                    isAllPlayClosed = mLiveViewControl.isAllPlayClosed();
                    if (!isAllPlayClosed) {
                        try {
                            Thread.sleep(unitWaitTime);
                        } catch (InterruptedException e) {
                            // An interrupt is only printed, and the loop keeps polling until the
                            // limit.
                            e.printStackTrace();
                        }
                    }
                }
                // App resources are released whether or not every play closed within the limit.
                CustomApplication.getInstance().releaseResource();

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // onPostExecute runs on the UI thread and reports the finished exit through
                // mListener.
                mListener.onFinish();
            }
        };
        task.execute(null, null, null);
        CustomApplication.getInstance().getAppBroadcastControl().removeScreenBroadCastListener(mScreenListener);
    }

    /**
     * Guarded because it can be called before onViewCreated creates the control.
     */
    public void stopAllLiveWithBG() {
        if (mLiveViewControl != null) {
            mLiveViewControl.stopAllLiveWithBG();
        }
    }

    /**
     * Becoming visible updates the split-page mode, selects window 0, re-measures and plays from
     * screen 0. It does nothing while a stop-all awaits resume. Becoming invisible stops all live
     * views.
     */
    public void liveViewVisibleAction(boolean isVisible) {
        if (isVisible) {
            if (!mIsWaittingResumeStatus) {
                mLiveViewAgent.updateSplitePageMode();
                mLiveViewControl.resetSelectedWindow(0);
                mLiveViewAgent.updatePageIndicator(mLiveViewControl.reMeasureLiveWindows(mIsWaittingResumeStatus));
                mLiveViewControl.startLiveView(0);
            }
        } else {
            mLiveViewControl.stopAllLive();
        }
    }

    private void onReceiveScreenBroadcastStatus(Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            CustomLog.i(TAG, "ACTION_SCREEN_ON");

            // Screen on resumes only if the fragment is marked visible; screen off stops playback
            // unconditionally.
            if (mIsLiveFragmentVisible) {
                liveViewVisibleAction(true);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            CustomLog.i(TAG, "ACTION_SCREEN_OFF");

            liveViewVisibleAction(false);
        }
    }

    public void setIsNeedReStart(boolean isNeedReStart) {
        this.mIsNeedReStart = isNeedReStart;
    }

    public void setLiveFragmentVisible(boolean isVisible) {
        this.mIsLiveFragmentVisible = isVisible;
    }

    public void setWaittingResumeStatus(boolean isResumeStatus) {
        this.mIsWaittingResumeStatus = isResumeStatus;
    }

    public boolean isWaittingResumeStatus() {
        return this.mIsWaittingResumeStatus;
    }

    public LiveViewControl getLiveViewControl() {
        return this.mLiveViewControl;
    }

    public void setOnPlayListener() {
        mLiveViewControl.setOnPlayListener();
    }

    public void setDispatchTouchEventListener() {
        // Only installs the listener when one is set; otherwise the main activity's listener is
        // left as it was.
        if (mDispatchTouchEventListener != null)
            getMainActivity().setDispatchTouchEventListener(mDispatchTouchEventListener);
    }

    /**
     * Each close helper calls close only when its panel is open, so calling it repeatedly is
     * harmless.
     */
    public void closeQualityControl() {
        if (mQualityControl.isQuaityOpen()) {
            mQualityControl.closeQuality();
        }
    }

    public void closePTZControl() {
        if (mPTZControl.isPTZOpen()) {
            mPTZControl.closePTZ();
        }
    }

    public void closeEnlargeControl() {
        if (mEnlargeControl.isEnlargeOpen()) {
            mEnlargeControl.closeEnlarge();
        }
    }

    /**
     * Expects the window to have a last channel. It clears that channel's recording flag,
     * refreshes the window indicator, and unselects RECORD on both toolbars.
     */
    public void closeRecordControl(WindowStruct window) {
        window.getLastChannel().setRecording(false);
        mLiveViewControl.setWindowRecordStatus(window);
        mLiveViewAgent.getToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, false);
        mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, false);
    }

    public void closeVoiceTalkControl(WindowStruct window) {
        mVoiceTalkControl.closeTwoWayTalkBackground(window);
    }

    /**
     * Re-enables and unselects five actions (sound, alarm, quality, PTZ, voice talk) on both
     * toolbars; record, capture and stop-all are left untouched.
     */
    public void updateEnableState() {
        mLiveViewAgent.getToolBar().setActionImageButtonEnable(Toolbar.ACTION_ENUM.SOUND, true);
        mLiveViewAgent.getToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
        mLiveViewAgent.getLandToolBar().setActionImageButtonEnable(Toolbar.ACTION_ENUM.SOUND, true);
        mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);

        mLiveViewAgent.getToolBar().setActionImageButtonEnable(Toolbar.ACTION_ENUM.ALARM, true);
        mLiveViewAgent.getToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.ALARM, false);
        mLiveViewAgent.getLandToolBar().setActionImageButtonEnable(Toolbar.ACTION_ENUM.ALARM, true);
        mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.ALARM, false);

        mLiveViewAgent.getToolBar().setActionImageButtonEnable(Toolbar.ACTION_ENUM.QUALITY, true);
        mLiveViewAgent.getToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.QUALITY, false);
        mLiveViewAgent.getLandToolBar().setActionImageButtonEnable(Toolbar.ACTION_ENUM.QUALITY, true);
        mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.QUALITY, false);

        mLiveViewAgent.getToolBar().setActionImageButtonEnable(Toolbar.ACTION_ENUM.PTZ, true);
        mLiveViewAgent.getToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.PTZ, false);
        mLiveViewAgent.getLandToolBar().setActionImageButtonEnable(Toolbar.ACTION_ENUM.PTZ, true);
        mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.PTZ, false);

        mLiveViewAgent.getToolBar().setActionImageButtonEnable(Toolbar.ACTION_ENUM.VOICE_TALK, true);
        mLiveViewAgent.getToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, false);
        mLiveViewAgent.getLandToolBar().setActionImageButtonEnable(Toolbar.ACTION_ENUM.VOICE_TALK, true);
        mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, false);
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Landscape only changes the landscape title. Portrait also hides the left menu and right
     * button while a panel is open (INVISIBLE keeps their space) and shows them again when
     * isToOriginal is true.
     */
    public void updateTitle(boolean isToOriginal, int stringId) {
        if (CustomApplication.getInstance().getScreenInitControl().isLandScape()) {
            mLiveViewAgent.getLandTitleTextView().setText(stringId);
        } else {
            if (isToOriginal) {
                getMainActivity().getLeftMenuLayout().setVisibility(View.VISIBLE);
                mLiveViewAgent.getMenuRightButton().setVisibility(View.VISIBLE);
            } else {
                getMainActivity().getLeftMenuLayout().setVisibility(View.INVISIBLE);
                mLiveViewAgent.getMenuRightButton().setVisibility(View.INVISIBLE);
            }
            mLiveViewAgent.getMenuTitleTextView().setText(stringId);
        }
    }

    /**
     * Created in onViewCreated right after the agent; every listener and layout method here
     * assumes they are non-null.
     */
    private LiveViewCapturePicControl mCaptureControl;
    private RecordControl mRecordControl;
    private SoundControl mSoundControl;
    private StopResumeAllControl mStopResumeAllControl;
    private PTZControl mPTZControl;
    private QualityControl mQualityControl;
    private AlarmOutputControl mAlarmControl;
    private VoiceTalkControl mVoiceTalkControl;
    private EnlargeControl mEnlargeControl;

    public void showMenuLayout() {
        // The menu is shown only in portrait and only while the quality panel is closed.
        if (!CustomApplication.getInstance().getScreenInitControl().isLandScape() && !mQualityControl.isQuaityOpen()) {
            mLiveViewAgent.getLeftMenuLayout().setVisibility(View.VISIBLE);
        }
    }
}
