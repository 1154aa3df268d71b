/*
 * Lets the user pick camera channels for live view, either as a multi-channel selection that is
 * saved and returned, or as one channel for one window when the caller passes a window index. The
 * list shows saved favourite groups first, then device groups. Clicks on groups and channels
 * change each child's selected flag. refreshSelectedList then rebuilds the working selection in
 * mtempSelectedList from those flags, and the start button saves it before returning. Favourites
 * can be created from the current device selection through a name dialog and removed by
 * long-pressing their group.
 */
package com.ixnomex.dinox.ui.control.channel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.constant.ChannelListConstant;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.constant.LiveViewConstant;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.business.interfaces.IEZVIZAccountBusiness;
import com.ixnomex.dinox.entity.BaseDevice;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.Favorite;
import com.ixnomex.dinox.entity.FavoriteItem;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.manager.ezvizDevice.EZVIZDeviceManager;
import com.ixnomex.dinox.manager.favorite.FavoriteManager;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;
import com.ixnomex.dinox.ui.component.ChannelExpandableListView;
import com.ixnomex.dinox.ui.component.CheckBoxImageView;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.channel.favorite.ShowFavoriteInfo;
import com.ixnomex.dinox.ui.control.channel.favorite.ShowFavoriteItemInfo;
import com.ixnomex.dinox.ui.control.main.MenuControl;

import java.util.ArrayList;

public class ChannelListActivity extends BaseChannelActivity implements OnListItemCheckBoxClickListener,
		View.OnClickListener {

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog to build the favourite-name
	 * input dialog.
	 */
	private static final int FAVORITE_INPUTNAME = 0;

	private RelativeLayout mStartLiveLayout;
	
	/**
	 * Created only in multi-select mode; the name-check failures reuse it by replacing its message
	 * before each show.
	 */
	private AlertDialog mErrorDialog;
	
	/**
	 * Favourite groups in display order; they are also the first entries of mListData, so this
	 * list's size is the index where device groups begin.
	 */
	private ArrayList<ShowFavoriteInfo> mFavoriteListData = new ArrayList<ShowFavoriteInfo>();
	
	/**
	 * Working copy of the selected channels that checkChannelSelected reads when list items are
	 * built; it is rewritten on every selection change but stored only on start.
	 */
	private ArrayList<MemoryChannel> mtempSelectedList = new ArrayList<MemoryChannel>();
	
	/**
	 * Group index currently expanded, or -1 when none is; the group click handler keeps at most
	 * one group open.
	 */
	private int mExpandedGroupPosition = -1;
	/**
	 * Target live-view window from the intent, or -1 in multi-select mode.
	 */
	private int mSelectedWindowIndex = -1;
	private boolean mIsSingleChannelSelected = false;

	private ImageView mAddFavoriteButton;
	private TextView mStartLiveView;

	private View mMainLayout;
	private View mrightLayout;

	private ShowFavoriteInfo mDeleteShowFavorite;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.channel_activity);
		
		// A non-negative index means the caller wants one channel for that window. Any orientation
		// is then allowed and no error dialog is built, since favourite creation is not offered in
		// that mode.
		mSelectedWindowIndex = getIntent().getIntExtra("selected_window_index", -1);
		if (mSelectedWindowIndex > -1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			mIsSingleChannelSelected = true;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			createErrorDialog();
		}
		
		// Must come before initLayout: initListData builds children whose selected flags come from
		// checkChannelSelected, which compares against this list.
		mtempSelectedList.addAll(MemoryChannelManager.getInstance().getAllChannelWithClone());
		
		// initLayout finds the views that initLayoutParams configures, and initLayoutParams finds
		// mrightLayout before initListeners attaches its click handler, so this order is required.
		initLayout();
		
		initLayoutParams();
		
		initListeners();
		
		CustomLog.i("CustomLog", "CustomLog ChannelListActivity onCreate");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		CustomLog.i("CustomLog", "CustomLog ChannelListActivity onDestroy");
	}

	/**
	 * Sizes the main layout for the current orientation and sets the title and controls for the
	 * mode. It is called again from onConfigurationChanged after rotation.
	 */
	private void initLayoutParams() {
		mMainLayout = findViewById(R.id.main_layout);
		mrightLayout = findViewById(R.id.right_layout);
		
		ViewGroup.LayoutParams params = mMainLayout.getLayoutParams();

		if (CustomApplication.getInstance().getScreenInitControl()
				.isLandScape()) {
			// In landscape the panel's width is set to the display height, so it takes roughly a
			// portrait-width strip while the shared mask layout covers the rest.
			params.width = this.getResources().getDisplayMetrics().heightPixels;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			MenuControl.mMaskLayout.setBackgroundColor(this.getResources().getColor(R.color.mask_bg));
			MenuControl.mMaskLayout.setVisibility(View.VISIBLE);
			mTitleBarLayout.setVisibility(View.GONE);

		} else {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mTitleBarLayout.setVisibility(View.VISIBLE);
			MenuControl.mMaskLayout.setVisibility(View.GONE);
		}
		
		mMainLayout.setLayoutParams(params);
		
		// Single-channel mode hides the start-live-view area. Multi-select mode adds the footer
		// and wires the favourite and start buttons.
		if (mIsSingleChannelSelected) {
			mTitleTv.setText(R.string.kSelectChannel);
			mStartLiveLayout = (RelativeLayout) findViewById(R.id.start_liveview_layout);
			mStartLiveLayout.setVisibility(View.GONE);
		} else {
			
			View inflateFooterView = LayoutInflater.from(this).inflate(R.layout.channel_list_booter_view, null, false);
			mListView.addFooterView(inflateFooterView);
			
			mTitleTv.setText(R.string.kListChannel);
			mAddFavoriteButton.setOnClickListener(this);
			mStartLiveView.setOnClickListener(this);
		}
	}

	/**
	 * Creates the adapter with the mode flag before filling the list data, then shows the initial
	 * selected count on the start button in multi-select mode.
	 */
	private void initLayout() {
		mRightBtn.setVisibility(View.INVISIBLE);
		
		mListView = (ChannelExpandableListView) findViewById(R.id.channel_expandablelistview);
		mAddFavoriteButton = (ImageView) findViewById(R.id.favorite_add_imageview);
		mStartLiveView = (TextView) findViewById(R.id.start_liveview);
		
		mLeftBtn.setOnClickListener(this);
		
		mAdapter = new ChannelExpandableListAdapter(this, mListData, mIsSingleChannelSelected);
		mAdapter.setOnListItemCheckBoxClickListener(this);
		
		mListView.setAdapter(mAdapter);
		
		initListData();
		
		if (!mIsSingleChannelSelected) {
			updateStartButton();
		}
	}

	private void initListeners() {
		super.setListener();
		
		// The base class's login status listener is registered here, and EZVIZ favourite items
		// only resolve when logged in.
		EZVIZAccountBusiness.getInstance().registerLoginStatusListener(mLoginStatuslistener);
		
		mrightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the single-channel result code with no intent data, so no channel is
				// delivered to the caller.
				setResult(LiveViewConstant.SELECT_SINGLE_CHANNEL_RESULT_CODE);
				finish();
			}
		});
		
		mListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// a device with a single channel is toggled directly instead of being expanded
						if (mListData.get(groupPosition).getChildSize() == 1
								&& mListData.get(groupPosition) instanceof BaseShowDeviceInfo) { 
							ShowGroupInfo groupData = mListData.get(groupPosition);
							CheckBoxImageView checkboxImage = (CheckBoxImageView) parent
									.findViewById(R.id.channel_listitem_state_imageview);
							// The checkbox type set here reflects the group's state before the
							// click and is passed on as oldStatus. For example, an all-selected
							// group gets ALL, so clickDevice clears it.
							if (groupData.isAllSelected()) {
								checkboxImage
										.setCheckBoxType(CheckBoxImageView.ALL);
							} else if (groupData.isHaveChannelSelected()) {
								checkboxImage
										.setCheckBoxType(CheckBoxImageView.SOME);
							} else {
								checkboxImage
										.setCheckBoxType(CheckBoxImageView.NO);
							}
							if (!mIsSingleChannelSelected) {
								onCheckBoxClick(true, groupPosition, checkboxImage.getCheckBoxType());
							} else {
								clickSingleChannel(groupPosition, 0);
							}
						} else {
							// Accordion behaviour. Opening a group collapses the previously open
							// one, and clicking the open group closes it. The handler returns true
							// so the list view does not also expand or collapse the group itself.
							if (-1 == mExpandedGroupPosition) {
								mListView.expandGroup(groupPosition);
								mListView.setSelectedGroup(groupPosition);
								mExpandedGroupPosition = groupPosition;
							} else if (groupPosition == mExpandedGroupPosition) {
								mListView
										.collapseGroup(mExpandedGroupPosition);
								mExpandedGroupPosition = -1;
							} else {
								mListView
										.collapseGroup(mExpandedGroupPosition);
								mListView.expandGroup(groupPosition);
								mListView.setSelectedGroup(groupPosition);
								mExpandedGroupPosition = groupPosition;
							}
						}
						return true;
					}

				});

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (mIsSingleChannelSelected) {
					clickSingleChannel(groupPosition, childPosition);
				} else {
					clickChannel(groupPosition, childPosition);
				}
				// Returning false leaves the child click unconsumed.
				return false;
			}

		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean isDeleteFavoriteDialogShow = false;
				// Rows are tagged with their item type and data by the adapter; only favourite
				// rows open the delete dialog.
				ChannelListConstant.ITEM_ENUM itemType = (ChannelListConstant.ITEM_ENUM) view
						.getTag(R.id.channel_type_key);
				if (itemType != null
						&& itemType.equals(ChannelListConstant.ITEM_ENUM.FAVORITE)) {
					ShowFavoriteInfo showFavoriteInfo = (ShowFavoriteInfo) view
							.getTag(R.id.channel_item_data_key);
					showDeleteFavoriteDialog(showFavoriteInfo);
					isDeleteFavoriteDialogShow = true;
				}
				// True consumes the long press only for favourite rows, so other rows fall through
				// to normal handling.
				return isDeleteFavoriteDialogShow;
			}

		});
	}

	/**
	 * Rebuilds all group lists from scratch. Favourites are added first, skipping any with no
	 * resolvable channel, so they occupy the top indexes before super.initListData runs.
	 */
	@Override
	protected void initListData() {
		
		mListData.clear();
		mDeviceListData.clear();
		mEzvizDeviceListData.clear();
		mFavoriteListData.clear();
		
		ArrayList<Favorite> favoriteList = FavoriteManager.getInstance().getAllFavoriteWithClone();
		
		for (Favorite favorite : favoriteList) {
			ShowFavoriteInfo group = createShowFavoriteData(favorite);
			if (group != null) {
				mListData.add(group);
				mFavoriteListData.add(group);
			}
		}
		
		super.initListData();
		
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Toggles one channel in multi-select mode and returns whether it changed.
	 */
	private boolean clickChannel(int groupPosition, int childPosition) {
		boolean result = false;
		BaseShowChildInfo child = mListData.get(groupPosition).getChild()
				.get(childPosition);
		// The limit applies only to selecting; deselecting a channel is always allowed even when
		// the count is at the maximum.
		if (ChannelListConstant.MAX_SELECTED_COUNT <= calChannelCount()
				&& !child.isItemSelected()) {
			CustomToast.toastShow(this,
					com.ixnomex.dinox.R.string.kSelectTooManyChannels,
					0);
		} else {
			if (child.isItemSelected()) {
				onCheckBoxClick(false, groupPosition, CheckBoxImageView.ALL);
			} else {
				onCheckBoxClick(false, groupPosition, CheckBoxImageView.NO);
			}
			// After the toggle, selection state is propagated through ChannelSelectedUtil. The
			// working list is rebuilt without storing it, and the button count and rows are
			// refreshed.
			child.setItemSelected(!child.isItemSelected());
			ChannelSelectedUtil.updateAllItemSelectedStatus(child, mListData);
			refreshSelectedList(false);
			updateStartButton();
			mAdapter.notifyDataSetChanged();
			result = true;
		}
		return result;
	}

	/**
	 * Builds a MemoryChannel for the clicked channel, bound to the window index from the intent,
	 * and returns it to the caller at once.
	 */
	private void clickSingleChannel(int groupPosition, int childPosition) {
		BaseShowChildInfo channel = null;
		ShowGroupInfo group = mListData.get(groupPosition);
		if (group.getGroupType() == ChannelListConstant.GROUPTYPE.FAVORITE) {
			ShowFavoriteInfo favoriteGroup = (ShowFavoriteInfo) group;
			channel = favoriteGroup.getChild().get(childPosition);
		} else if (group.getGroupType() == ChannelListConstant.GROUPTYPE.DEVICE_LOCAL ||
				group.getGroupType() == ChannelListConstant.GROUPTYPE.DEVICE_EZVIZ) {
			channel = mListData.get(groupPosition).getChild()
					.get(childPosition);
		}
		
		MemoryChannel selectedChannel = new MemoryChannel(channel.getDeviceType(),
				channel.getDeviceID(), channel.getDeviceSerial(), channel.getChannelType(), channel.getChannelNo(), 
				mSelectedWindowIndex);
		
		openSingleChannel(selectedChannel);
	}
	
	@Override
	protected boolean checkChannelSelected(BaseShowChildInfo child) {
		return ChannelSelectedUtil.checkChannelSelected(child, mtempSelectedList);
	}

	/**
	 * Only group clicks do anything here. The limit checks compare the current selected count with
	 * the channels the group would add before handing off to the favourite or device handler.
	 */
	@Override
	public void onCheckBoxClick(boolean isGroupClick, int groupPosition,
			int oldStatus) {
		if (isGroupClick == true) {
			ShowGroupInfo group = mListData.get(groupPosition);
			int selectedCount = calChannelCount();
			if (!group.isHaveChannelSelected() && selectedCount >= 32) {
				CustomToast.toastShow(this,R.string.kSelectTooManyChannels, 0);

			}else {

				// This check only shows the toast; the handlers below still run and select only as
				// many channels as remain under the limit.
				if (!group.isHaveChannelSelected() && (selectedCount + group.getChildSize()) > ChannelListConstant.MAX_SELECTED_COUNT) {
					CustomToast.toastShow(this,R.string.kSelectTooManyChannels, 0);

				}
				if (group instanceof ShowFavoriteInfo) {
					ShowFavoriteInfo favorite = (ShowFavoriteInfo) group;
					clickFavorite(favorite, oldStatus);
				} else if (group instanceof BaseShowDeviceInfo) {
					BaseShowDeviceInfo device = (BaseShowDeviceInfo) group;
					clickDevice(device, oldStatus);
				}
			}
		}
	}

	/**
	 * For a favourite with ALL or SOME selected, a click clears every selected child. With NO
	 * selected, it selects children from the top until the group ends or the limit is reached.
	 */
	private void clickFavorite(ShowFavoriteInfo favorite, int oldStatus) {
		switch (oldStatus) {
		case CheckBoxImageView.ALL:
		case CheckBoxImageView.SOME:
			for (BaseShowChildInfo child : favorite.getChild()) {
				if (child.isItemSelected()) {
					child.setItemSelected(false);
					ChannelSelectedUtil.updateAllItemSelectedStatus(child, mListData);
				}
			}
			refreshSelectedList(false);
			updateStartButton();
			mAdapter.notifyDataSetChanged();
			
			break;
		case CheckBoxImageView.NO:
			// Room left under the limit. For example, if five more channels are allowed and the
			// favourite has eight, only its first five are selected.
			int maxAviableCount = ChannelListConstant.MAX_SELECTED_COUNT
					- calChannelCount();
			int childCount = favorite.getChildSize();
			int selectedCount = maxAviableCount > childCount ? childCount
					: maxAviableCount;
			for (int i = 0; i < selectedCount; i++) {
				BaseShowChildInfo child = favorite.getChild().get(i);
				child.setItemSelected(true);
				ChannelSelectedUtil.updateAllItemSelectedStatus(child, mListData);
			}
			refreshSelectedList(false);
			updateStartButton();
			mAdapter.notifyDataSetChanged();
			
			break;
		default:
			break;
		}
	}

	private void clickDevice(BaseShowDeviceInfo device, int oldStatus) {
		switch (oldStatus) {
		case CheckBoxImageView.ALL:
		case CheckBoxImageView.SOME:
			for (BaseShowChildInfo child : device.getChild()) {
				if (child.isItemSelected()) {
					child.setItemSelected(false);
					ChannelSelectedUtil.updateAllItemSelectedStatus(child, mListData);
				}
			}
			refreshSelectedList(false);
			updateStartButton();
			mAdapter.notifyDataSetChanged();
			
			break;
		case CheckBoxImageView.NO:
			// Unlike clickFavorite, this counts selections outside this device, so the room
			// includes any of this device's own channels already counted.
			int maxAviableCount = ChannelListConstant.MAX_SELECTED_COUNT
					- calChannelCountExcept(device);
			int childCount = device.getChildSize();
			int selectedCount = maxAviableCount > childCount ? childCount
					: maxAviableCount;
			for (int i = 0; i < selectedCount; i++) {
				BaseShowChildInfo child = device.getChild().get(i);
				child.setItemSelected(true);
				ChannelSelectedUtil.updateAllItemSelectedStatus(child, mListData);
			}
			refreshSelectedList(false);
			updateStartButton();
			mAdapter.notifyDataSetChanged();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the start label followed by the selected count in brackets, such as the label then
	 * "(3)".
	 */
	public void updateStartButton() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getResources().getString(R.string.kStartLiveView));
		buffer.append("(");
		buffer.append(calChannelCount());
		buffer.append(")");
		mStartLiveView.setText(buffer.toString());
	}

	/**
	 * Pressing confirm on the error reopens the name dialog so the user can enter another name.
	 */
	private void createErrorDialog() {
		String message = getResources().getString(
				R.string.kErrorFavoriteNumFull);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(com.ixnomex.dinox.R.string.kPrompt);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.kConfirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDialog(FAVORITE_INPUTNAME);
					}
				});
		mErrorDialog = builder.create();
	}

	/**
	 * Built once through onCreateDialog; showDialog reuses it, so the same EditText keeps its text
	 * between uses unless it is cleared.
	 */
	private Dialog buildFavoriteDialog(Context context) {
		View entryview = LayoutInflater.from(context).inflate(
				R.layout.channel_favorite_inputedit, null);
		final EditText favoriteName = (EditText) entryview
				.findViewById(R.id.channel_favorite_nameedit);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.kFavoriteName);
		builder.setView(entryview);

		builder.setPositiveButton(R.string.kConfirm,
				new OnPositiveClickListener(favoriteName));

		builder.setNegativeButton(R.string.kCancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the field so a cancelled name does not reappear when the dialog
						// opens again.
						favoriteName.setText("");
					}
				});

		return builder.create();
	}

	/**
	 * Saves a new favourite made of every selected channel in the given device groups. Local
	 * channels are looked up by device database id and channel type and number; EZVIZ channels are
	 * looked up by serial and channel number.
	 */
	private void doFavorite(String name,  ArrayList<BaseShowDeviceInfo> deviceList) {
		// The -1 id is passed for a favourite that has not been stored yet; addFavorite below
		// saves it.
		Favorite favorite = new Favorite(name, -1L);
		favorite.getFavoriteItemList().clear();
		for (BaseShowDeviceInfo showDevice : deviceList) {
			for (BaseShowChildInfo child : showDevice.getChild()) {
				if (child.isItemSelected()) {
					
					BaseDevice device = null;
					BaseChannel channel = null;
					if (showDevice.getDeviceType() == DeviceConstant.DEVICE_TYPE_LOCAL) {
						device = LocalDeviceManager.getInstance()
								.queryDeviceWithDeviceDBId(
										showDevice.getDeviceID());
						channel = ((LocalDevice)device)
								.queryChannel(child.getChannelType(),
										child.getChannelNo());
					}else if (showDevice.getDeviceType() == DeviceConstant.DEVICE_TYPE_EZVIZ) {
						device = EZVIZDeviceManager.getInstance()
								.queryDeviceWithDeviceSerialNo(
										showDevice.getDeviceSerial());
						channel = ((EZVIZDevice)device)
								.queryChannel(child.getChannelNo());
					}

					FavoriteItem item = new FavoriteItem(-1L,
								device.getSerialNo(),device.getDeviceType(),
								device.getDBId(), channel.getChannelType(),
								channel.getChannelNo());
					favorite.addFavoriteItem(item);
				}
			}
		}

		FavoriteManager.getInstance().addFavorite(favorite);
		// The stored favourite is rebuilt for display. It is skipped if none of its channels
		// resolve.
		ShowFavoriteInfo group = createShowFavoriteData(favorite);
		if (group != null) {
			// Inserting at the current favourite count places the new group after the existing
			// favourites and before the device groups. For example, with two favourites it lands
			// at index 2.
			mListData.add(mFavoriteListData.size(), group);
			mFavoriteListData.add(group);
		}
		mAdapter.notifyDataSetChanged();
		
		for (int i = 0; i < mListData.size(); i++) {
			// After the insert, mFavoriteListData.size() - 1 is the newest favourite's index. It
			// is expanded and every other group is collapsed, keeping mExpandedGroupPosition in
			// line with the accordion rule.
			if (i == mFavoriteListData.size() - 1) {
				mListView.expandGroup(i);
				mExpandedGroupPosition = i;
			} else {
				mListView.collapseGroup(i);
			}
		}
	}
	
	/**
	 * Turns a stored favourite into a display group of the channels that can still be resolved.
	 */
	private ShowFavoriteInfo createShowFavoriteData(Favorite favorite) {
		ArrayList<BaseShowChildInfo> channelList = new ArrayList<BaseShowChildInfo>();
		for (FavoriteItem favoriteitem : favorite.getFavoriteItemList()) {
			BaseDevice device = null;
			BaseChannel channel = null;
			
			if (favoriteitem.getDeviceType() == DeviceConstant.DEVICE_TYPE_LOCAL) {
				device = LocalDeviceManager.getInstance()
						.queryDeviceWithDeviceDBId(favoriteitem.getDeviceDBId());
				if (device != null) {
					channel = ((LocalDevice)device)
							.queryChannel(favoriteitem.getChannelType(),
									favoriteitem.getChannelNo());
				}
			} else if (IEZVIZAccountBusiness.LoginStatus.EZVIZ_LOGIN == EZVIZAccountBusiness.getInstance().getLoginStatus() 
					&& favoriteitem.getDeviceType() == DeviceConstant.DEVICE_TYPE_EZVIZ) {
				device = EZVIZDeviceManager.getInstance()
						.queryDeviceWithDeviceSerialNo(favoriteitem.getDeviceSerial());
				if (device != null) {
					channel = ((EZVIZDevice)device)
							.queryChannel(favoriteitem.getChannelNo());
				}
			}
			
			if (device != null && channel != null){
				ShowFavoriteItemInfo child = new ShowFavoriteItemInfo(
						favoriteitem.getDeviceType(),favoriteitem.getDeviceSerial(),
						favoriteitem.getFavoriteID(),
						favoriteitem.getDeviceDBId(),
						favoriteitem.getChannelType(),
						favoriteitem.getChannelNo(), device.getName(),
						channel.getChannelName(), device.isOnLine());
				// Each favourite child's flag comes from the working selection, so a channel
				// selected under a device also shows as selected here.
				child.setItemSelected(checkChannelSelected(child));
				channelList.add(child);
			}

		}

		// A favourite with no resolvable channels gives null, and callers leave it out of the
		// list.
		return channelList.size() > 0 ?  new ShowFavoriteInfo(
				favorite.getDBId(), favorite.getName(), channelList, ChannelListConstant.GROUPTYPE.FAVORITE) : null;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case FAVORITE_INPUTNAME:
			dialog = buildFavoriteDialog(this);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Handles confirm in the name dialog. It rejects an empty name or one that isFavoriteCanAdd
	 * refuses, then requires at least one selected device channel before saving.
	 */
	private class OnPositiveClickListener implements
			DialogInterface.OnClickListener {

		private EditText mFavoriteEditText;

		public OnPositiveClickListener(EditText edit) {
			this.mFavoriteEditText = edit;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (TextUtils.isEmpty(mFavoriteEditText.getText().toString())) {
				String message = getResources().getString(
						R.string.kErrorFavoriteNameNull);
				mErrorDialog.setMessage(message);
				mErrorDialog.show();
			} else {
				Favorite favorite = new Favorite(mFavoriteEditText.getText()
						.toString(), -1L);
				boolean isFavoriteCanAdd = FavoriteManager.getInstance()
						.isFavoriteCanAdd(favorite);
				if (isFavoriteCanAdd == false) {
					String message = getResources().getString(
							R.string.kErrorFavoriteNameExist);
					mErrorDialog.setMessage(message);
					mErrorDialog.show();
				} else {
					
					// Only device groups are scanned, local first and then EZVIZ; the second scan
					// runs only if the first found nothing.
					boolean isHaveSelected = false;
					for (BaseShowDeviceInfo showDevice : mDeviceListData) {
						for (BaseShowChildInfo child : showDevice.getChild()) {
							if (child.isItemSelected()) {
								isHaveSelected = true;
								break;
							}
						}
						if (isHaveSelected) {
							break;
						}
					}
					
					if (!isHaveSelected) {
						for (BaseShowDeviceInfo showDevice : mEzvizDeviceListData) {
							for (BaseShowChildInfo child : showDevice.getChild()) {
								if (child.isItemSelected()) {
									isHaveSelected = true;
									break;
								}
							}
							if (isHaveSelected) {
								break;
							}
						}
					}
					
					if (!isHaveSelected) {
						CustomToast.toastShow(ChannelListActivity.this,
								R.string.kSelectAtLeastOneChannel,
								0);
						// Returning leaves the typed name in place, so it is still there when the
						// dialog reopens.
						return;
					}
					
					// Local device groups come before EZVIZ ones, matching the order used by
					// refreshSelectedList.
					ArrayList<BaseShowDeviceInfo> deviceList = new ArrayList<BaseShowDeviceInfo>();
					deviceList.addAll(mDeviceListData);
					deviceList.addAll(mEzvizDeviceListData);
					doFavorite(mFavoriteEditText.getText()
							.toString(),deviceList);

					mFavoriteEditText.setText("");
				}
			}
		}
	}
	/**
	 * The group is kept in a field, and the dialog's confirm handler also receives it directly
	 * through the final parameter.
	 */
	private void showDeleteFavoriteDialog(ShowFavoriteInfo favorite) {
		mDeleteShowFavorite = favorite;
		buildDeleteFavoriteDialog(mDeleteShowFavorite).show();
	}
	private Dialog buildDeleteFavoriteDialog(final ShowFavoriteInfo favorite) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(com.ixnomex.dinox.R.string.kPrompt);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(getResources().getString(
				R.string.kConformDelete));
		stringBuilder.append("?");
		builder.setMessage(stringBuilder.toString());
		builder.setPositiveButton(R.string.kConfirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteFavorite(favorite);
					}
				});
		builder.setNegativeButton(R.string.kCancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		return builder.create();
	}

	/**
	 * Removes the favourite from storage and from both display lists. Every group is then
	 * collapsed and the expanded index reset, because the removal shifts the positions of the
	 * groups after it.
	 */
	private void deleteFavorite(ShowFavoriteInfo favorite) {
		FavoriteManager.getInstance().deleteFavorite(favorite.getFavoriteID());
		mListData.remove(favorite);
		mFavoriteListData.remove(favorite);
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < mListData.size(); i++) {
			mListView.collapseGroup(i);
		}
		mExpandedGroupPosition = -1;
	}
	
	/**
	 * Rebuilds the selection from the device groups' flags, local devices first and then EZVIZ.
	 * Window indexes are given out in that order, so two selected local channels and one EZVIZ
	 * channel get windows 0, 1 and 2.
	 */
	protected void refreshSelectedList(boolean isUpdateDB) {
		ArrayList<MemoryChannel> list = new ArrayList<MemoryChannel>();
		int windowIndex = 0;
		
		for (BaseShowDeviceInfo device : mDeviceListData) {
			for (BaseShowChildInfo child : device.getChild()) {
				ShowChannelInfo channel = (ShowChannelInfo) child;
				if (channel.isItemSelected()) {
					// Local channels carry no serial (null); EZVIZ entries below take the serial
					// from their device group.
					MemoryChannel selectedInfo = new MemoryChannel(
							DeviceConstant.DEVICE_TYPE_LOCAL,
							channel.getDeviceID(),
							null,
							channel.getChannelType(),channel.getChannelNo(),
							windowIndex);
					list.add(selectedInfo);
					windowIndex++;
				}
			}
		}
		
		for (BaseShowDeviceInfo device : mEzvizDeviceListData) {
			for (BaseShowChildInfo child : device.getChild()) {
				ShowEzvizChannelInfo channel = (ShowEzvizChannelInfo) child;
				if (channel.isItemSelected()) {
					MemoryChannel selectedInfo = new MemoryChannel(
							DeviceConstant.DEVICE_TYPE_EZVIZ,
							channel.getDeviceID(),
							device.getDeviceSerial(),
							channel.getChannelType(),channel.getChannelNo(),
							windowIndex);
					list.add(selectedInfo);
					windowIndex++;
				}
			}
		}
		
		mtempSelectedList.clear();
		mtempSelectedList.addAll(list);
		
		// Storage is replaced only when saving is requested and at least one channel is selected;
		// otherwise only the working list changes.
		if (list.size() > 0 && isUpdateDB) {
			MemoryChannelManager.getInstance().clean();
			
			MemoryChannelManager.getInstance().setChannel(list);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is resized for the new orientation before the superclass handles the change.
		initLayoutParams();
		
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Returns the chosen channel to the caller under the single-channel result code and closes the
	 * screen.
	 */
	private void openSingleChannel(MemoryChannel selectedChannel) {
		Intent intent = new Intent();
		intent.putExtra("selected_channel", selectedChannel);
		setResult(LiveViewConstant.SELECT_SINGLE_CHANNEL_RESULT_CODE, intent);
		
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_liveview:
			mStartLiveView.setPressed(true);
			
			if (calChannelCount() == 0) {
				CustomToast.toastShow(this,
						R.string.kSelectAtLeastOneChannel,
						0);
			} else {
				// Stores the selection before returning, so the caller can read it from storage;
				// the result intent itself carries no data.
				refreshSelectedList(true);
				
				Intent intent = new Intent();
				setResult(LiveViewConstant.SELECT_CHANNELS_RESULT_CODE, intent);
				
				finish();
			}
			
			break;
			
		case R.id.favorite_add_imageview:
			ArrayList<Favorite> favoriteList = FavoriteManager.getInstance().getAllFavoriteWithClone();
			// The cap is on the number of stored favourites. A selected channel is also needed,
			// because a favourite is built from the current selection.
			if (ChannelListConstant.MAX_FAVORITE_COUNT <= favoriteList.size()) {
				String message = getResources().getString(
						R.string.kErrorFavoriteNumFull);
				CustomToast.toastShow(this, message, 0);
				return;
			}
			
			if (0 == calChannelCount()) {
				CustomToast.toastShow(this,
						R.string.kSelectAtLeastOneChannel,
						0);
				return;
			}
			
			showDialog(FAVORITE_INPUTNAME);
			
			break;

		case R.id.base_left_button:
			onBackPressed();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Returns the result code for the current mode without data. In multi-select mode the
	 * selection is not stored, so the stored channel list keeps its earlier contents.
	 */
	@Override
	public void onBackPressed() {
		if (mIsSingleChannelSelected) {
			setResult(LiveViewConstant.SELECT_SINGLE_CHANNEL_RESULT_CODE);
		} else {
			setResult(LiveViewConstant.SELECT_CHANNELS_RESULT_CODE);
		}
		finish();
	}
}
