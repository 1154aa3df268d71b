/*
 * Lays out the play windows as pages of N×N cells, where N is mWindowViewMode, and handles
 * dragging one window onto another. measureWindows sizes each cell from the screen size, places
 * every window with a non-negative serial by that serial, hides the rest and returns the page
 * count. A long press runs longPressedStart, then longPressedMoveAction on each move and
 * longPressedEnd on release; the move step stores the dragged and target containers in fields, and
 * the end step swaps them, updating positions, serials, list order and the channel-to-window
 * mapping. mWindowGroup and mWindowViewMode are not assigned here and must be set first.
 */
package com.ixnomex.dinox.ui.control.play;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.LiveViewConstant;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;
import com.ixnomex.dinox.manager.memoryChannel.PlaybackMemoryChannelManager;
import com.ixnomex.dinox.ui.component.CustomSurfaceView;
import com.ixnomex.dinox.ui.component.PlayItemContainer;
import com.ixnomex.dinox.ui.component.WindowGroup;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;

import java.util.ArrayList;

public class WindowGroupControl {

	/**
	 * Screen position of the window group, captured by longPressedStart; index 1 (y) is the
	 * reference for the delete zone.
	 */
	private int[] mLiveGroupLocation = new int[2];

	/**
	 * Drag state shared between longPressedMoveAction, swapViews and longPressedEnd; a null target
	 * at release means no swap.
	 */
	private PlayItemContainer mCurrentContainer;
	private PlayItemContainer mReplacedContainer;

	/**
	 * List position is treated as the window serial: swapViews writes list indexes back as serials
	 * and reorders the list to match.
	 */
	protected final ArrayList<WindowStruct> mWindowStructList = new ArrayList<WindowStruct>();
	protected int mWindowViewMode;

	protected boolean mIsShouldDelete;

	protected WindowGroup mWindowGroup;

	protected ImageView mDeleteImageView;

	private boolean mIsLiveView = true;

	public WindowGroupControl(boolean isLiveView){
		mIsLiveView = isLiveView;
	}

    public int measureWindows(WindowGroup windowGroup,ArrayList<WindowStruct> oldWindowStructList) {
		ArrayList<WindowStruct> windowStructList = new ArrayList<WindowStruct>();
		for (WindowStruct windowStruct : oldWindowStructList){
			// Serial -1 marks a window with no cell: it is hidden with GONE and left out of the
			// layout. A visible window that is idle with no playing channel gets an empty caption
			// and a hidden surface.
			if (windowStruct.getPlayViewItemContainer().getWindowSerial() > -1){
				windowStruct.getPlayViewItemContainer().setVisibility(View.VISIBLE);
				windowStructList.add(windowStruct);

				if (!windowStruct.getPlayViewItemContainer().isHavePlayingChannel()
						&& (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE)){
					windowStruct.getPlayViewItemContainer().getWindowInfoText().setText("");
					windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
				}
			} else {
				windowStruct.getPlayViewItemContainer().setVisibility(View.GONE);
				windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
				windowStruct.getPlayViewItemContainer().getWindowInfoText().setText("");
			}
		}

        // Pages hold mWindowViewMode squared windows, rounded up: with mode 2 and 5 windows, 5/4 =
        // 1 and the remainder 1 adds a page, giving 2. mWindowViewMode must be at least 1, as it
        // is a divisor here and below.
        int liveScreenCount = windowStructList.size() / (mWindowViewMode * mWindowViewMode);
        if (windowStructList.size() % (mWindowViewMode * mWindowViewMode) != 0) {
            liveScreenCount += 1;
        }

		int liveWindowWidth = 0;
		int liveWindowHeight = 0;

        boolean isLandScape = CustomApplication.getInstance()
                .getScreenInitControl().isLandScape();
        int realScreenWidth = CustomApplication.getInstance().getScreenInitControl().getScreenWidth();

        int surfaceframePadding = CustomApplication.getInstance()
                .getScreenInitControl().getSurfaceFramePadding();

        int windowOSDHeight = CustomApplication.getInstance()
                .getScreenInitControl().getWindowInfoHeight();

        // Cell width is the screen width divided by the mode, plus one only when the remainder is
        // at least 2: width 1082 in mode 3 gives remainder 2, 1080/3 = 360, and 2 + 2 > 3 makes it
        // 361, while width 1081 stays 360.
        int remainder = realScreenWidth % mWindowViewMode;
        liveWindowWidth = (realScreenWidth - remainder) / mWindowViewMode;

        if ((mWindowViewMode - 1) + remainder > mWindowViewMode) {
            liveWindowWidth += 1;
        }

        int surfaceviewWidth = 0;
        int surfaceviewHeight = 0;

        if (!isLandScape) {

            // In portrait the grid height comes from the width times the aspect ratio, not from
            // the real screen height.
            int realScreenHeight = (int) (realScreenWidth * LiveViewConstant.ASPECT_RATIO);

            remainder = realScreenHeight % mWindowViewMode;
            liveWindowHeight = (realScreenHeight) / mWindowViewMode;
            // Unlike the width test this uses >=, so any non-zero remainder adds one pixel:
            // remainder 1 in mode 3 gives 2 + 1 >= 3.
            if ((mWindowViewMode - 1) + remainder >= mWindowViewMode) {
                liveWindowHeight += 1;
            }


            // The surface fills the cell minus padding on both sides; its height also loses the
            // caption height and a further 4 pixels.
            surfaceviewWidth = liveWindowWidth - 2 * surfaceframePadding;

            surfaceviewHeight = liveWindowHeight - 2 * surfaceframePadding
                    - windowOSDHeight - 4;

        } else {


            int realScreenHeight = CustomApplication.getInstance()
                    .getScreenInitControl().getScreenHeight();

            remainder = realScreenHeight % mWindowViewMode;
            liveWindowHeight = (realScreenHeight) / mWindowViewMode;
            if ((mWindowViewMode - 1) + remainder >= mWindowViewMode) {
                liveWindowHeight += 1;
            }

            surfaceviewWidth = liveWindowWidth - 2 * surfaceframePadding;
            surfaceviewHeight = liveWindowHeight - 2 * surfaceframePadding
                    - windowOSDHeight - 4;
        }

		windowGroup.setLiveWindowWidth(liveWindowWidth);
		windowGroup.setLiveWindowHeight(liveWindowHeight);

		// Cell size is also stored in the shared screen control, where longPressedMoveAction reads
		// the height back.
		CustomApplication.getInstance().getScreenInitControl().setLiveWindowWidth(liveWindowWidth);
		CustomApplication.getInstance().getScreenInitControl().setLiveWindowHeight(liveWindowHeight);

		int screenIndex = 0;
		int rowIndex = 0;
		int columnIndex = 0;
		int serialIndex = 0;

		for (int i = 0; i < windowStructList.size(); i++){
			WindowStruct window = windowStructList.get(i);
			PlayItemContainer container = window.getPlayViewItemContainer();
			serialIndex = container.getWindowSerial();
			// Serial to grid position: in mode 2, serial 6 gives page 6/4 = 1, then 6%4 = 2, row
			// 2/2 = 1 and column 2%2 = 0.
			screenIndex = serialIndex / (mWindowViewMode * mWindowViewMode);
			rowIndex = (serialIndex % (mWindowViewMode * mWindowViewMode)) / mWindowViewMode;
			columnIndex = (serialIndex % (mWindowViewMode * mWindowViewMode)) % mWindowViewMode;

			container.setScreenIndex(screenIndex);
			container.setRowIndex(rowIndex);
			container.setColumnIndex(columnIndex);

			// Rectangles come from mWindowGroup, not the windowGroup argument, so that field must
			// be set as well.
			container.setCGRect(mWindowGroup.calcRect(screenIndex, columnIndex, rowIndex));
		}

        for (int i = 0; i < windowGroup.getChildCount(); i++) {
            // Every child of the group is cast to PlayItemContainer; a child of any other type
            // would throw here.
            PlayItemContainer windowView = (PlayItemContainer) windowGroup
                    .getChildAt(i);
            // -1 covers both children not found in mWindowStructList and hidden windows, and
            // neither is resized.
            int serialNo = getSerialByView(windowView);
            if (serialNo < 0) {
				continue;
			}

			windowView.getWindowLayout().invalidate();

			FrameLayout windowFrameView = (FrameLayout) windowView
					.findViewById(R.id.window_playwindow_frame);
			LayoutParams frameParams = (LayoutParams) windowFrameView
					.getLayoutParams();

			frameParams.width = surfaceviewWidth;
			frameParams.height = surfaceviewHeight;

			windowFrameView.setLayoutParams(frameParams);

			CustomSurfaceView surfaceViewWindow = (CustomSurfaceView) windowView
					.findViewById(R.id.window_surfaceview);
			LayoutParams surfaceViewParams = (LayoutParams) surfaceViewWindow
					.getLayoutParams();
			surfaceViewParams.width = surfaceviewWidth;
			surfaceViewParams.height = surfaceviewHeight;

			surfaceViewWindow.setLayoutParams(surfaceViewParams);

			ImageView flashImageView = (ImageView) windowView
					.findViewById(R.id.window_flash_imageview);
			// The flash image sits in a FrameLayout, so it takes FrameLayout params, while frame,
			// surface and caption use LinearLayout params; each cast must match the real parent.
			android.widget.FrameLayout.LayoutParams flashParam = (android.widget.FrameLayout.LayoutParams) flashImageView
					.getLayoutParams();
			flashParam.width = surfaceviewWidth;
			flashParam.height = surfaceviewHeight;
			flashImageView.setLayoutParams(flashParam);

			TextView textviewWindow = (TextView) windowView
					.findViewById(R.id.window_bottom_textview);
			LayoutParams textViewParams = (LayoutParams) textviewWindow
					.getLayoutParams();
			// Only the caption width is set; its height is left as laid out.
			textViewParams.width = surfaceviewWidth;
			textviewWindow.setLayoutParams(textViewParams);
		}

        windowGroup.setScreenCount(liveScreenCount);
        windowGroup.requestLayout();

        return liveScreenCount;
    }

    public void resetSelectedWindow(int windowIndex) {
        for (int i = 0; i < mWindowStructList.size(); i++) {
            WindowStruct window = mWindowStructList.get(i);
            // Exactly the window at windowIndex is selected; an out-of-range index leaves none
            // selected.
            if (windowIndex == i) {
                window.getPlayViewItemContainer().getWindowLayout().setViewSelected(true);
            } else {
                window.getPlayViewItemContainer().getWindowLayout().setViewSelected(false);
            }
        }
    }

    /**
     * Returns the first selected window, or null when none is selected.
     */
    public WindowStruct getCurrentWindow() {
        WindowStruct selectedWindow = null;
        for (WindowStruct window : mWindowStructList) {
            if (window.getPlayViewItemContainer().getWindowLayout().isViewSelected()) {
                selectedWindow = window;
                break;
            }
        }
        return selectedWindow;
    }

    private int getSerialByView(PlayItemContainer windowView) {
        int serialno = -1;
        for (WindowStruct window : mWindowStructList) {

            if (window.getPlayViewItemContainer() == windowView) {
                serialno = window.getPlayViewItemContainer().getWindowSerial();
                break;
            }
        }
        return serialno;
    }

    protected void longPressedMoveAction(
            PlayItemContainer currentPlayWindowContainer,
            PlayItemContainer replaceWindowContainer) {

        mCurrentContainer = currentPlayWindowContainer;
        mReplacedContainer = replaceWindowContainer;

        // Throws if no window is selected; the drag is acted on only when the dragged container is
        // the selected window, and each move starts with mIsShouldDelete reset.
        if (getCurrentWindow().getPlayViewItemContainer() == currentPlayWindowContainer) {
            mIsShouldDelete = false;

            // Only a window with a playing channel can reach the delete zone; otherwise
            // mIsShouldDelete stays false.
            if (currentPlayWindowContainer.isHavePlayingChannel()) {

                int[] location = new int[2];
                currentPlayWindowContainer.getWindowLayout().getLocationOnScreen(location);

                // The zone begins one sixth of a cell height above the group's top: cell height
                // 300 gives threshold 50, so with the group at y 200 the window counts as over it
                // once its top is above y 150. longPressedStart must have run for
                // mLiveGroupLocation to hold the group's position.
                int threshold = CustomApplication.getInstance()
                        .getScreenInitControl().getLiveWindowHeight() / 6;
                if (location[1] < mLiveGroupLocation[1] - threshold) {

                    int deleteBGcolor = CustomApplication.getInstance()
                            .getApplicationContext().getResources()
                            .getColor(R.color.delete_bg_color);
                    Drawable deleteBGDrawable = CustomApplication
                            .getInstance()
                            .getApplicationContext()
                            .getResources()
                            .getDrawable(R.drawable.delete);
                    mDeleteImageView.setBackgroundColor(deleteBGcolor);
                    mDeleteImageView.setImageDrawable(deleteBGDrawable);
                    mIsShouldDelete = true;

                } else {

                    int deleteBGcolor = CustomApplication.getInstance()
                            .getApplicationContext().getResources()
                            .getColor(R.color.delete_dis_bg_color);
                    Drawable deleteBGDrawable = CustomApplication
                            .getInstance()
                            .getApplicationContext()
                            .getResources()
                            .getDrawable(R.drawable.delete_dis);
                    mDeleteImageView.setBackgroundColor(deleteBGcolor);
                    mDeleteImageView.setImageDrawable(deleteBGDrawable);
                }


			}

			// Outside the delete zone only the target container is marked as replaced. In the zone
			// every mark is cleared and the target is dropped, so longPressedEnd does not swap.
			for (int i = 0; i < mWindowStructList.size(); i++) {
				if (!mIsShouldDelete) {
					if (replaceWindowContainer == mWindowStructList.get(i)
							.getPlayViewItemContainer()) {
						mReplacedContainer.getWindowLayout().setViewReplaced(true);
					} else {
						mWindowStructList.get(i).getPlayViewItemContainer()
								.getWindowLayout().setViewReplaced(false);
					}
				} else {
					mWindowStructList.get(i).getPlayViewItemContainer()
							.getWindowLayout().setViewReplaced(false);
					mReplacedContainer = null;
				}
			}
		}

	}

    protected void swapViews(boolean isAllStop) {
        // The dragged container's old position is saved before it takes the target's, then given
        // to the target, and both rectangles are recomputed.
        int curContainerScreenIndex = mCurrentContainer.getScreenIndex();
        int curContainerColumnIndex = mCurrentContainer.getColumnIndex();
        int curContainerRowIndex = mCurrentContainer.getRowIndex();

        mCurrentContainer.setScreenIndex(mReplacedContainer.getScreenIndex());
        mCurrentContainer.setColumnIndex(mReplacedContainer.getColumnIndex());
        mCurrentContainer.setRowIndex(mReplacedContainer.getRowIndex());

        mCurrentContainer.setCGRect(mWindowGroup.calcRect(
                mCurrentContainer.getScreenIndex(),
                mCurrentContainer.getColumnIndex(),
                mCurrentContainer.getRowIndex()));

        mReplacedContainer.setScreenIndex(curContainerScreenIndex);
        mReplacedContainer.setColumnIndex(curContainerColumnIndex);
        mReplacedContainer.setRowIndex(curContainerRowIndex);

        mReplacedContainer.setCGRect(mWindowGroup.calcRect(
                mReplacedContainer.getScreenIndex(),
                mReplacedContainer.getColumnIndex(),
				mReplacedContainer.getRowIndex()));


        // List indexes of the two containers; either stays 0 if its container is not in the list.
        int curWindowIndex = 0;
        int changeWindowIndex = 0;
        for (int i = 0; i < mWindowStructList.size(); i++) {
            if (mWindowStructList.get(i).getPlayViewItemContainer() == mCurrentContainer) {
                curWindowIndex = i;
            }
            if (mWindowStructList.get(i).getPlayViewItemContainer() == mReplacedContainer) {
                changeWindowIndex = i;
            }
        }

        WindowStruct curWindowStruct = mWindowStructList.get(curWindowIndex);
        // Each window takes the other's list index as its new serial.
        curWindowStruct.getPlayViewItemContainer().setWindowSerial(changeWindowIndex);

		WindowStruct changeWindowStruct = mWindowStructList.get(changeWindowIndex);
		changeWindowStruct.getPlayViewItemContainer().setWindowSerial(curWindowIndex);

		// Both are removed and reinserted with the lower index first, so each lands in the other's
		// slot: with [A,B,C,D,E], cur 1 and change 3, removing leaves [A,C,E], add(1,D) gives
		// [A,D,C,E] and add(3,B) gives [A,D,C,B,E].
		mWindowStructList.remove(curWindowStruct);
		mWindowStructList.remove(changeWindowStruct);
		if (curWindowIndex < changeWindowIndex){
			mWindowStructList.add(curWindowIndex, changeWindowStruct);
			mWindowStructList.add(changeWindowIndex, curWindowStruct);
		}else{
			mWindowStructList.add(changeWindowIndex, curWindowStruct);
			mWindowStructList.add(curWindowIndex, changeWindowStruct);
		}

		// In live view with channels still running, each channel on either window is moved to the
		// other window's index and saved back; otherwise the playback manager swaps the two
		// indexes.
		if (mIsLiveView && !isAllStop) {
			ArrayList<MemoryChannel> allVisibleChannelList = MemoryChannelManager.getInstance().getAllChannelWithClone();


			for (MemoryChannel channel : allVisibleChannelList) {
				if (channel.getWindowIndex() == curWindowIndex) {
					channel.setWindowIndex(changeWindowIndex);
					MemoryChannelManager.getInstance().updateChannel(channel);
				} else if (channel.getWindowIndex() == changeWindowIndex) {
					channel.setWindowIndex(curWindowIndex);
					MemoryChannelManager.getInstance().updateChannel(channel);
				}
			}
		} else {
			PlaybackMemoryChannelManager.getInstance().replaceChannel(
					curWindowIndex, changeWindowIndex);
		}

		mWindowGroup.requestLayout();
	}

	protected void longPressedEnd(boolean isAllStop) {
		// Swaps only when both drag fields are set, then clears them so the next drag starts
		// fresh.
		if (null != mCurrentContainer && null != mReplacedContainer) {
			swapViews(isAllStop);
			mCurrentContainer = null;
			mReplacedContainer = null;
		}

		// Replacement highlights are cleared on every release, whether or not a swap happened.
		for (int i = 0; i < mWindowStructList.size(); i++) {
			mWindowStructList.get(i).getPlayViewItemContainer().getWindowLayout()
					.setViewReplaced(false);
		}
	}

	protected void longPressedStart() {
		mWindowGroup.getLocationOnScreen(mLiveGroupLocation);
	}

	public boolean isHaveWindowPlaying() {
		boolean isHavePlaying = false;
		for (WindowStruct window : mWindowStructList) {
			if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
				isHavePlaying = true;
				break;
			}
		}
		return isHavePlaying;
	}

	public int getCurrentIndex() {
		int index = 0;
		// Returns 0 both when the first window is selected and when none is.
		for (int i = 0; i < mWindowStructList.size(); i++) {
			if (getCurrentWindow() == mWindowStructList.get(i)) {
				index = i;
				break;
			}
		}

		return index;
	}

	public WindowGroup getWindowGroup() {
		return mWindowGroup;
	}

	public ArrayList<WindowStruct> getWindowStructList() {
		return mWindowStructList;
	}

	public int getWindowViewMode() {
		return mWindowViewMode;
	}

	public void setDeleteImageView(ImageView deleteImage) {
		mDeleteImageView = deleteImage;
	}

}
