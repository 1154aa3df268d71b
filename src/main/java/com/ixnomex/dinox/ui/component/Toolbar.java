/*
 * Builds a horizontally scrolling strip of image buttons, one per ItemData, inside a single
 * horizontal LinearLayout child, and forwards every button click to the registered
 * OnItemClickListener objects. createToolbar must run first, because it stores the item lists that
 * refreshToolbar and the selected and enabled setters read. refreshToolbar then rebuilds all
 * buttons with a width derived from the screen. Selection and enabled state are written both to
 * the live button and to its ItemData, and to the parallel sync list, so the state survives a
 * rebuild. After layout, after scrolling or on becoming visible, the scroll offset and scroll
 * range are pushed to a ScrollCallBack.
 */
package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixnomex.dinox.app.CustomApplication;

import java.util.ArrayList;

public class Toolbar extends HorizontalScrollView {
	/**
	 * In portrait, refreshToolbar divides the screen width among at most this many items, so any
	 * extra items scroll off-screen.
	 */
	public static int MAX_ITEMCOUNT_ONE_SHEET = 5;

	public interface OnItemClickListener {
		void onItemClick(ActionImageButton actionImageButton);
	}

	public enum ACTION_ENUM {
		CAPTURE_PIC, RECORD, PTZ, QUALITY, STOP_ALL, VOICE_TALK, 
		ALARM, PLAY_PAUSE, PLAY_SPEED, 
		SOUND, ENLARGE, DELETE_IMAGE,SHARE_IMAGE
	};

	/**
	 * Holds the state each button is built from; because the toolbar rebuilds its buttons from
	 * these objects, the selected and enabled flags here are what a rebuilt button shows.
	 */
	public static class ItemData {
		ACTION_ENUM mActionID;
		private int mResID;
		private boolean mIsSelected = false;
		private boolean mIsEnableed = true;

		public ItemData(ACTION_ENUM action, int resID) {
			super();
			this.mActionID = action;
			this.mResID = resID;
		}

		public ACTION_ENUM getActionID() {
			return mActionID;
		}

		public int getResID() {
			return mResID;
		}

		public void setResID(int mResID) {
			this.mResID = mResID;
		}

		public boolean isSelected() {
			return mIsSelected;
		}

		public void setSelected(boolean mIsSelected) {
			this.mIsSelected = mIsSelected;
		}

		public boolean isEnableed() {
			return mIsEnableed;
		}

		public void setEnableed(boolean enableed) {
			mIsEnableed = enableed;
		}
	}

	/**
	 * Image button that carries the ItemData it was built from, so the shared click listener and
	 * the lookup methods can read its action.
	 */
	public static class ActionImageButton extends ImageButton {
		private ItemData mItemData;

		public void setItemData(ItemData actionItem) {
			mItemData = actionItem;
		}

		public ItemData getItemData() {
			return mItemData;
		}

		public int getItemID() {
			return mItemID;
		}

		public void setItemID(int itemID) {
			mItemID = itemID;
		}

		private int mItemID;

		public ActionImageButton(Context context) {
			super(context);
		}

		public ActionImageButton(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ActionImageButton(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}
	}

	/**
	 * Vertical, horizontally centred wrapper holding one ActionImageButton; the lookup methods
	 * cast every content child to this type.
	 */
	public class ItemLayout extends LinearLayout {
		private ActionImageButton button;

		public ItemLayout(Context context) {
			super(context);
			initLayout();
		}

		public ItemLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			initLayout();
		}

		private void initLayout() {
			super.setGravity(Gravity.CENTER_HORIZONTAL);
			super.setPadding(0, 0, 0, 0);
			super.setOrientation(VERTICAL);
		}

		/**
		 * Creates the button with the item's drawable as its background and copies the selected
		 * and enabled flags; getActionImageButton returns null until this runs.
		 */
		public void initContent(ItemData itemData) {
			button = new ActionImageButton(getContext());
			button.setBackgroundResource(itemData.getResID());
			button.setItemData(itemData);
			button.setSelected(itemData.isSelected());
			button.setEnabled(itemData.isEnableed());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			super.addView(button, lp);
		}

		public ActionImageButton getActionImageButton() {
			return this.button;
		}
	}

	public interface ScrollCallBack {
		void onScroll(int origin, int top, int max);
	}

	public Toolbar(Context context) {
		super(context);
		init(context);
	}

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Toolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Replaces all buttons with one per entry of itemList at the given fixed width. syncItemList
	 * is read only by the setters, which index it at the same positions as itemList, so it needs
	 * at least as many entries in the same order.
	 */
	public void createToolbar(ArrayList<ItemData> itemList,
			ArrayList<ItemData> syncItemList, int ItemWidth) {
		mContentLinearLayout.removeAllViews();
		mItemWidth = ItemWidth;
		mItemDataList = itemList;
		mSyncItemDataList = syncItemList;
		for (ItemData itemData : itemList) {
			ItemLayout item = new ItemLayout(getContext());
			item.initContent(itemData);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mItemWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			mContentLinearLayout.addView(item, lp);
			item.getActionImageButton()
					.setOnClickListener(mToolbarItemClickListener);
		}
	}

	/**
	 * Needs createToolbar first. In landscape the width is split into size+2 slots, so 4 items on
	 * a 1920 px screen get 320 px each and fill 1280 px. In portrait it uses at most
	 * MAX_ITEMCOUNT_ONE_SHEET slots, so 7 items on 1080 px get 216 px each and the 1512 px row
	 * scrolls. Integer division drops any remainder.
	 */
	public void refreshToolbar() {
		int itemCount;
		if (CustomApplication.getInstance().getScreenInitControl()
				.isLandScape())
			itemCount = mItemDataList.size() + 2;
		else
			itemCount = mItemDataList.size() > Toolbar.MAX_ITEMCOUNT_ONE_SHEET ? Toolbar.MAX_ITEMCOUNT_ONE_SHEET
					: mItemDataList.size();
		mItemWidth = getResources().getDisplayMetrics().widthPixels
				/ itemCount;
		// New views replace the old ones, so any button reference obtained before this call no
		// longer belongs to the toolbar.
		mContentLinearLayout.removeAllViews();
		for (ItemData itemData : mItemDataList) {
			ItemLayout item = new ItemLayout(getContext());
			item.initContent(itemData);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mItemWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			mContentLinearLayout.addView(item, lp);
			item.getActionImageButton()
					.setOnClickListener(mToolbarItemClickListener);
		}
	}

	private final ArrayList<OnItemClickListener> mItemListenerList = new ArrayList<OnItemClickListener>();
	private ArrayList<ItemData> mItemDataList;

	private ArrayList<ItemData> mSyncItemDataList;
	private LinearLayout mContentLinearLayout;

	private int mItemWidth;

	private ScrollCallBack mScrollCallBack;

	/**
	 * With no break, the last child with a matching action is used; when no button matches, only
	 * the item data is updated.
	 */
	public void setActionImageButtonSelected(ACTION_ENUM actionID, boolean isSelected) {
		ActionImageButton ibtn = null;
		for (int i = 0; i < mContentLinearLayout.getChildCount(); i++) {
			ItemLayout item = (ItemLayout) mContentLinearLayout.getChildAt(i);
			if (item.getActionImageButton().getItemData().getActionID() == actionID)
				ibtn = item.getActionImageButton();
		}
		if (ibtn != null)
			ibtn.setSelected(isSelected);
		// keep the item data and its synced copy in step with the button
		for (int i = 0; i < mItemDataList.size(); i++) {
			ItemData da = mItemDataList.get(i);
			ItemData sy = mSyncItemDataList.get(i);
			if (da.getActionID() == actionID) {
				da.setSelected(isSelected);
				sy.setSelected(isSelected);
			}
		}
	}

	/**
	 * Reads the live button rather than ItemData, and returns false when no button carries this
	 * action.
	 */
	public boolean getActionImageButtonSelected(ACTION_ENUM actionID) {
		ActionImageButton ibtn = null;
		for (int i = 0; i < mContentLinearLayout.getChildCount(); i++) {
			ItemLayout item = (ItemLayout) mContentLinearLayout.getChildAt(i);
			if (item.getActionImageButton().getItemData().getActionID() == actionID)
				ibtn = item.getActionImageButton();
		}
		if (ibtn != null)
			return ibtn.isSelected();
		return false;
	}

	/**
	 * Returns the last matching button, or null when the action is not on the toolbar.
	 */
	public ActionImageButton getActionImageButton(ACTION_ENUM actionID) {
		ActionImageButton ibtn = null;
		for (int i = 0; i < mContentLinearLayout.getChildCount(); i++) {
			ItemLayout item = (ItemLayout) mContentLinearLayout.getChildAt(i);
			if (item.getActionImageButton().getItemData().getActionID() == actionID)
				ibtn = item.getActionImageButton();
		}
		if (ibtn != null)
			return ibtn;
		return null;
	}

	/**
	 * Same pattern as setActionImageButtonSelected, updating the enabled flag on the button, on
	 * its ItemData and on the sync entry at the same index.
	 */
	public void setActionImageButtonEnable(ACTION_ENUM actionID,
			boolean isEnableed) {
		ActionImageButton ibtn = null;
		for (int i = 0; i < mContentLinearLayout.getChildCount(); i++) {
			ItemLayout item = (ItemLayout) mContentLinearLayout.getChildAt(i);
			if (item.getActionImageButton().getItemData().getActionID() == actionID)
				ibtn = item.getActionImageButton();
		}
		if (ibtn != null)
			ibtn.setEnabled(isEnableed);
		for (int i = 0; i < mItemDataList.size(); i++) {
			ItemData da = mItemDataList.get(i);
			ItemData sy = mSyncItemDataList.get(i);
			if (da.getActionID() == actionID) {
				da.setEnableed(isEnableed);
				sy.setEnableed(isEnableed);
			}
		}
	}

	/**
	 * HorizontalScrollView takes a single direct child, so all buttons go into this one horizontal
	 * LinearLayout, whose wrap-content width sets the scroll range.
	 */
	private void init(Context context) {
		super.removeAllViews();
		mContentLinearLayout = new LinearLayout(getContext());
		mContentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		mContentLinearLayout.setGravity(Gravity.CENTER);
		super.addView(mContentLinearLayout,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The offset is reported as is; max is the content width minus the visible
		// width, which is zero or negative when everything fits. This dereferences
		// mScrollCallBack, so setOnScrollCallBack must run before the first layout or scroll.
		mScrollCallBack.onScroll(getScrollX(), 0,
				mContentLinearLayout.getMeasuredWidth() - getMeasuredWidth());
	}

	/**
	 * Reports the range after each layout so the callback sees the width of newly built or resized
	 * content.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mScrollCallBack.onScroll(getScrollX(), 0,
				mContentLinearLayout.getMeasuredWidth() - getMeasuredWidth());
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only becoming visible triggers a report; hiding does not.
		if (visibility == View.VISIBLE) {
			mScrollCallBack.onScroll(getScrollX(), 0,
					mContentLinearLayout.getMeasuredWidth()
							- getMeasuredWidth());
		}
	}

	public void setOnScrollCallBack(ScrollCallBack back) {
		mScrollCallBack = back;
	}

	public LinearLayout getContentLinearLayout() {
		return mContentLinearLayout;
	}

	/**
	 * Listeners are kept in registration order; adding the same one twice makes it fire twice per
	 * click.
	 */
	public void addListener(OnItemClickListener listener) {
		mItemListenerList.add(listener);
	}

	public void removeListener(OnItemClickListener listener) {
		mItemListenerList.remove(listener);
	}

	/**
	 * Shared by every button. The switch lists all thirteen actions, so any click on a toolbar
	 * button reaches each listener in the order added.
	 */
	private OnClickListener mToolbarItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ActionImageButton item = (ActionImageButton) v;
			switch (item.getItemData().getActionID()) {
			case CAPTURE_PIC:
			case RECORD:
			case PTZ:
			case QUALITY:
			case STOP_ALL:
			case VOICE_TALK:
			case ALARM:
			case PLAY_PAUSE:
			case PLAY_SPEED:
			case SOUND:
			case ENLARGE:
			case DELETE_IMAGE:
			case SHARE_IMAGE:
				for (OnItemClickListener listener : mItemListenerList) {
					listener.onItemClick(item);
				}
				break;

			}
		}
	};
}
