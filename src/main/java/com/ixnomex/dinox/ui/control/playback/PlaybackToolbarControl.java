/*
 * Builds the playback screen's bottom toolbar from two button lists, one for portrait and one for
 * landscape, which hold the same seven actions in the same order, and rebuilds it when the
 * orientation changes. The constructor's order matters: the lists are filled before the first
 * build uses them, and mToolbar is looked up before the per-action controls receive it. This class
 * handles STOP_ALL itself and creates one control each for capture, record, pause/resume, speed,
 * sound and zoom, all bound to the same toolbar. updateToolbarState pushes a window's current
 * state into the record, sound, pause and speed controls.
 */
package com.ixnomex.dinox.ui.control.playback;

import android.graphics.Color;
import android.view.View;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.component.ToolbarContainer;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;

import java.util.ArrayList;

public class PlaybackToolbarControl {
    private ToolbarContainer mToolbarContainer;
    private Toolbar mToolbar;
    private PlaybackFragment mFragment;

    private PlaybackCapturePicControl mCaptureControl;
    private PlaybackRecordControl mRecordControl;
    private PlaybackPauseResumeControl mPauseResumeControl;
    private PlaybackSpeedControl mSpeedControl;
    private PlaybackSoundControl mSoundControl;
    private PlaybackEnlargeControl mEnlageControl;

    public ArrayList<Toolbar.ItemData> mItemDataList = new ArrayList<>(); // all button list, after loadToolBarData method exec
    /**
     * Indexes line up with mItemDataList, so each action sits at the same position in both
     * orientations.
     */
    public ArrayList<Toolbar.ItemData> mLandItemDataList = new ArrayList<>(); // landscape button list

    public PlaybackToolbarControl(PlaybackFragment remotePlaybackFragment, ToolbarContainer toolbarContainer) {
        mFragment = remotePlaybackFragment;
        mToolbarContainer = toolbarContainer;
        loadToolBarData();
        findViews();
        createToolbar();
        setListeners();
        initToolbarBtnControl();
    }

    private void loadToolBarData(){
        // portrait mode
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.CAPTURE_PIC, R.drawable.liveview_capturepic_selector));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.RECORD, R.drawable.playback_cut_s));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.PLAY_PAUSE, R.drawable.playback_playpause_s));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.PLAY_SPEED, R.drawable.playback_speed_s));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.STOP_ALL, R.drawable.liveview_stop_selector));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.SOUND, R.drawable.liveview_sound_selector));
        mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.ENLARGE, R.drawable.liveview_enlarge_selector));

        // landscape mode
        mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.CAPTURE_PIC, R.drawable.landscape_capturepic_selector));
        mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.RECORD, R.drawable.fullscreen_playback_cut_s));
        mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.PLAY_PAUSE, R.drawable.fullscreen_playback_playpause_s));
        mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.PLAY_SPEED, R.drawable.fullscreen_playback_speed_s));
        mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.STOP_ALL, R.drawable.landscape_stop_selector));
        mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.SOUND, R.drawable.landscape_sound_selector));
        mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.ENLARGE, R.drawable.landscape_enlarge_selector));
    }

    private void findViews() {
        mToolbarContainer.findViews();
        mToolbar = mToolbarContainer.getToolbar();
    }

    public void updateToolbar(boolean isLandScape) {
        // Each rebuild recomputes the button width from the current screen width.
        if (isLandScape)
            createLandScapeToolbar();
        else
            createToolbar();
    }
    /**
     * create portrait toolbar
     */
    private void createToolbar() {
        mToolbarContainer.getToolBarRightControler().setVisibility(View.VISIBLE);
        mToolbarContainer.getToolBarLeftControler().setVisibility(View.VISIBLE);
        mToolbarContainer.setBackgroundResource(R.drawable.toolbar_bg);
        // The number of buttons is capped at one sheet's worth, so the width is the screen width
        // divided by the buttons visible at once. With seven items and a cap of at least seven, a
        // 1080-pixel screen gives 1080 / 7 = 154 pixels after integer division.
        int itemCount = (mItemDataList.size() > Toolbar.MAX_ITEMCOUNT_ONE_SHEET ? Toolbar.MAX_ITEMCOUNT_ONE_SHEET
                : mItemDataList.size());
        int width = (mFragment.getResources().getDisplayMetrics().widthPixels / itemCount);
        // The active list is passed first and the other orientation's list second;
        // createLandScapeToolbar passes them in the opposite order.
        mToolbarContainer.getToolbar().createToolbar(mItemDataList, mLandItemDataList, width);
    }

    private void createLandScapeToolbar() {
        // The side controls are made invisible rather than gone, so they still take up their space
        // in landscape.
        mToolbarContainer.getToolBarRightControler().setVisibility(View.INVISIBLE);
        mToolbarContainer.getToolBarLeftControler().setVisibility(View.INVISIBLE);
        mToolbarContainer.getRootView().getRootView().getRootView().getRootView()
                .setBackgroundColor(Color.TRANSPARENT);
        mToolbarContainer.getRootView().getRootView().getRootView().setBackgroundColor(Color.TRANSPARENT);
        mToolbarContainer.getRootView().getRootView().setBackgroundColor(Color.TRANSPARENT);
        mToolbarContainer.getRootView().setBackgroundColor(Color.TRANSPARENT);
        mToolbarContainer.setBackgroundResource(R.drawable.toolbar_landscape_bg);
        // Landscape splits the width into the item count plus two slots. For example, 1920 / (7 +
        // 2) = 213 pixels per button.
        int width = (mFragment.getResources().getDisplayMetrics().widthPixels / (mLandItemDataList.size() + 2));
        mToolbarContainer.getToolbar().createToolbar(mLandItemDataList, mItemDataList, width);
    }

    private void setListeners() {
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionImageButton view) {
                // Only STOP_ALL is acted on here; this listener does nothing for any other action.
                switch (view.getItemData().getActionID()) {

                    case STOP_ALL:
                        mFragment.getWindowGroupControl().stopAllPlayback(true);
                        break;

                }
            }

        };
        mToolbarContainer.getToolbar().addListener(listener);
    }



    private void initToolbarBtnControl() {
        mCaptureControl = new PlaybackCapturePicControl(mFragment, mToolbar);
        mRecordControl = new PlaybackRecordControl(mFragment, mToolbar);
        mPauseResumeControl = new PlaybackPauseResumeControl(mFragment, mToolbar);
        mSpeedControl = new PlaybackSpeedControl(mFragment, mToolbar);
        mSoundControl = new PlaybackSoundControl(mFragment, mToolbar);
        mEnlageControl = new PlaybackEnlargeControl(mFragment, mToolbar);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public PlaybackCapturePicControl getCaptureControl() {
        return mCaptureControl;
    }

    public PlaybackRecordControl getRecordControl() {
        return mRecordControl;
    }

    public PlaybackEnlargeControl getEnlageControl() {
        return mEnlageControl;
    }

    public ArrayList<Toolbar.ItemData> getItemDataList() {
        return mItemDataList;
    }

    public ArrayList<Toolbar.ItemData> getItemDataListLand() {
        return mLandItemDataList;
    }

    public PlaybackSpeedControl getSpeedControl() {
        return mSpeedControl;
    }

    public void updateToolbarState(WindowStruct window) {
        // The record button shows as active only while the window is playing or paused and its
        // last channel is recording. In those two states getLastChannel is dereferenced without a
        // null check.
        if ((window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING || window.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE)
                && window.getLastChannel().isRecording()) {
            mRecordControl.setRecordStatus(window, true);
        } else {
            mRecordControl.setRecordStatus(window, false);
        }
        mSoundControl.changeSoundState(window);
        mPauseResumeControl.setPauseResumeStatus(window);
        // Null is passed as the second argument on every toolbar state refresh.
        mSpeedControl.updateSpeedUI(window, null);
    }

}
