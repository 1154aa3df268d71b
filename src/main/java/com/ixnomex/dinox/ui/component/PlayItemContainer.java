/*
 * Wraps one video window of the live view: once its child views are looked up, it hands them out
 * to callers and keeps the window's placement (screen, row, column, serial number and bounding
 * rectangle) along with flags about playback and how the window was opened. It also drives the
 * pan-tilt-zoom feedback by running frame animations on eight direction arrows and on two groups
 * of four zoom arrows, and it toggles the record frame. findSubViews must run after the child
 * views exist and before any getter or animation method, because every view field stays null until
 * then.
 */
package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.business.component.play.ptz.PTZCmdUI;

/**
 * LiveView item container
 *
 */
public class PlayItemContainer extends LinearLayout {
  public static String TAG = "LiveViewItemContainer";

  private WindowLinearLayout mWindowLayout;
  private TextView mWindowInfoText;
  private CustomSurfaceView mSurfaceView;// Surface views
  private ProgressBar mProgressBar;
  private ImageView mFlashImageView;
  private ImageView mRefreshImageView;
  private ImageView mAddChannelImageView;
  private LinearLayout mWindowSurfaceViewBG;
  private LinearLayout mRecordFrame;

  /**
   * Frames that hold the zoom-in and zoom-out arrow groups; starting a zoom animation makes one of
   * them visible and hides the other.
   */
  private RelativeLayout mArrowAddFocalLength;
  private RelativeLayout mArrowSubFocalLength;
  private RelativeLayout mAllArrowContainer;
  private PTZPopFrame mPTZPopFrame;

  /**
   * Marks whether this window was switched from multi-window to single-window by a double click.
   */
  private boolean mIsFromMultiToOneByDoubleClick;

  // Parameters
  private int mScreenIndex = 0;
  private int mRowIndex = 0;
  private int mColumnIndex = 0;
  /**
   * Stays -1 until setWindowSerial is called; this class only stores and returns it.
   */
  private int mWindowSerial = -1;
  private boolean mIsHavePlayingChannel = false;
  /**
   * Owned rectangle: setCGRect copies values into it, while getCGRect hands out this same
   * instance, so a caller that edits the returned object changes the stored bounds.
   */
  private final CGRect mRect = new CGRect();
  /**
   * Filled by findSubViews in the order up, down, left, right, left-up, left-down, right-up,
   * right-down; showArrowAnimation addresses it with a 1-based position.
   */
  private ImageView[] mImageViewArray = new ImageView[8];
  /**
   * Four corner arrows for each zoom direction; their AnimationDrawable backgrounds are started
   * and stopped together.
   */
  private ImageView[] mAddFocalLengthArray = new ImageView[4];
  private ImageView[] mSubFocalLengthArray = new ImageView[4];

  public PlayItemContainer(Context context) {
    super(context);
  }

  public PlayItemContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Looking for the needed View elements
   */
  public void findSubViews() {
    // Every lookup searches this container's descendants, so the layout holding these ids must
    // already be inflated into it; an id that is not found leaves its field null.
    mWindowInfoText = (TextView) findViewById(R.id.window_bottom_textview);
    mSurfaceView = (CustomSurfaceView) findViewById(R.id.window_surfaceview);
    mProgressBar = (ProgressBar) findViewById(R.id.window_progressbar);
    mFlashImageView = (ImageView) findViewById(R.id.window_flash_imageview);
    mRefreshImageView = (ImageView) findViewById(R.id.window_refresh_imageview);
    mAddChannelImageView = (ImageView) findViewById(R.id.window_addchannel_imageview);
    mWindowLayout = (WindowLinearLayout) findViewById(R.id.window_surface_infotext_layout);
    mWindowSurfaceViewBG = (LinearLayout) findViewById(R.id.window_surfaceview_bg);
    mRecordFrame = (LinearLayout) findViewById(R.id.window_record_frame);

    mAllArrowContainer = (RelativeLayout) findViewById(R.id.liveview_arrow_all_container);
    mPTZPopFrame = (PTZPopFrame) findViewById(R.id.liveview_ptz_control_frame);
    mArrowAddFocalLength = (RelativeLayout) findViewById(R.id.arrow_add_frame);
    mArrowSubFocalLength = (RelativeLayout) findViewById(R.id.arrow_sub_frame);

    // This order fixes the position numbers used by showArrowAnimation: position 1 is up and
    // position 8 is right-down.
    mImageViewArray[0] = (ImageView) findViewById(R.id.arrow_up);
    mImageViewArray[1] = (ImageView) findViewById(R.id.arrow_down);
    mImageViewArray[2] = (ImageView) findViewById(R.id.arrow_left);
    mImageViewArray[3] = (ImageView) findViewById(R.id.arrow_right);
    mImageViewArray[4] = (ImageView) findViewById(R.id.arrow_left_up);
    mImageViewArray[5] = (ImageView) findViewById(R.id.arrow_left_down);
    mImageViewArray[6] = (ImageView) findViewById(R.id.arrow_right_up);
    mImageViewArray[7] = (ImageView) findViewById(R.id.arrow_right_down);

    mAddFocalLengthArray[0] = (ImageView) findViewById(R.id.arrow_add_left_down);
    mAddFocalLengthArray[1] = (ImageView) findViewById(R.id.arrow_add_left_up);
    mAddFocalLengthArray[2] = (ImageView) findViewById(R.id.arrow_add_right_down);
    mAddFocalLengthArray[3] = (ImageView) findViewById(R.id.arrow_add_right_up);

    mSubFocalLengthArray[0] = (ImageView) findViewById(R.id.arrow_sub_left_down);
    mSubFocalLengthArray[1] = (ImageView) findViewById(R.id.arrow_sub_left_up);
    mSubFocalLengthArray[2] = (ImageView) findViewById(R.id.arrow_sub_right_down);
    mSubFocalLengthArray[3] = (ImageView) findViewById(R.id.arrow_sub_right_up);
  }

  /**
   * Marks whether this window was opened as a single window from the multi-window view
   * by a double click.
   */
  public void setIsFromMultiToOneByDoubleClick(boolean is) {
    this.mIsFromMultiToOneByDoubleClick = is;
  }

  public boolean isFromMultiToOneByDoubleClick() {
    return this.mIsFromMultiToOneByDoubleClick;
  }

  public LinearLayout getWindowSurfaceViewBG() {
    return this.mWindowSurfaceViewBG;
  }

  public WindowLinearLayout getWindowLayout() {
    return this.mWindowLayout;
  }

  public TextView getWindowInfoText() {
    return this.mWindowInfoText;
  }

  public CustomSurfaceView getSurfaceView() {
    return this.mSurfaceView;
  }

  public ProgressBar getProgressBar() {
    return this.mProgressBar;
  }

  public ImageView getFlashImageView() {
    return this.mFlashImageView;
  }

  public ImageView getRefreshImageView() {
    return this.mRefreshImageView;
  }

  public ImageView getAddChannelImageView() {
    return this.mAddChannelImageView;
  }

  public void setScreenIndex(int screen) {
    this.mScreenIndex = screen;
  }

  public int getScreenIndex() {
    return this.mScreenIndex;
  }

  public void setRowIndex(int row) {
    this.mRowIndex = row;
  }

  public int getRowIndex() {
    return this.mRowIndex;
  }

  public void setColumnIndex(int column) {
    this.mColumnIndex = column;
  }

  public int getColumnIndex() {
    return this.mColumnIndex;
  }

  public boolean isHavePlayingChannel() {
    return this.mIsHavePlayingChannel;
  }

  public void setHavePlayingChannel(boolean is) {
    this.mIsHavePlayingChannel = is;
  }

  public int getWindowSerial() {
    return this.mWindowSerial;
  }

  public void setWindowSerial(int serial) {
    this.mWindowSerial = serial;
  }

  /**
   * Starts the frame animation of one direction arrow and stops and hides the other seven, or
   * stops and hides all eight when iStopFlag is true. position is 1-based, so position 3 maps to
   * index 2, the left arrow; a position outside 1 to 8 matches no index, so every arrow ends up
   * hidden. Each arrow's background must be an AnimationDrawable or the cast throws.
   */
  public void showArrowAnimation(boolean iStopFlag, int position) {
    if (iStopFlag == false) {
      for (int i = 0; i <= 7; i++) {
        if (i == (position - 1)) {
          mImageViewArray[i].setVisibility(View.VISIBLE);

          AnimationDrawable animation = (AnimationDrawable) mImageViewArray[i].getBackground();
          animation.start();
        } else {

          AnimationDrawable animation = (AnimationDrawable) mImageViewArray[i].getBackground();
          animation.stop();

          mImageViewArray[i].setVisibility(View.INVISIBLE);
        }
      }
    } else {
      for (int i = 0; i <= 7; i++) {

        AnimationDrawable animation = (AnimationDrawable) mImageViewArray[i].getBackground();
        animation.stop();
        mImageViewArray[i].setVisibility(View.INVISIBLE);
      }
    }
  }

  // Command ID 9 is the focal length add command
  public void showFocalLengthAnimation(boolean iStopFlag, int iCommandID) {
    // Starting a zoom first stops and hides the opposite group and its frame, so only one zoom
    // direction is animated after a start; any command other than PTZCmdUI.CUSTOM_CMD_ZOOM_IN is
    // handled as zoom out.
    if (iStopFlag == false) {
      if (PTZCmdUI.CUSTOM_CMD_ZOOM_IN == iCommandID) {
        for (int i = 0; i < mSubFocalLengthArray.length; i++) {
          AnimationDrawable animation = (AnimationDrawable) mSubFocalLengthArray[i].getBackground();
          animation.stop();
          mSubFocalLengthArray[i].setVisibility(View.INVISIBLE);
        }
        mArrowSubFocalLength.setVisibility(View.INVISIBLE);
        mArrowAddFocalLength.setVisibility(View.VISIBLE);

        for (int i = 0; i < mAddFocalLengthArray.length; i++) {
          mAddFocalLengthArray[i].setVisibility(View.VISIBLE);

          AnimationDrawable animation = (AnimationDrawable) mAddFocalLengthArray[i].getBackground();
          animation.start();
        }
      } else {
        for (int i = 0; i < mAddFocalLengthArray.length; i++) {
          AnimationDrawable animation = (AnimationDrawable) mAddFocalLengthArray[i].getBackground();
          animation.stop();
          mAddFocalLengthArray[i].setVisibility(View.INVISIBLE);
        }
        mArrowAddFocalLength.setVisibility(View.INVISIBLE);
        mArrowSubFocalLength.setVisibility(View.VISIBLE);
        for (int i = 0; i < mSubFocalLengthArray.length; i++) {
          mSubFocalLengthArray[i].setVisibility(View.VISIBLE);

          AnimationDrawable animation = (AnimationDrawable) mSubFocalLengthArray[i].getBackground();
          animation.start();
        }
      }
    } else {
      // Stopping touches only the group named by the command; the other group keeps whatever state
      // it had.
      if (PTZCmdUI.CUSTOM_CMD_ZOOM_IN == iCommandID) {
        for (int i = 0; i < mAddFocalLengthArray.length; i++) {
          AnimationDrawable animation = (AnimationDrawable) mAddFocalLengthArray[i].getBackground();
          animation.stop();
          mAddFocalLengthArray[i].setVisibility(View.INVISIBLE);
        }
        mArrowAddFocalLength.setVisibility(View.INVISIBLE);
      } else {
        for (int i = 0; i < mSubFocalLengthArray.length; i++) {
          AnimationDrawable animation = (AnimationDrawable) mSubFocalLengthArray[i].getBackground();
          animation.stop();
          mSubFocalLengthArray[i].setVisibility(View.INVISIBLE);
        }
        mArrowSubFocalLength.setVisibility(View.INVISIBLE);
      }
    }
  }

  public PTZPopFrame getPTZPopFrame() {
    return mPTZPopFrame;
  }

  public RelativeLayout getAllArrowFrame() {
    return mAllArrowContainer;
  }

  /**
   * INVISIBLE rather than GONE keeps the frame's space in the layout, so hiding it does not shift
   * sibling views.
   */
  public void setRecordFrameVisible(boolean isVisible) {
    if (isVisible) {
      mRecordFrame.setVisibility(View.VISIBLE);
    } else {
      mRecordFrame.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Copies the four edges instead of keeping the caller's object, so later changes to rect do not
   * move this window's stored bounds.
   */
  public void setCGRect(CGRect rect) {
    mRect.setLeft(rect.getLeft());
    mRect.setRight(rect.getRight());
    mRect.setTop(rect.getTop());
    mRect.setBottom(rect.getBottom());
  }

  public CGRect getCGRect() {
    return mRect;
  }
}
