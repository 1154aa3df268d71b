/*
 * Drives the pan-tilt-zoom (PTZ) controls of the live view, in portrait and in landscape. Toolbar,
 * control-bar and pop-panel events, plus arrow and zoom gestures from the window's PTZPopFrame,
 * are turned into PTZ command ids. Those ids are sent either through a PTZBGReceiver run by the
 * Invoker, which reports back through onPTZSuccess, or on a worker thread for presets. Open and
 * selected states live in boolean fields that the show and set methods keep in step, and UI work
 * from other threads is posted to mHandler. openPTZ saves the window mode and switches to a single
 * window, and closePTZ restores it, so the two calls are meant to come in pairs.
 */
package com.ixnomex.dinox.ui.control.liveview;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.loop.Invoker;
import com.ixnomex.dinox.base.loop.LoopCommand;
import com.ixnomex.dinox.business.component.play.ptz.PTZCmdUI;
import com.ixnomex.dinox.business.liveview.ptz.PTZBGReceiver;
import com.ixnomex.dinox.business.play.invoker.PlayBusiness;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.component.PTZPopFrame;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.component.WindowGroup;
import com.ixnomex.dinox.ui.component.wheel.NumberPicker;
import com.ixnomex.dinox.ui.component.wheel.NumericWheelAdapter;
import com.ixnomex.dinox.ui.control.util.Utils;

import java.util.ArrayList;

/**
 * Acts as the click listener for its own buttons, the arrow and zoom listener for the current
 * window's PTZPopFrame, and the result listener for every PTZBGReceiver it creates.
 */
public class PTZControl implements View.OnClickListener,PTZPopFrame.OnArrowActionListener,
		PTZPopFrame.OnZoomActionListener, PTZBGReceiver.OnPTZListener {

	/**
	 * Created in initLayout on the constructing thread, so every Runnable posted here runs on that
	 * thread's looper, including posts made from preset worker threads and from receiver
	 * callbacks.
	 */
	private Handler mHandler = null;

	/**
	 * Window mode seen just before openPTZ forced single-window mode; closePTZ switches back to
	 * it.
	 */
	private int mSaveWindowMode;
	/**
	 * These flags mirror what is shown: mIsAutoOpen follows the auto button, and each of the other
	 * four is true while its sub-panel in the pop frame is visible.
	 */
	private boolean mPTZOpen = false;
	private boolean mIsAutoOpen = false;
	private boolean mIsZoomOpen = false;
	private boolean mFocusOpen = false;
	private boolean mApertureOpen = false;
	private boolean mPresetPointOpen = false;

	/**
	 * Highest preset number accepted; the three wheels can form 0 to 299, so both the scroll
	 * listener and the click handler clamp or reject against this and the lower bound 1.
	 */
	private static final int MAX_PRESET_COUNT = 256;

	private WindowStruct mCurWindow;

	//实况Aget对象
	private LiveViewAgent mAgent = null;
	//横竖屏工具条
	private Toolbar mToolbar,mLandToolbar = null;
	//ToolBar监听响应事件
	private Toolbar.OnItemClickListener mToolBarListener;
	private LinearLayout mPTZControlBar;
	private LinearLayout mLandPTZControlBar;
	private ImageView mAutoButton;
	private ImageView mFocalLengthButton;
	private ImageView mFocusButton;
	private ImageView mApertureButton;
	private ImageView mPresetPointButton;
	private ImageButton mLandscapeAutoButton;
	private ImageButton mLandscapeFocalLengthButton;
	private ImageButton mLandscapeFocusButton;
	private ImageButton mLandscapeApertureButton;
	private ImageButton mLandscapePresetPointButton;

	//PTZ 控制面板视图
	private RelativeLayout mPTZPopFrame;
	private LinearLayout mPTZPopPanel;

	private LinearLayout mPTZPopFocalLengthFrame;
	private ImageButton mActionFocalLengthAdd, mActionFocalLengthSubtract;
	private LinearLayout mPTZPopFocusFrame;
	private ImageButton mActionFocusAdd, mActionFocusSubtract;
	private LinearLayout mPTZPopApertureFrame;
	private ImageButton mActionApertureAdd, mActionApertureSubtract;
	private LinearLayout mPTZPopPresetPointFrame;
	private NumberPicker mHundredWheelView;
	private NumberPicker mTenWheelView;
	private NumberPicker mOneWheelView;
	private Button mActionPresetPointGet, mActionPresetPointSet, mActionPresetPointDel;

	//云台开关监听
	private OnPTZControlListener mListener;

	/**
	 * Static, so the pending delayed runnables of every PTZControl instance share these counts;
	 * each constructor call adds one and each run takes one away.
	 */
	private static int mZoomCount = 0;
	private static int mDirectionCount = 0;

	/**
	 * initListeners must run before initLayout, because initLayout registers mToolBarListener on
	 * both toolbars and that field is null until initListeners sets it.
	 */
	public PTZControl (LiveViewAgent agent) {
		mAgent = agent;
		initListeners();
		initLayout();
	}

	private void initLayout() {
		mHandler = new Handler();

		mToolbar = mAgent.getToolBar();
		mLandToolbar = mAgent.getLandToolBar();
		// The same listener goes on the portrait and landscape toolbars, so either one toggles
		// PTZ.
		mToolbar.addListener(mToolBarListener);
		mLandToolbar.addListener(mToolBarListener);

		//竖屏
		mPTZControlBar = mAgent.getPTZControlBar();
		mAutoButton = (ImageView)mPTZControlBar.findViewById(R.id.ptz_auto);
		mAutoButton.setOnClickListener(this);
		mFocalLengthButton = (ImageView)mPTZControlBar.findViewById(R.id.ptz_focal_length);
		mFocalLengthButton.setOnClickListener(this);
		mFocusButton = (ImageView)mPTZControlBar.findViewById(R.id.ptz_focus);
		mFocusButton.setOnClickListener(this);
		mApertureButton = (ImageView)mPTZControlBar.findViewById(R.id.ptz_aperture);
		mApertureButton.setOnClickListener(this);
		mPresetPointButton = (ImageView)mPTZControlBar.findViewById(R.id.ptz_preset_point);
		mPresetPointButton.setOnClickListener(this);

		//横屏
		mLandPTZControlBar = mAgent.getLandPTZControlBar();
		mLandscapeAutoButton = (ImageButton)mLandPTZControlBar.findViewById(R.id.landscape_ptz_auto_img);
		mLandscapeAutoButton.setOnClickListener(this);
		mLandscapeFocalLengthButton = (ImageButton)mLandPTZControlBar.findViewById(R.id.landscape_ptz_focal_length_img);
		mLandscapeFocalLengthButton.setOnClickListener(this);
		mLandscapeFocusButton = (ImageButton)mLandPTZControlBar.findViewById(R.id.landscape_ptz_focus_img);
		mLandscapeFocusButton.setOnClickListener(this);
		mLandscapeApertureButton = (ImageButton)mLandPTZControlBar.findViewById(R.id.landscape_ptz_aperture_img);
		mLandscapeApertureButton.setOnClickListener(this);
		mLandscapePresetPointButton = (ImageButton)mLandPTZControlBar.findViewById(R.id.landscape_ptz_preset_point_img);
		mLandscapePresetPointButton.setOnClickListener(this);

		//PTZ Panel
		mPTZPopFrame = mAgent.getPTZPopFrame();
		mPTZPopFrame.setOnClickListener(this);
		mPTZPopPanel = (LinearLayout)mPTZPopFrame.findViewById(R.id.ptz_pop_panel);
		mPTZPopFocalLengthFrame = (LinearLayout)mPTZPopFrame.findViewById(R.id.ptz_pop_focal_length_frame);
		mActionFocalLengthAdd = (ImageButton)mPTZPopFrame.findViewById(R.id.ptz_pop_focal_length_add);
		mActionFocalLengthSubtract = (ImageButton)mPTZPopFrame.findViewById(R.id.ptz_pop_focal_length_subtract);
		// Focal length, focus and aperture buttons use touch rather than click, so pressing starts
		// a continuous command and releasing stops it.
		mActionFocalLengthAdd.setOnTouchListener(mOnPTZTouchListener);
		mActionFocalLengthSubtract.setOnTouchListener(mOnPTZTouchListener);
		mPTZPopFocusFrame = (LinearLayout)mPTZPopFrame.findViewById(R.id.ptz_pop_focus_frame);
		mActionFocusAdd = (ImageButton)mPTZPopFrame.findViewById(R.id.ptz_pop_focus_add);
		mActionFocusSubtract = (ImageButton)mPTZPopFrame.findViewById(R.id.ptz_pop_focus_subtract);
		mActionFocusAdd.setOnTouchListener(mOnPTZTouchListener);
		mActionFocusSubtract.setOnTouchListener(mOnPTZTouchListener);
		mPTZPopApertureFrame = (LinearLayout)mPTZPopFrame.findViewById(R.id.ptz_pop_aperture_frame);
		mActionApertureAdd = (ImageButton)mPTZPopFrame.findViewById(R.id.ptz_pop_aperture_add);
		mActionApertureSubtract = (ImageButton)mPTZPopFrame.findViewById(R.id.ptz_pop_aperture_subtract);
		mActionApertureAdd.setOnTouchListener(mOnPTZTouchListener);
		mActionApertureSubtract.setOnTouchListener(mOnPTZTouchListener);
		mPTZPopPresetPointFrame = (LinearLayout)mPTZPopFrame.findViewById(R.id.ptz_pop_preset_frame);
		mHundredWheelView = (NumberPicker)mPTZPopFrame.findViewById(R.id.hundred_picker_view);
		// The hundreds wheel only offers 0 to 2 and the other two offer 0 to 9, all cyclic; the
		// combined number is checked after each scroll by mPickerFinishedListener.
		mHundredWheelView.setAdapter(new NumericWheelAdapter(0, 2, "%d"));
		mHundredWheelView.setCyclic(true);
		mHundredWheelView.addScrollingListener(mPickerFinishedListener);
		mTenWheelView = (NumberPicker)mPTZPopFrame.findViewById(R.id.ten_picker_view);
		mTenWheelView.setAdapter(new NumericWheelAdapter(0, 9, "%d"));
		mTenWheelView.setCyclic(true);
		mTenWheelView.addScrollingListener(mPickerFinishedListener);
		mOneWheelView = (NumberPicker)mPTZPopFrame.findViewById(R.id.one_picker_view);
		mOneWheelView.setAdapter(new NumericWheelAdapter(0, 9, "%d"));
		mOneWheelView.setCyclic(true);
		mOneWheelView.addScrollingListener(mPickerFinishedListener);
		mActionPresetPointGet = (Button)mPTZPopFrame.findViewById(R.id.ptz_pop_preset_get);
		mActionPresetPointGet.setOnClickListener(this);
		mActionPresetPointSet = (Button)mPTZPopFrame.findViewById(R.id.ptz_pop_preset_set);
		mActionPresetPointSet.setOnClickListener(this);
		mActionPresetPointDel = (Button)mPTZPopFrame.findViewById(R.id.ptz_pop_preset_del);
		mActionPresetPointDel.setOnClickListener(this);
	}

	private void initListeners() {
		mToolBarListener = new Toolbar.OnItemClickListener(){
			public void onItemClick(Toolbar.ActionImageButton item) {
				// The PTZ toolbar button does nothing until a current window has been set.
				if (mCurWindow != null && item.getItemData().getActionID() == Toolbar.ACTION_ENUM.PTZ) {
					ptzButtonAction();
				}
			}
		};
	}

	/**
	 * @Methods Name ptzButtonAction
	 * @Description 点击工具条也按钮的响应动作
	 */
	private void ptzButtonAction() {

		if (isPTZOpen()) {
			closePTZ();
		} else {
			openPTZ();
		}
	}

	/**
	 * @Methods Name openPTZ
	 * @Description 打开云台
	 */
	private void openPTZ() {

		// PTZ opens only on a playing window; otherwise nothing changes, so the toolbar button
		// stays unselected.
		if (mCurWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
			// Saved before the switch below, because doubleClick changes the mode that closePTZ
			// has to restore.
			mSaveWindowMode = mAgent.getLiveViewGroup().getWindowMode();
			// mListener must have been set through setOnPTZControlListener before the PTZ button
			// is used, since it is called here without a null check.
			mListener.onOpenPTZ(mCurWindow);

			setPTZOpen(true);
			showOrHidePTZBar(true);
			//打开云台时，实况默认切换到单窗口
			if (mAgent.getLiveViewGroup().getWindowMode() > WindowGroup.WINDOW_MODE_ONE) {
				mAgent.getLiveViewGroup().doubleClick(WindowGroup.WINDOW_MODE_ONE);
			}
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PTZ, true);
			mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PTZ, true);
			// Touch on the live view group stays disabled while PTZ is open, and closePTZ turns it
			// back on.
			mAgent.getLiveViewGroup().setIsTouchEnable(false);
		}
	}

	/**
	 * @Methods Name closePTZ
	 * @Description 关闭云台
	 */
	public void closePTZ() {

		if (null != mCurWindow) {
			// 关闭云台时，如果是单窗口则切换会之前的模式
			if (mAgent.getLiveViewGroup().getWindowMode() == WindowGroup.WINDOW_MODE_ONE) {
				mAgent.getLiveViewGroup().doubleClick(mSaveWindowMode);
			}

			mListener.onClosePTZ(mCurWindow);

			setPTZOpen(false);

			showOrHidePTZBar(false);

			// The auto flag and button are reset locally here without sending a stop command to
			// the device.
			setAutoOpen(false);
			showAutoButton(false);
			//隐藏所有PTZ pop
			hideAllPTZAction();
			//重置ToolBar中PTZ按钮状态
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PTZ, false);
			mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PTZ, false);
			mAgent.getLiveViewGroup().setIsTouchEnable(true);
		}
	}

	public void hidePTZPopFrame(){
		mPTZPopFrame.setVisibility(View.GONE);
	}

	public void showAutoButton(boolean isSelected) {

        // Only the button for the current orientation is updated, so the other orientation's
        // button keeps its old selected state.
        final boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();

		if (isLandscape) {
			mLandscapeAutoButton.setSelected(isSelected);
		} else {
			mAutoButton.setSelected(isSelected);
		}
	}

	public void showZoom (boolean isShow) {
		if (isShow) {
			mPTZPopFrame.setVisibility(View.VISIBLE);
			mPTZPopFocalLengthFrame.setVisibility(View.VISIBLE);
		} else {
			// Hiding clears only this sub-panel and leaves the pop frame container visible;
			// callers hide the container through hidePTZPopFrame or hideAllPTZAction.
			mPTZPopFocalLengthFrame.setVisibility(View.GONE);
		}

		final boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();

		if (isLandscape) {
			mLandscapeFocalLengthButton.setSelected(isShow);
		} else {
			mFocalLengthButton.setSelected(isShow);
		}
	}

	public void showFocus (boolean isShow) {
		if (isShow) {
			mPTZPopFrame.setVisibility(View.VISIBLE);
			mPTZPopFocusFrame.setVisibility(View.VISIBLE);
		} else {
			mPTZPopFocusFrame.setVisibility(View.GONE);
		}

		final boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();

		if (isLandscape) {
			mLandscapeFocusButton.setSelected(isShow);
		} else {
			mFocusButton.setSelected(isShow);
		}
	}

	public void showAperture (boolean isShow) {
		if (isShow) {
			mPTZPopFrame.setVisibility(View.VISIBLE);
			mPTZPopApertureFrame.setVisibility(View.VISIBLE);
		} else {
			mPTZPopApertureFrame.setVisibility(View.GONE);
		}

		final boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();

		if (isLandscape) {
			mLandscapeApertureButton.setSelected(isShow);
		} else {
			mApertureButton.setSelected(isShow);
		}
	}

	public void showPresetPoint (boolean isShow) {
		if (isShow) {
			// Each time the panel opens, the wheels reset to 0, 0, 1, which is preset 1, the
			// smallest valid number.
			mHundredWheelView.setCurrentItem(0, false);
			mTenWheelView.setCurrentItem(0, false);
			mOneWheelView.setCurrentItem(1, false);
			mPTZPopFrame.setVisibility(View.VISIBLE);
			mPTZPopPresetPointFrame.setVisibility(View.VISIBLE);
		} else {
			mPTZPopPresetPointFrame.setVisibility(View.GONE);
		}

		final boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();

		if (isLandscape) {
			mLandscapePresetPointButton.setSelected(isShow);
		} else {
			mPresetPointButton.setSelected(isShow);
		}
	}

	public void showOrHidePTZBar(boolean isShow) {

        final boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();

		// Only the bar for the orientation that is current at call time is shown or hidden.
		if (isShow) {
			if (isLandscape) {
				mLandPTZControlBar.setVisibility(View.VISIBLE);
			} else {
				mPTZControlBar.setVisibility(View.VISIBLE);
			}
		} else {
			if (isLandscape) {
				mLandPTZControlBar.setVisibility(View.GONE);
			} else {
				mPTZControlBar.setVisibility(View.GONE);
			}
		}
	}

	public void setCurrentWindow (WindowStruct window) {

		mCurWindow = window;

		// The PTZ toolbar button is disabled only for a playing window whose last channel is a
		// LocalChannel of type LOCAL_CHANNEL_TYPE_ZERO; a null or non-playing window leaves it
		// enabled.
		if (null != window && window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
			BaseChannel channelBase = window.getLastChannel();

			// 本地通道类型 3 不支持云台
			if ((channelBase instanceof LocalChannel) && channelBase.getChannelType() == DeviceConstant.LOCAL_CHANNEL_TYPE_ZERO) {
				mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.PTZ, false);
				mLandToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.PTZ, false);
			} else {
				mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.PTZ, true);
				mLandToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.PTZ, true);
				// This control registers itself on the window's own PTZPopFrame, so arrow and zoom
				// gestures on that window reach onArrawAction and onZoomAction.
				PTZPopFrame ptzControlFrame = mCurWindow.getPlayViewItemContainer().getPTZPopFrame();
				ptzControlFrame.setOnArrowActionListener(this);
				ptzControlFrame.setOnZoomActionListener(this);
			}
		} else {
			mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.PTZ, true);
			mLandToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.PTZ, true);
		}
	}

	public void setOnPTZControlListener (OnPTZControlListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
            case R.id.landscape_ptz_auto_img:
            case R.id.ptz_auto:
                // Pressing auto while it is on sends a stop (flag true), otherwise a start; the
                // flag itself changes only when onPTZSuccess reports success for the auto command.
                if (isAutoOpen()) {
                    ptzAction(PTZCmdUI.CUSTOM_CMD_AUTO, true, 4, mCurWindow);
                } else {
                    ptzAction(PTZCmdUI.CUSTOM_CMD_AUTO, false, 4, mCurWindow);
                }
                break;
            case R.id.landscape_ptz_focal_length_img:
            case R.id.ptz_focal_length:

                // Each of these four buttons toggles its sub-panel; opening one first hides all
                // the others, so at most one sub-panel is visible at a time.
                if (isZoomOpen()) {
                    showZoom(false);
                    setZoomOpen(false);
                    hidePTZPopFrame();
                } else {
                    //每次弹出之前先把其他pop隐藏
                    hideAllPTZAction();
                    showZoom(true);
                    setZoomOpen(true);
                }
                break;
            case R.id.landscape_ptz_focus_img:
            case R.id.ptz_focus:

                if (isFocusOpen()) {
                    showFocus(false);
                    setFocusOpen(false);
                    hidePTZPopFrame();
                } else {
                    hideAllPTZAction();
                    showFocus(true);
                    setFocusOpen(true);
                }
                break;
            case R.id.landscape_ptz_aperture_img:
            case R.id.ptz_aperture:

                if (isApertureOpen()) {
                    showAperture(false);
                    setApertureOpen(false);
                    hidePTZPopFrame();
                } else {
                    hideAllPTZAction();
                    showAperture(true);
                    setApertureOpen(true);
                }
                break;
            case R.id.landscape_ptz_preset_point_img:
            case R.id.ptz_preset_point:

                if (isPresetPointOpen()) {
                    showPresetPoint(false);
                    setPresetPointOpen(false);
                    hidePTZPopFrame();
                } else {
                    hideAllPTZAction();
                    showPresetPoint(true);
                    setPresetPointOpen(true);
                }
                break;
            // A tap on the pop frame background closes every sub-panel and the frame itself.
            case R.id.ptz_pop_frame:
                hideAllPTZAction();
                break;
            case R.id.ptz_pop_preset_set:
            case R.id.ptz_pop_preset_del:
            case R.id.ptz_pop_preset_get:

                final int hundredIndex = mHundredWheelView.getCurrentItem();
                final int tenIndex = mTenWheelView.getCurrentItem();
                final int oneIndex = mOneWheelView.getCurrentItem();
                // The wheels give a decimal number digit by digit; for example 1, 2 and 8 give
                // 1*100 + 2*10 + 8 = 128.
                final int presetIndex = hundredIndex * 100 + tenIndex * 10 + oneIndex;

                // Out-of-range values such as 0 or 299 show a range toast and send nothing; a
                // running auto scan is stopped before a preset command is sent.
                if (presetIndex >= 1 && presetIndex <= MAX_PRESET_COUNT) {

                    if (isAutoOpen()) {
                        ptzAction(PTZCmdUI.CUSTOM_CMD_AUTO, true, 4, mCurWindow);
                    }
                    // Set, delete and go-to map to the three preset commands, which
                    // ptzPresetAction sends along with the number.
                    final int iCommandID = getActionIDByViewID(v.getId());
                    ptzPresetAction(iCommandID, presetIndex);
                } else {
                    CustomToast.toastShow(mAgent.getContext(), R.string.kPresetPositionRange, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
		}
	}

	private void hideAllPTZAction () {
		showZoom(false);
		showFocus(false);
		showAperture(false);
		showPresetPoint(false);

		setZoomOpen(false);
		setFocusOpen(false);
		setApertureOpen(false);
		setPresetPointOpen(false);

		hidePTZPopFrame();
	}

	public void updatePTZPanelMargin () {

		final int bottomMargin;
		if (CustomApplication.getInstance().getScreenInitControl().isLandScape()) {
			bottomMargin = (int)mAgent.getContext().getResources().getDimension(R.dimen.landscape_pop_frame_bottom_margin);
		} else {
			final int allWindowContainerHeight = CustomApplication.getInstance().getScreenInitControl().getAllLiveContainerHeight();
			// Centres the stacked live windows in the portrait container and takes half the free
			// space; for example, a 1200 container, 300-high windows and view mode 2 give (1200 -
			// 600 + 1) / 2 = 300, and the portrait dimension is then added.
			final int firstHeight = (allWindowContainerHeight - CustomApplication.getInstance().getScreenInitControl().getLiveWindowHeight() * mAgent.getLiveViewMode() + (mAgent.getLiveViewMode() - 1)) / 2;
			bottomMargin = firstHeight + (int)mAgent.getContext().getResources().getDimension(R.dimen.portrait_pop_frame_bottom_margin);
		}

		// The margin is written into the panel's existing RelativeLayout params object.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mPTZPopPanel.getLayoutParams();
		layoutParams.bottomMargin = bottomMargin;
	}

	/**
	 * @Methods Name getActionIDByViewID
	 * @Description 根据不同的点击事件获取云台相应的指令值
	 * @param viewId
	 * @return int 
	 */
	private int getActionIDByViewID(int viewId) {
		
		// Ids not listed here, including the landscape auto button, give -1.
		int iCommandID = -1;
		
		switch(viewId) {
		case R.id.ptz_auto:
			iCommandID = PTZCmdUI.CUSTOM_CMD_AUTO;
			break;
		case R.id.ptz_pop_focal_length_add:
			iCommandID = PTZCmdUI.CUSTOM_CMD_ZOOM_IN;
			break;
		case R.id.ptz_pop_focal_length_subtract:
			iCommandID = PTZCmdUI.CUSTOM_CMD_ZOOM_OUT;
			break;
		case R.id.ptz_pop_focus_add:
			iCommandID = PTZCmdUI.CUSTOM_CMD_FOCUS_NEAR;
			break;
		case R.id.ptz_pop_focus_subtract:
			iCommandID = PTZCmdUI.CUSTOM_CMD_FOCUS_FAR;
			break;
		case R.id.ptz_pop_aperture_add:
			iCommandID = PTZCmdUI.CUSTOM_CMD_IRIS_UP;
			break;
		case R.id.ptz_pop_aperture_subtract:
			iCommandID = PTZCmdUI.CUSTOM_CMD_IRIS_DOWN;
			break;
		case R.id.ptz_pop_preset_set:
			iCommandID = PTZCmdUI.CUSTOM_CMD_SET_PRESET;
			break;
		case R.id.ptz_pop_preset_del:
			iCommandID = PTZCmdUI.CUSTOM_CMD_CLE_PRESET;
			break;
		case R.id.ptz_pop_preset_get:
			iCommandID = PTZCmdUI.CUSTOM_CMD_GOTO_PRESET;
			break;		
		} 
		
		return iCommandID;
	}

	// 方向盘位置转换为云台方向指令
	private static int getCommandIDByPosition (int position) {
		// Positions 0 to 7 go clockwise from right in eighth turns: 0 right, 2 down, 4 left, 6 up,
		// and odd positions are the diagonals between them; any other value gives -1.
		int iCommandID = -1;
		switch (position) {
		case 0:
			iCommandID = PTZCmdUI.CUSTOM_CMD_RIGHT;
			break;
		case 1:
			iCommandID = PTZCmdUI.CUSTOM_CMD_DOWN_RIGHT;
			break;
		case 2:
			iCommandID = PTZCmdUI.CUSTOM_CMD_DOWN;
			break;
		case 3:
			iCommandID = PTZCmdUI.CUSTOM_CMD_DOWN_LEFT;
			break;
		case 4:
			iCommandID = PTZCmdUI.CUSTOM_CMD_LEFT;
			break;
		case 5:
			iCommandID = PTZCmdUI.CUSTOM_CMD_UP_LEFT;
			break;
		case 6:
			iCommandID = PTZCmdUI.CUSTOM_CMD_UP;
			break;
		case 7:
			iCommandID = PTZCmdUI.CUSTOM_CMD_UP_RIGHT;
			break;
		}
		return iCommandID;
	}
	
	/**
	 * @Methods Name ptzAction
	 * @Description 发送云台指令并显示对应动画
	 * @param iCommandID
	 * @param iStopFlag
	 * @param iSpeed
	 * @param currentWindow 
	 */
	private void ptzAction(int iCommandID, boolean iStopFlag, int iSpeed, WindowStruct currentWindow) {
		// The check uses the window passed in, but the receiver and animation below always use
		// mCurWindow.
		if (WindowStruct.WindowStatusEnum.PLAYING == currentWindow.getWindowStatus()) {
			
			// The receiver carries the command, stop flag and speed, and gets this object as its
			// listener, so the result comes back through onPTZSuccess.
			final PTZBGReceiver ptzBGReceiver = new PTZBGReceiver(mCurWindow.getPlayViewItemContainer().getSurfaceView(), iStopFlag, iCommandID, iSpeed, this);
			LoopCommand command = new LoopCommand(LoopCommand.CmdType.PTZ, false, ptzBGReceiver);
			
			ArrayList<LoopCommand> commands = new ArrayList<>();
			commands.add(command);
			Invoker.getInstance().execute(commands);
			
			// Only direction and zoom commands play an overlay animation on the play view; focus,
			// aperture and auto commands play none.
			switch (iCommandID) {
			case PTZCmdUI.CUSTOM_CMD_UP:
			case PTZCmdUI.CUSTOM_CMD_DOWN:
			case PTZCmdUI.CUSTOM_CMD_LEFT:
			case PTZCmdUI.CUSTOM_CMD_RIGHT:
			case PTZCmdUI.CUSTOM_CMD_UP_LEFT:
			case PTZCmdUI.CUSTOM_CMD_DOWN_LEFT:
			case PTZCmdUI.CUSTOM_CMD_UP_RIGHT:
			case PTZCmdUI.CUSTOM_CMD_DOWN_RIGHT:
				
				mCurWindow.getPlayViewItemContainer().showArrowAnimation(iStopFlag, iCommandID);
				break;
			case PTZCmdUI.CUSTOM_CMD_ZOOM_IN:
			case PTZCmdUI.CUSTOM_CMD_ZOOM_OUT:
				mCurWindow.getPlayViewItemContainer().showFocalLengthAnimation(iStopFlag, iCommandID);
				break;
			default:
				break;
			}
		}
	}
	
	private void ptzPresetAction(final int iCommandID, final int index) {
		if (WindowStruct.WindowStatusEnum.PLAYING == mCurWindow.getWindowStatus()) {
			
			// The preset call runs on a new thread, and a failure reads the last error from
			// ErrorsManager, then hands it to showPTZErrorInfo, which posts the display back to
			// mHandler.
			new Thread(new Runnable() {
				public void run() {
					final boolean isSucess = PlayBusiness.getLiveViewInstance().ptzPresetCtrl(mCurWindow.getPlayViewItemContainer().getSurfaceView(), iCommandID, index);
					if (!isSucess) {
						showPTZErrorInfo(ErrorsManager.getInstance().getLastError());
					}
				}
			}).start();			
		}
	}
	
	 public class DelayPTZDirectionRunnable implements Runnable {
		private int mCommandID = -1;
		private boolean mStopFlag = false;
		private int mSpeed = -1;
		private WindowStruct mWindow;
		public DelayPTZDirectionRunnable(final int iCommandID, final boolean iStopFlag, final int iSpeed, final WindowStruct window) {
			mDirectionCount++;
			mCommandID = iCommandID;
			mStopFlag = iStopFlag;
			mSpeed = iSpeed;
			mWindow = window;
		}

		@Override
		public void run() {
			
			// Only the run that finds the count at 1 sends its command; for example, three posts
			// within a second raise the count to 3, the first two runs drop it to 2 and 1 and
			// return, and the third sends.
			if (mDirectionCount != 1) {
				mDirectionCount--;
				return;
			} else {
				mDirectionCount--;
				ptzAction(mCommandID, mStopFlag, mSpeed, mWindow);
			}
		}
	 }
	 
	 public class DealyPTZZoomRunnable implements Runnable {
		private int mCommandID = -1;
		private boolean mStopFlag = false;
		private int mSpeed = -1;
		private WindowStruct mWindow;
		public DealyPTZZoomRunnable(final int iCommandID, final boolean iStopFlag, final int iSpeed, final WindowStruct window) {
			mZoomCount++;
			mCommandID = iCommandID;
			mStopFlag = iStopFlag;
			mSpeed = iSpeed;
			mWindow = window;
		}

		@Override
		public void run() {
			
			// Same rule as for directions: a zoom runnable sends only if no later zoom runnable
			// was posted after it.
			if (mZoomCount != 1) {
				mZoomCount--;
				return;
			} else {
				mZoomCount--;
				ptzAction(mCommandID, mStopFlag, mSpeed, mWindow);
			}
		}
	 }
	
	/**
	 * Sends the direction command one second later, and only if no newer delayed direction was
	 * queued in the meantime.
	 */
	public void delayDirectionAction(final int iCommandID, final boolean iStopFlag, final int iSpeed, final WindowStruct window) {
		mHandler.postDelayed(new DelayPTZDirectionRunnable(iCommandID, iStopFlag, iSpeed, window), 1000);
	}
	
	public void delayZoomAction(final int iCommandID, final boolean iStopFlag, final int iSpeed, final WindowStruct window) {
		// Posted one second later as a stop at speed 4, ending the zoom that onZoomAction started.
		mHandler.postDelayed(new DealyPTZZoomRunnable(iCommandID, true, 4, window), 1000);
	}
	
	/**
	 * Called from receiver callbacks; the auto flag and button are updated through mHandler so
	 * they change on the handler's thread.
	 */
	private void updateAutoButtonStatus(final boolean isStopFlag){
		if(! isStopFlag){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showAutoButton(true);
					setAutoOpen(true);
				}
			});
		}else{
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showAutoButton(false);
					setAutoOpen(false);
				}
			});
		}
	}
	
	private void showPTZErrorInfo(final int errorCode) {
		mHandler.post(new Runnable() {
			public void run() {
				// mCurWindow is read once into a local when the post runs, so a window that was
				// cleared in the meantime shows nothing.
				final WindowStruct window = mCurWindow;
				if (null == window) {
					return;
				}
				Utils.showWindowErrorInfo(window, window.getLastDevice().getName(), window.getLastChannel().getChannelName(), errorCode, true);
			}
		});
	}

	public int getSaveWindowMode() {
		return mSaveWindowMode;
	}

	public void setSaveWindowMode(int windowMode) {
		mSaveWindowMode = windowMode;
	}

	public void setPTZOpen(boolean isOpen) {
		this.mPTZOpen = isOpen;
	}

	public boolean isPTZOpen() {
		return mPTZOpen;
	}

	public boolean isAutoOpen() {
		return mIsAutoOpen;
	}

	public void setAutoOpen(boolean isAutoOpen) {
		mIsAutoOpen = isAutoOpen;
	}

	public boolean isZoomOpen() {
		return mIsZoomOpen;
	}

	public void setZoomOpen(boolean isZoomOpen) {
		mIsZoomOpen = isZoomOpen;
	}

	public boolean isFocusOpen() {
		return mFocusOpen;
	}

	public void setFocusOpen(boolean isFocusOpen) {
		mFocusOpen = isFocusOpen;
	}

	public boolean isApertureOpen() {
		return mApertureOpen;
	}

	public void setApertureOpen(boolean isApertureOpen) {
		mApertureOpen = isApertureOpen;
	}

	public boolean isPresetPointOpen() {
		return mPresetPointOpen;
	}

	public void setPresetPointOpen(boolean isPresetPointOpen) {
		mPresetPointOpen = isPresetPointOpen;
	}

	public interface OnPickerFinishedListener {
		void onScrollingFinished();
	}

	// 滚动结束后把预置点编号限制在 1 ~ MAX_PRESET_COUNT
	private OnPickerFinishedListener mPickerFinishedListener = new OnPickerFinishedListener() {
		@Override
		public void onScrollingFinished() {
			
			final int hundredIndex = mHundredWheelView.getCurrentItem();
			final int tenIndex = mTenWheelView.getCurrentItem();
			final int oneIndex = mOneWheelView.getCurrentItem();
			
			final int curIndex = hundredIndex * 100 + tenIndex * 10 + oneIndex;
			
			// Clamps after each scroll: 2, 5, 7 forms 257, which snaps to 256, and 0, 0, 0 forms
			// 0, which snaps to 1.
			if (curIndex > PTZControl.MAX_PRESET_COUNT) {
				mHundredWheelView.setCurrentItem(2, true);
				mTenWheelView.setCurrentItem(5, true);
				mOneWheelView.setCurrentItem(6, true);
			} else if (curIndex < 1){
				mHundredWheelView.setCurrentItem(0, true);
				mTenWheelView.setCurrentItem(0, true);
				mOneWheelView.setCurrentItem(1, true);
			}
		}
	};
	
	private View.OnTouchListener mOnPTZTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Any touch event on these buttons while auto is on first sends an auto stop.
			if (isAutoOpen()) {
				ptzAction(PTZCmdUI.CUSTOM_CMD_AUTO, true, 4, mCurWindow);
			}

			final int iCommandID = getActionIDByViewID(v.getId());
			
			// Down starts the command and up stops it at speed 4; other actions such as moves send
			// nothing further.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ptzAction(iCommandID, false, 4, mCurWindow);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				ptzAction(iCommandID, true, 4, mCurWindow);
			}
			// Returning false lets the button's own touch handling still run, so it keeps its
			// pressed state and goes on receiving the gesture.
			return false;
		}
	};

	@Override
	public void onArrawAction(int position, int speed, boolean iStopFlag, boolean isNeedDelay) {
		
		if (isAutoOpen()) {
			ptzAction(PTZCmdUI.CUSTOM_CMD_AUTO, true, speed, mCurWindow);
		}
		
		// Chooses between sending now and sending after one second through the delayed runnable
		// that only the newest request survives.
		final int iCommandID = getCommandIDByPosition(position);
		if (isNeedDelay) {
			delayDirectionAction(iCommandID, iStopFlag, speed, mCurWindow);
		} else {
			ptzAction(iCommandID, iStopFlag, speed, mCurWindow);
		}
	}
	
	@Override
	public void onZoomAction (boolean isAdd) {
		
		if (isAutoOpen()) {
			ptzAction(PTZCmdUI.CUSTOM_CMD_AUTO, true, 4, mCurWindow);
		}
		
		// Zoom from a gesture is a short burst: the start goes out at once, and a stop for the
		// same command is queued for one second later.
		if (isAdd) {
			ptzAction(PTZCmdUI.CUSTOM_CMD_ZOOM_IN, false, 4, mCurWindow);
			delayZoomAction(PTZCmdUI.CUSTOM_CMD_ZOOM_IN, true, 4, mCurWindow);
		} else {
			ptzAction(PTZCmdUI.CUSTOM_CMD_ZOOM_OUT, false, 4, mCurWindow);
			delayZoomAction(PTZCmdUI.CUSTOM_CMD_ZOOM_OUT, true, 4, mCurWindow);
		}
	}

	@Override
	public void onPTZSuccess(int command, boolean isStop, boolean succ, int errorCode) {
		// Failures are shown only for start commands, so a failed stop gives no message.
		if(! succ && ! isStop) {
			showPTZErrorInfo(errorCode);
		}

		// The auto button and flag follow the device: only a successful auto command changes them,
		// to off for a stop and to on for a start.
		if ((command == PTZCmdUI.CUSTOM_CMD_AUTO) && succ){
			updateAutoButtonStatus(isStop);
		}
	}

	
	/**
	 * @ClassName: OnPTZControlListener
	 * @Description: 本类监听器
	 */
	public interface OnPTZControlListener {

		/**
		 * Called from openPTZ and closePTZ with the current window, after and before the window
		 * mode changes respectively.
		 */
		void onOpenPTZ (WindowStruct window);
		void onClosePTZ (WindowStruct window);
	}
}
