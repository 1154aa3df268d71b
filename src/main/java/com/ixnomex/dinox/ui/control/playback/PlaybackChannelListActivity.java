/*
 * Lets the user pick channels for playback, in one of two modes chosen by the window index the
 * intent passes. In single-channel mode, tapping a channel stores it for that window in
 * PlaybackMemoryChannelManager and closes the screen. In multi-channel mode, the user ticks up to
 * PlaybackConstant.MAX_SELECTED_COUNT channels and presses start; refreshSelectedList then writes
 * them to the manager with consecutive window indexes. onCreate builds the views, then the
 * listeners, then the date-time picker control, then loads the list, because each step uses
 * objects made by the one before. The layout is rebuilt by switchThreeModeView at creation and on
 * every configuration change.
 */
package com.ixnomex.dinox.ui.control.playback;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.constant.PlaybackConstant;
import com.ixnomex.dinox.entity.PlaybackMemoryChannel;
import com.ixnomex.dinox.manager.memoryChannel.PlaybackMemoryChannelManager;
import com.ixnomex.dinox.ui.component.ChannelExpandableListView;
import com.ixnomex.dinox.ui.component.CheckBoxImageView;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.channel.BaseChannelActivity;
import com.ixnomex.dinox.ui.control.channel.BaseShowChildInfo;
import com.ixnomex.dinox.ui.control.channel.BaseShowDeviceInfo;
import com.ixnomex.dinox.ui.control.channel.ChannelExpandableListAdapter;
import com.ixnomex.dinox.ui.control.channel.ChannelSelectedUtil;
import com.ixnomex.dinox.ui.control.channel.OnListItemCheckBoxClickListener;
import com.ixnomex.dinox.ui.control.channel.ShowChannelInfo;
import com.ixnomex.dinox.ui.control.channel.ShowEzvizChannelInfo;
import com.ixnomex.dinox.ui.control.channel.ShowGroupInfo;
import com.ixnomex.dinox.ui.control.main.MenuControl;
import com.ixnomex.dinox.ui.control.util.PlayBackTimeUtil;

import java.util.ArrayList;

public class PlaybackChannelListActivity extends BaseChannelActivity implements
		OnListItemCheckBoxClickListener {

	/**
	 * Static, so it outlives this activity and other classes can read it. It is set to true after
	 * a multi-channel start, and nothing in this class sets it back to false.
	 */
	public static boolean mIsMutiChannelStartPlay = false;

	private RelativeLayout mContentView;

	/**
	 * Group position that is currently expanded, or -1 when none is. The group click handler uses
	 * it to keep at most one group open.
	 */
	private int mExpandedGroupPosition = -1;

	private LinearLayout mTimeStartLayout;
	private LinearLayout mTimeEndLayout;

	private LinearLayout mTimePickerLayout;

	private TextView mTimeStartValue;
	private TextView mTimeEndValue;

	private Button mStartPlayBtn;

	private View mTimeStartLayoutMask;
	private View mTimeEndLayoutMask;

	private DateTimePickerControl mDateTimePickerControl;

	private View mFooterView;

	/**
	 * Read from the intent extra "selected_single_window_index". The default of -1 means
	 * multi-channel mode. Any value above -1 turns on single-channel mode and becomes the window
	 * index of the chosen channel.
	 */
	private int mSelectedWindowIndex = -1;
	private boolean mIsSingleChannelSelected = false;

	private View.OnClickListener onClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContentView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.playback_channel_list_activity, null);
		setContentView(mContentView);
		// 选择单个通道的并且是回放界面
		mSelectedWindowIndex = getIntent().getIntExtra(
				"selected_single_window_index", -1);
		// Single-channel mode lets the screen rotate freely, while multi-channel mode is locked to
		// portrait.
		if (mSelectedWindowIndex > -1) {
			mIsSingleChannelSelected = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// initUI must run first because setListeners dereferences the views it finds. initListData
		// runs last because it calls notifyDataSetChanged on the adapter created in initUI.
		initUI();

		setListeners();
		initLayoutControl();
		initListData();
	}

	private void initUI() {

		mListView = (ChannelExpandableListView) this
				.findViewById(R.id.playback_channel_expandablelistview);

		View headerView = LayoutInflater.from(this).inflate(
				R.layout.playback_channel_list_header_view, null);
		mTimeStartLayout = (LinearLayout) headerView
				.findViewById(R.id.time_start_layout);
		mTimeStartValue = (TextView) headerView
				.findViewById(R.id.time_start_value);

		mTimeEndLayout = (LinearLayout) headerView
				.findViewById(R.id.time_end_layout);
		mTimeEndValue = (TextView) headerView.findViewById(R.id.time_end_value);

		TextView timeStartKey = (TextView) headerView
				.findViewById(R.id.time_start_key);
		timeStartKey.setText(getString(R.string.kStartTime) + ":");

		TextView timeEndKey = (TextView) headerView
				.findViewById(R.id.time_end_key);
		timeEndKey.setText(getString(R.string.kEndTime) + ":");

		// The start and end time rows sit in a list header, so they scroll with the channels. This
		// is why the time-row click handler calls setSelection(0) to bring them back into view.
		mListView.addHeaderView(headerView);

		mTimePickerLayout = (LinearLayout) this
				.findViewById(R.id.time_picker_layout);
		mTimeStartLayoutMask = this.findViewById(R.id.time_start_layout_mask);
		mTimeEndLayoutMask = this.findViewById(R.id.time_end_layout_mask);

		mStartPlayBtn = (Button) this.findViewById(R.id.playback_start_btn);

		// The footer is attached only in portrait multi-channel mode; switchThreeModeView adds or
		// removes it.
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.channel_list_booter_view, null, false);

		// 回放列表不需要编辑按钮
		mRightBtn.setVisibility(View.INVISIBLE);

		// switchThreeModeView needs mStartPlayBtn, mFooterView and the list already looked up. The
		// adapter is then given the single-mode flag.
		updateDateTimeDisplay();
		switchThreeModeView();

		mAdapter = new ChannelExpandableListAdapter(this, mListData,
				mIsSingleChannelSelected);
		mAdapter.setOnListItemCheckBoxClickListener(this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 根据横竖屏切换界面布局
	 */
	private void switchThreeModeView() {

		// The cast relies on setContentView having attached mContentView to the window's
		// FrameLayout content parent.
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContentView
				.getLayoutParams();

		// The orientation is read from the application's screen control, not from the
		// Configuration passed to onConfigurationChanged.
		boolean isLandScape = CustomApplication.getInstance()
				.getScreenInitControl().isLandScape();
		if (isLandScape) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			MenuControl.mMaskLayout.setVisibility(View.VISIBLE);
			MenuControl.mMaskLayout.setBackgroundColor(
					this.getResources().getColor(R.color.mask_bg));
			// In landscape the width is set to the display's heightPixels, which is the short edge
			// of the screen in that orientation. The shared MenuControl mask is shown behind the
			// list, and the title bar, start button and footer are all hidden.
			layoutParams.width = getResources().getDisplayMetrics().heightPixels;
			layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
			mListView.removeFooterView(mFooterView);
			mTitleBarLayout.setVisibility(View.GONE);
			mStartPlayBtn.setVisibility(View.GONE);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			MenuControl.mMaskLayout.setVisibility(View.GONE);
			// 判断单通道切换
			if (mIsSingleChannelSelected) {
				layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
				mTitleTv.setText(R.string.kSelectChannel);
				mListView.removeFooterView(mFooterView);
				mTitleBarLayout.setVisibility(View.VISIBLE);
				mStartPlayBtn.setVisibility(View.GONE);
			} else {
				layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
				mTitleTv.setText(R.string.kListChannel);
				mListView.addFooterView(mFooterView);
				mTitleBarLayout.setVisibility(View.VISIBLE);
				mStartPlayBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open time picker, and only leaves the screen when the picker is
		// already hidden.
		if (mDateTimePickerControl.getDateTimeLayoutVisibility() == View.VISIBLE) {
			hideTimePicker();
		} else {
			super.onBackPressed();
		}
	}

	private void setListeners() {
		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener serves every clickable view and dispatches on view identity.
				if (v == mLeftBtn) {
					finish();
				} else if (v == mTimeStartLayout || v == mTimeEndLayout
						|| v == mTimeStartLayoutMask || v == mTimeEndLayoutMask) {
					// 如果时钟处于滚动状态，不显示时钟
					if (!mDateTimePickerControl.isPickerOnScrolling()) {
						// After toggling the picker, the list jumps back to position 0 so the time
						// header is visible.
						clickTimeAction(v);
						mListView.setSelection(0);
					}
				} else if (v == mStartPlayBtn) {
					clickStartPlayAction();
				} else if (v == mRootview) {
					// A tap on mRootview closes the activity the same way the left title button
					// does.
					finish();
				} else if (v == mTimePickerLayout) {
					// 如果时钟处于滚动中，则不响应点击事件
					if (!mDateTimePickerControl.isPickerOnScrolling()) {
						hideTimePicker();
					}
				}
			}
		};

		mLeftBtn.setOnClickListener(onClickListener);
		mTimeStartLayout.setOnClickListener(onClickListener);
		mTimeEndLayout.setOnClickListener(onClickListener);
		mStartPlayBtn.setOnClickListener(onClickListener);
		mTimeStartLayoutMask.setOnClickListener(onClickListener);
		mTimeEndLayoutMask.setOnClickListener(onClickListener);
		mRootview.setOnClickListener(onClickListener);
		mTimePickerLayout.setOnClickListener(onClickListener);

		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 如果视频设备只有一个通道，则不展开
				if (mListData.get(groupPosition).getChildSize() == 1
						&& mListData.get(groupPosition) instanceof BaseShowDeviceInfo) {
					// A device with exactly one channel is not expanded; the tap acts on that
					// channel instead. The checkbox image is first synced from the group state so
					// that onCheckBoxClick receives the current status as oldStatus. For example,
					// if the one channel is selected the status is ALL and clickDevice deselects
					// it; if it is not selected the status is NO and clickDevice selects it when
					// capacity remains.
					ShowGroupInfo groupData = mListData
							.get(groupPosition);

					CheckBoxImageView checkboxImage = (CheckBoxImageView) parent
							.findViewById(R.id.channel_listitem_state_imageview);

					if (groupData.isAllSelected()) {
						checkboxImage.setCheckBoxType(CheckBoxImageView.ALL);

					} else if (groupData.isHaveChannelSelected()) {
						checkboxImage
								.setCheckBoxType(CheckBoxImageView.SOME);

					} else {
						checkboxImage
								.setCheckBoxType(CheckBoxImageView.NO);

					}

					if (!mIsSingleChannelSelected) {
						onCheckBoxClick(true, groupPosition,
								checkboxImage.getCheckBoxType());

					} else {
						// In single mode, the device's only channel (child 0) is chosen directly
						// and the activity closes.
						clickSingleChannelAction(groupPosition, 0);
					}

					return true;
				}
				// 上次无组被点击 onGroupClick
				if (-1 == mExpandedGroupPosition) {
					// There are three cases. If no group is open, this group expands. If the open
					// group is tapped again, it collapses. Otherwise the old group collapses and
					// this one opens; for example, with group 2 open, tapping group 5 collapses 2,
					// expands 5 and stores 5. Returning true stops the list's own toggle from also
					// running.
					mListView.expandGroup(groupPosition);
					mListView.setSelectedGroup(groupPosition);
					mExpandedGroupPosition = groupPosition;
				} else if (groupPosition == mExpandedGroupPosition) {
					mListView.collapseGroup(mExpandedGroupPosition);
					mExpandedGroupPosition = -1;
				} else {
					mListView.collapseGroup(mExpandedGroupPosition);
					mListView.expandGroup(groupPosition);
					mListView.setSelectedGroup(groupPosition);
					mExpandedGroupPosition = groupPosition;
				}
				return true;
			}
		});

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Returning false leaves the child click unconsumed by this listener.
				if (mIsSingleChannelSelected) {
					clickSingleChannelAction(groupPosition, childPosition);
				} else {
					clickChannel(groupPosition, childPosition);
				}

				return false;
			}
		});

		// The base class listeners are registered after this screen's own listeners.
		super.setListener();

	}

	private void initLayoutControl() {
		// onBackPressed and the time click handlers dereference this control, so it must exist
		// before any input arrives; onCreate creates it before returning.
		mDateTimePickerControl = new DateTimePickerControl(this);
	}

	/**
	 * 隐藏时钟控件
	 */
	private void hideTimePicker() {
		// Both rows and both masks are cleared, because clickTimeAction only opens the picker for
		// a row that is not selected.
		mDateTimePickerControl.setDateTimeLayoutVisibility(View.GONE);
		mTimeStartLayout.setSelected(false);
		mTimeEndLayout.setSelected(false);

		mTimeStartLayoutMask.setSelected(false);
		mTimeEndLayoutMask.setSelected(false);
	}

	/**
	 * 加载数据（多通道回放列表）
	 */
	@Override
	protected void initListData() {

		// The list, local device and Ezviz device collections are emptied before the base class
		// reloads them.
		mListData.clear();
		mDeviceListData.clear();
		mEzvizDeviceListData.clear();

		super.initListData();
		mAdapter.notifyDataSetChanged();
		// Updates the count shown on the start button to match the freshly loaded selection.
		updateStartButton();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is rebuilt before the base handler runs.
		switchThreeModeView();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected boolean checkChannelSelected(BaseShowChildInfo channelInfo) {
		// Decides, through ChannelSelectedUtil's playback rule, whether a loaded channel starts
		// out ticked.
		return ChannelSelectedUtil.checkChannelSelectedPlayBack(channelInfo);
	}

	/**
	 * 点击回放起止时间事件
	 * 
	 * @param v
	 */
	private void clickTimeAction(View v) {

		// 点击开始时间
		if (v == mTimeStartLayout || v == mTimeStartLayoutMask) {
			// A row and its mask share one selected state. If the start row is unselected, the
			// picker opens in start mode, the start row is marked and the end row is unmarked.
			// Tapping the start row again hides the picker and unmarks it. The end-row branch
			// below mirrors this with updatePickerShow(false).
			if(!mTimeStartLayout.isSelected() && !mTimeStartLayoutMask.isSelected()) {
				mDateTimePickerControl.updatePickerShow(true);
				mDateTimePickerControl.setDateTimeLayoutVisibility(View.VISIBLE);
				mTimeStartLayout.setSelected(true);
				mTimeEndLayout.setSelected(false);

				mTimeStartLayoutMask.setSelected(true);
				mTimeEndLayoutMask.setSelected(false);
			} else {
				mDateTimePickerControl.setDateTimeLayoutVisibility(View.GONE);
				mTimeStartLayout.setSelected(false);

				mTimeStartLayoutMask.setSelected(false);
			}

		} else if (v == mTimeEndLayout || v == mTimeEndLayoutMask) {
			
			if(!mTimeEndLayout.isSelected() && !mTimeEndLayoutMask.isSelected()) {
				mDateTimePickerControl.updatePickerShow(false);
				mDateTimePickerControl.setDateTimeLayoutVisibility(View.VISIBLE);
				mTimeStartLayout.setSelected(false);
				mTimeEndLayout.setSelected(true);
				
				mTimeStartLayoutMask.setSelected(false);
				mTimeEndLayoutMask.setSelected(true);				
			} else {
				
				mDateTimePickerControl.setDateTimeLayoutVisibility(View.GONE);
				mTimeEndLayout.setSelected(false);
				mTimeEndLayoutMask.setSelected(false);				
			}
		} 
	}

	/**
	 * 点击某一设备
	 * 
	 * @param device
	 * @param oldStatus
	 */
	private void clickDevice(BaseShowDeviceInfo device, int oldStatus) {
		// With ALL or SOME, every selected channel of the device is deselected. With NO, channels
		// are selected from the first one onward, up to the capacity left. For example, with a
		// limit of 4, 3 channels chosen on other devices and 5 on this one: 4 - 3 = 1, so only the
		// first channel is selected. If the capacity left is zero or negative, the loop selects
		// nothing.
		int selectedCount;

		switch (oldStatus) {
		case CheckBoxImageView.ALL:
		case CheckBoxImageView.SOME:
			for (BaseShowChildInfo channel : device.getChild()) {
				if (channel.isItemSelected()) {
					channel.setItemSelected(false);

					// Each changed channel is pushed through updateAllItemSelectedStatus so the
					// group-level selection state follows it.
					ChannelSelectedUtil.updateAllItemSelectedStatus(channel,
							mListData);
				}
			}
			// checked or uncheck event
			updateStartButton();
			mAdapter.notifyDataSetChanged();
			break;
		case CheckBoxImageView.NO:
			// 最多选中4个通道
			int maxAviableCount = PlaybackConstant.MAX_SELECTED_COUNT - calChannelCountExcept(device);
			int childCount = device.getChildSize();

			if (maxAviableCount > childCount) {
				selectedCount = childCount;
			} else {
				selectedCount = maxAviableCount;
			}

			for (int i = 0; i < selectedCount; i++) {
				BaseShowChildInfo channel = device.getChild().get(i);
				channel.setItemSelected(true);

				ChannelSelectedUtil.updateAllItemSelectedStatus(channel,
						mListData);
			}
			
			updateStartButton();
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	/**
	 * 点击某一通道
	 * 
	 * @param groupPosition
	 * @param childPosition
	 */
	private boolean clickChannel(int groupPosition, int childPosition) {

		BaseShowChildInfo channel = mListData.get(groupPosition).getChild().get(childPosition);

		// The limit blocks only new selections; deselecting is always allowed. When the limit is
		// already reached, tapping an unselected channel shows a toast and returns false without
		// changing anything.
		if (calChannelCount() >= PlaybackConstant.MAX_SELECTED_COUNT
				&& !channel.isItemSelected()) {
			String str = getResources().getString(R.string.kSelectUpTo4Channels);
			CustomToast.makeText(this, str,
					0).show();
			return false;
		} else {
			if (channel.isItemSelected()) {
				onCheckBoxClick(false, groupPosition,
						CheckBoxImageView.ALL);
			} else {
				onCheckBoxClick(false, groupPosition,
						CheckBoxImageView.NO);
			}

			// The toggle happens after the limit check, and the group state is then recomputed
			// from this channel.
			channel.setItemSelected(!channel.isItemSelected());

			ChannelSelectedUtil.updateAllItemSelectedStatus(channel, mListData);

			updateStartButton();
			mAdapter.notifyDataSetChanged();
		}

		return true;
	}

	@Override
	public void onCheckBoxClick(boolean isGroupClick, int groupPosition,
			int oldStatus) {
		// Only group clicks act here. The toast warns when an unselected group's channels will not
		// all fit, but clickDevice still runs and selects as many as fit. For example, with 2
		// already selected, a group of 3 and a limit of 4: 3 + 2 = 5 > 4, so the toast shows and 2
		// channels are selected.
		if (isGroupClick) {

			ShowGroupInfo group = this.mListData
					.get(groupPosition);

			int selectedCount = calChannelCount();
			if (!group.isHaveChannelSelected()
					&& group.getChildSize() + selectedCount > PlaybackConstant.MAX_SELECTED_COUNT) {
				String str = getResources().getString(R.string.kSelectUpTo4Channels);
				CustomToast.makeText(this, str,
						0).show();
			}

			if (group instanceof BaseShowDeviceInfo) {
				BaseShowDeviceInfo device = (BaseShowDeviceInfo) group;

				clickDevice(device, oldStatus);

			}

		}
	}

	/**
	 * 点击开始播放按钮事件
	 */
	private void clickStartPlayAction() {
		// At least one channel must be ticked before playback can start.
		if (calChannelCount() == 0) {
			CustomToast.makeText(this, R.string.kSelectAtLeastOneChannel,
					0).show();
		} else {
			// 有选中通道，退出当前页面,重新返回的数据刷新窗口显示
			refreshSelectedList();
			// refreshSelectedList has already written the selection to the manager, so the caller
			// can refresh its windows from there on RESULT_OK. The static flag is still set after
			// finish(), because finish() does not stop the method.
			this.setResult(RESULT_OK);
			finish();
			mIsMutiChannelStartPlay = true;
		}
	}

	/**
	 * 通道列表点击事件（单通道回放切换）
	 * 
	 * @param groupPosition
	 * @param childPosition
	 */
	private void clickSingleChannelAction(int groupPosition, int childPosition) {
		// A memory channel is built from the tapped channel's device data, using the window index
		// taken from the intent. updateOrAddChannel then stores it, and the activity closes.
		BaseShowChildInfo channel = mListData.get(groupPosition).getChild()
				.get(childPosition);
		PlaybackMemoryChannel selectedChannel = new PlaybackMemoryChannel(
				channel.getDeviceType(), channel.getDeviceID(),
				channel.getDeviceSerial(), channel.getChannelType(),
				channel.getChannelNo(), mSelectedWindowIndex);
		PlaybackMemoryChannelManager.getInstance().updateOrAddChannel(
				selectedChannel);

		this.setResult(RESULT_OK);
		finish();
	}

	/**
	 * 刷新已选中通道列表
	 */
	protected void refreshSelectedList() {
		// Window indexes are given in order: local devices first, then Ezviz devices, counting
		// only selected channels. For example, local ch1 and ch3 plus Ezviz ch2 get indexes 0, 1
		// and 2. Local entries carry DEVICE_TYPE_LOCAL and a null serial.
		ArrayList<PlaybackMemoryChannel> channelList = new ArrayList<PlaybackMemoryChannel>();
		// 序号是表明窗口的位置
		int windowIndex = 0;
		for (BaseShowDeviceInfo device : mDeviceListData) {
			for (BaseShowChildInfo channel : device.getChild()) {
				// The cast requires every child of a local device to be a ShowChannelInfo,
				// otherwise a ClassCastException is thrown.
				ShowChannelInfo shownChannel = (ShowChannelInfo) channel;

				if (shownChannel.isItemSelected()) {

					PlaybackMemoryChannel selectedInfo = new PlaybackMemoryChannel(
							DeviceConstant.DEVICE_TYPE_LOCAL,
							shownChannel.getDeviceID(), null,
							shownChannel.getChannelType(),
							shownChannel.getChannelNo(), windowIndex);

					channelList.add(selectedInfo);
					windowIndex++;
				}
			}
		}

		// Ezviz entries take their serial from the parent device. The manager's list is replaced
		// only when at least one channel is selected, so an empty selection leaves the previous
		// list in place.
		for (BaseShowDeviceInfo device : mEzvizDeviceListData) {
			for (BaseShowChildInfo channel : device.getChild()) {
				ShowEzvizChannelInfo shownChannel = (ShowEzvizChannelInfo) channel;

				if (shownChannel.isItemSelected()) {
					PlaybackMemoryChannel ezvizSelectedInfo = new PlaybackMemoryChannel(
							DeviceConstant.DEVICE_TYPE_EZVIZ,
							shownChannel.getDeviceID(),
							device.getDeviceSerial(),
							shownChannel.getChannelType(),
							shownChannel.getChannelNo(), windowIndex);

					channelList.add(ezvizSelectedInfo);
					windowIndex++;
				}
			}
		}

		// 如果列表为空，则不刷新
		if (channelList.size() > 0) {
			/**
			 * 将选中的设备列表保存到回放内存管理器
			 */
			PlaybackMemoryChannelManager.getInstance().setMemoryChannelList(
					channelList);
		}
	}

	/**
	 * update bottom start button state
	 */
	public void updateStartButton() {
		// Builds the label as the start-playback text followed by the selected count, for example
		// "...(3)".
		StringBuffer sb = new StringBuffer();
		sb.append(getResources().getString(R.string.kStartPlayback));
		sb.append("(");
		sb.append(calChannelCount());
		sb.append(")");
		mStartPlayBtn.setText(sb.toString());
	}

	/**
	 * refresh Time Display
	 */
	public void updateDateTimeDisplay() {
		// Shows the default search range from PlayBackTimeUtil, with element 0 as the start time
		// and element 1 as the end time.
		String startTime = PlayBackTimeUtil
				.createTimeString(PlayBackTimeUtil.getDefualtSearchTime()[0]);
		mTimeStartValue.setText(startTime);

		String stopTime = PlayBackTimeUtil
				.createTimeString(PlayBackTimeUtil.getDefualtSearchTime()[1]);
		mTimeEndValue.setText(stopTime);
		mTimePickerLayout.invalidate();
	}
}
