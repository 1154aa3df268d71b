/*
 * Manages the playback screen's top area: a portrait title bar with a right button that opens the
 * channel list, a landscape title bar, the time text that the time bar control updates, and a
 * delete icon. Some methods take the orientation as a flag, while showDeleteLayout and
 * changeTopLayout read it from the application's screen control. changeTopLayout changes the title
 * for the speed and zoom modes. In portrait it also hides the left menu and the right button for
 * those modes and shows them again for any other action.
 */
package com.ixnomex.dinox.ui.control.playback;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.control.main.RootActivity;

import java.util.Date;

public class PlaybackTopLayoutControl {
    private PlaybackFragment mFragment;

    private View mPlaybackTopLayout;

    private FrameLayout mTitleFrame;
    private RelativeLayout mTitleLayout;
    private TextView mTitleTv;
    private ImageView mTitleRightBtn;

    private RelativeLayout mTitleLayoutLand;
    private TextView mTitleLandTv;

    private TextView mMiddleTime;
    private ImageView mDeleteImageView;

    private View.OnClickListener onClickListener;


    public View getTopLayout() {
        return mPlaybackTopLayout;
    }

    /**
     * Views must be looked up before setListeners attaches the click listener to mTitleRightBtn.
     */
    public PlaybackTopLayoutControl(PlaybackFragment remotePlaybackFragment, View v) {
        mFragment = remotePlaybackFragment;
        mPlaybackTopLayout = v;
        findViews();
        setListeners();
    }

    private void findViews() {
        mTitleFrame = (FrameLayout) mPlaybackTopLayout.findViewById(R.id.playback_title_frame);
        mTitleLayout = (RelativeLayout) mPlaybackTopLayout.findViewById(R.id.playback_title_layout);
        mTitleTv = (TextView) mPlaybackTopLayout.findViewById(R.id.playback_title);
        mTitleRightBtn = (ImageView) mPlaybackTopLayout.findViewById(R.id.playback_right_button);

        mTitleLayoutLand = (RelativeLayout) mPlaybackTopLayout.findViewById(R.id.playback_title_layout_landscape);
        mTitleLandTv = (TextView) mPlaybackTopLayout.findViewById(R.id.playback_title_landscape);

        mMiddleTime = (TextView) mPlaybackTopLayout.findViewById(R.id.playback_time_landscape);
        mDeleteImageView = (ImageView) mPlaybackTopLayout.findViewById(R.id.playback_delete_imageview);
    }


    private void setListeners() {
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title's right button is wired to this listener, so this check is the
                // only branch.
                if (v == mTitleRightBtn) {
                    gotoChannelListActivity();
                }
            }
        };
        mTitleRightBtn.setOnClickListener(onClickListener);
    }


    public void setMiddleTime(Date d) {
        // The shared formatter from DeviceConstant is the same one the time bar control uses in
        // its log output.
        String timeStr = DeviceConstant.sdf.format(d);
        mMiddleTime.setText(timeStr);
    }

    public void showDeleteLayout(boolean isVisible) {
        // In landscape the portrait title is hidden no matter what, and only the delete icon is
        // toggled. In portrait the title and the delete icon swap places, so exactly one of them
        // shows.
        if (CustomApplication.getInstance().getScreenInitControl().isLandScape()) {
            mTitleLayout.setVisibility(View.GONE);
            if (isVisible) {
                mDeleteImageView.setVisibility(View.VISIBLE);
            } else {
                mDeleteImageView.setVisibility(View.GONE);
            }
        } else {
            if (isVisible) {
                mTitleLayout.setVisibility(View.GONE);
                mDeleteImageView.setVisibility(View.VISIBLE);
            } else {
                mTitleLayout.setVisibility(View.VISIBLE);
                mDeleteImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Exactly one of the two title bars is visible after each call.
     */
    public void switchTitleLayout(boolean isLandScape) {
        if (isLandScape) {
            mTitleLayout.setVisibility(View.GONE);
            mTitleLayoutLand.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleLayoutLand.setVisibility(View.GONE);
        }
    }

    public void changeTitleFrameVisibility(boolean visibility) {
        if (visibility) {
            mTitleFrame.setVisibility(View.VISIBLE);
        } else {
            mTitleFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike showDeleteLayout, this toggles only the icon and leaves the title bars untouched.
     */
    public void showOrHideDeleteLayout(boolean visibility) {
        if (visibility) {
            mDeleteImageView.setVisibility(View.VISIBLE);
        } else {
            mDeleteImageView.setVisibility(View.GONE);
        }
    }

    private void gotoChannelListActivity() {
        Intent i = new Intent();
        i.setClass(mFragment.getActivity(), PlaybackChannelListActivity.class);
        mFragment.startActivity(i);
        // The fragment is flagged after the channel list activity has been launched.
        mFragment.setIsOpenChannelList(true);

        // The channel list slides in from the right, and 0 means the outgoing screen has no exit
        // animation.
        mFragment.getActivity().overridePendingTransition(R.anim.push_right_in, 0);
    }

    public ImageView getDeleteImageView() {
        return mDeleteImageView;
    }

    public void changeTopLayout(Toolbar.ACTION_ENUM actionEnum) {
        RootActivity rootActivity = mFragment.getMainActivity();
        // Without a main activity the call changes nothing, because the left menu layout comes
        // from it.
        if (rootActivity != null) {
            FrameLayout leftMenuFrameLayout = rootActivity.getLeftMenuLayout();
            boolean isLandScape = CustomApplication.getInstance().getScreenInitControl().isLandScape();
            if (Toolbar.ACTION_ENUM.PLAY_SPEED == actionEnum) {
                // Landscape branches change only the landscape title text and leave the left menu
                // and right button as they were.
                if (isLandScape) {
                    mTitleLandTv.setText(R.string.kPlaybackSpeed);
                } else {
                    leftMenuFrameLayout.setVisibility(View.INVISIBLE);
                    mTitleTv.setText(R.string.kPlaybackSpeed);
                    mTitleRightBtn.setVisibility(View.INVISIBLE);
                }
            } else if (Toolbar.ACTION_ENUM.ENLARGE == actionEnum) {
                if (isLandScape) {
                    mTitleLandTv.setText(R.string.kDigitalZooming);
                } else {
                    leftMenuFrameLayout.setVisibility(View.INVISIBLE);
                    mTitleTv.setText(R.string.kDigitalZooming);
                    mTitleRightBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                if (isLandScape) {
                    mTitleLandTv.setText(R.string.kPlayback);
                } else {
                    leftMenuFrameLayout.setVisibility(View.VISIBLE);
                    mTitleTv.setText(R.string.kPlayback);
                    mTitleRightBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
