/*
 * Binds the playback toolbar's capture button to a still capture of the current playback window.
 * The constructor fills the inherited context and window group before registering listeners. Each
 * capture click re-reads the fragment's current window and requests the picture only when that
 * window is playing or paused.
 */
package com.ixnomex.dinox.ui.control.playback;

import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;
import com.ixnomex.dinox.ui.control.play.BaseCapturePicControl;

public class PlaybackCapturePicControl extends BaseCapturePicControl {

    private PlaybackFragment mFragment;
    private Toolbar mToolbar;

    public PlaybackCapturePicControl(PlaybackFragment fragment, Toolbar toolbar) {
        mFragment = fragment;
        mCtx = fragment.getActivity();
        mToolbar = toolbar;
        mWindowGroup = mFragment.getWindowGroupControl().getWindowGroup();

        setListeners();
    }

    private void setListeners() {

        super.setListener();

        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

            @Override
            public void onItemClick(Toolbar.ActionImageButton actionImgBtn) {

                if (actionImgBtn.getItemData().getActionID() == Toolbar.ACTION_ENUM.CAPTURE_PIC) {

                    mCurWindow = mFragment.getCurrentWindow();
                    // A window that is missing or in any other state is skipped, so the click does
                    // nothing.
                    if ((null != mCurWindow)
                            && ((WindowStruct.WindowStatusEnum.PLAYING == mCurWindow.getWindowStatus())
                            || (WindowStruct.WindowStatusEnum.PAUSE == mCurWindow.getWindowStatus()))) {
                        requestLiveShotPicture(false);
                    }
                }
            }
        };
        mToolbar.addListener(listener);
    }
}
