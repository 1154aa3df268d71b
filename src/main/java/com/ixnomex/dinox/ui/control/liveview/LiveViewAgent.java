/*
 * Binds the live-view screen's portrait and landscape chrome to views looked up from the hosting
 * fragment's activity: title bars, toolbars, page indicators and split-mode buttons. It keeps the
 * two sets in step with the orientation flag from CustomApplication. The constructor fills the
 * toolbar item lists first, then looks up every view and builds both toolbars, so the later
 * methods expect every view field to be set. Most show, hide and update methods read isLandScape()
 * at call time and change only the matching set of views. The split-mode buttons write
 * mLiveViewMode, and onClick then pushes it into the WindowGroup, saves it through
 * ConfigurePreference, re-measures the windows and restarts live view on the fragment's
 * controller; the remaining calls are forwarded to LiveViewFragment.
 */
package com.ixnomex.dinox.ui.control.liveview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.ui.component.AlwaysMarqueeTextView;
import com.ixnomex.dinox.ui.component.PageIndicatorsView;
import com.ixnomex.dinox.ui.component.Toolbar;
import com.ixnomex.dinox.ui.component.Toolbar.ACTION_ENUM;
import com.ixnomex.dinox.ui.component.Toolbar.ItemData;
import com.ixnomex.dinox.ui.component.ToolbarContainer;
import com.ixnomex.dinox.ui.component.WindowGroup;

import java.util.ArrayList;

/**
 * One instance serves as click listener for the eight split-mode controls and as touch listener
 * for the three landscape overlays registered in initData.
 */
public class LiveViewAgent implements View.OnClickListener, View.OnTouchListener
{
    /**
     * Host fragment. Every view lookup and every context request goes through its activity, so it
     * must be attached before the constructor runs.
     */
    private LiveViewFragment mFragment = null;
    
    private FrameLayout mLiveViewGroupContainer  = null;
    private FrameLayout mTitleFrameLayout        = null;
    private FrameLayout mControlBar              = null;
    private FrameLayout mLandscapeTitleLayout    = null;
    private FrameLayout mLandscapeControlBar     = null;
    
    private RelativeLayout mTitleBar                 = null;
    private RelativeLayout mLandPageIndicateLayout   = null;
    private RelativeLayout mPTZPopFrame              = null;
    
    private PageIndicatorsView mPageIndicator        = null;
    private PageIndicatorsView mLandPageIndicator    = null;
    
    private LinearLayout mSplitePageControlBar   = null;
    private LinearLayout mPTZControlBar          = null;
    private LinearLayout mQualityControlBar      = null;
    
    private LinearLayout mLandPageSpliteFrame    = null;
    private LinearLayout mLandLiveviewPageOne    = null;
    private LinearLayout mLandLiveviewPageFour   = null;
    private LinearLayout mLandLiveviewPageNine   = null;
    private LinearLayout mLandLiveviewPageSixteen = null;
    
    private LinearLayout mLandQualityControlBar  = null;
    private LinearLayout mLandPTZControlBar      = null;
    
    private ToolbarContainer mToolbarContainer   = null;
    private ToolbarContainer mLandToolbarContainer = null;
    
    private ImageView mDeleteImageView           = null;
    private ImageView mLandscapeDeleteImageView  = null;
    
    private ImageView mLiveviewPageOneImg        = null;
    private ImageView mLiveviewPageFourImg       = null;
    private ImageView mLiveviewPageNineImg       = null;
    private ImageView mLiveviewPageSixteenImg    = null;
    private ImageView mMenuRightButton           = null;
    
    private ImageView mLandLiveviewPageOneImg    = null;
    private ImageView mLandLiveviewPageFourImg   = null;
    private ImageView mLandLiveviewPageNineImg   = null;
    private ImageView mLandLiveviewPageSixteenImg = null;
    
    private AlwaysMarqueeTextView mTitleTextView = null;
    private TextView mLandTitleTextView          = null;
    private TextView mPageIndicatorNum           = null;
    
    private WindowGroup mLiveViewGroup           = null;
    
    /**
     * Portrait toolbar items, filled once by loadToolBarData and read for the item count and slot
     * width. Both lists are public, but the toolbars are only built from them during construction,
     * so later changes are not picked up here.
     */
    public ArrayList<ItemData> mItemDataList      = new ArrayList<ItemData>();
    public ArrayList<ItemData> mLandItemDataList  = new ArrayList<ItemData>();
    
    /**
     * Current split mode, compared against the WindowGroup.WINDOW_MODE_* constants. It starts at 0
     * and is set by setLiveViewMode or by the split buttons, and it can differ from the
     * WindowGroup's own mode until onClick pushes it across.
     */
    private int mLiveViewMode = 0;
    
    public LiveViewAgent(LiveViewFragment fragment)
    {
        mFragment = fragment;
        initData();
    }
    
    private void initData()
    {
        // The item lists must be filled before the two toolbar methods below run, because both
        // divide a screen dimension by a count taken from these lists. An empty list would turn
        // that into an integer division by zero.
        loadToolBarData();
        initTitleBar();
        initLandTitleBar();
        initPortiaitToolBar();
        initLandscapeToolBar();
        initPortiaitControlBar();
        initLandControlBar();
        // Marks the split button that matches mLiveViewMode. If the mode matches none of the four
        // constants, no button changes state.
        updateSplitePageMode();
        // These listeners are registered last, after the init methods have assigned the views. See
        // onTouch for why their touches are consumed.
        mLandscapeTitleLayout.setOnTouchListener(this);
        mLandToolbarContainer.setOnTouchListener(this);
        mLandscapeControlBar.setOnTouchListener(this);
    }
    
    /**
     * Looks up the video container, the WindowGroup inside it and the portrait control bar. Here
     * the click listeners go directly on the four split images. The PTZ pop frame is searched
     * inside the video container, not inside the control bar.
     */
    private void initPortiaitControlBar() 
    {
        mLiveViewGroupContainer = (FrameLayout)findViewById(R.id.liveview_play_container);
        mLiveViewGroup = (WindowGroup)mLiveViewGroupContainer
                .findViewById(R.id.liveview_liveviewgroup);
        
        mControlBar = (FrameLayout)findViewById(R.id.liveview_controlbar);
        mPageIndicator = (PageIndicatorsView)mControlBar
                .findViewById(R.id.liveview_pageindicator);
        mPageIndicatorNum = (TextView)mControlBar
                .findViewById(R.id.liveview_pageindicator_num);
        
        mLiveviewPageOneImg = (ImageView)mControlBar
                .findViewById(R.id.liveview_page_one_img);
        mLiveviewPageOneImg.setOnClickListener(this);
        
        mLiveviewPageFourImg = (ImageView)mControlBar
                .findViewById(R.id.liveview_page_four_img);
        mLiveviewPageFourImg.setOnClickListener(this);
        
        mLiveviewPageNineImg = (ImageView)mControlBar
                .findViewById(R.id.liveview_page_nine_img);
        mLiveviewPageNineImg.setOnClickListener(this);
        
        mLiveviewPageSixteenImg = (ImageView)mControlBar
                .findViewById(R.id.liveview_page_sixteen_img);
        mLiveviewPageSixteenImg.setOnClickListener(this);
        
        mSplitePageControlBar = (LinearLayout)mControlBar
                .findViewById(R.id.liveview_splite_page_frame);
        
        mPTZControlBar = (LinearLayout)mControlBar.findViewById(R.id.liveview_ptz_frame);
        
        mPTZPopFrame = (RelativeLayout)mLiveViewGroupContainer.findViewById(R.id.ptz_pop_frame);
        
        mQualityControlBar = (LinearLayout)mControlBar
                .findViewById(R.id.liveview_quality_frame);
    }
    
    /**
     * Each lookup is scoped to the title frame's subtree, so the first view with a matching id
     * inside that frame is the one returned.
     */
    private void initTitleBar() 
    {
        mTitleFrameLayout = (FrameLayout)findViewById(R.id.liveview_title_framelayout);
        mTitleBar = (RelativeLayout)mTitleFrameLayout.findViewById(R.id.content_title_layout);
        mTitleTextView = (AlwaysMarqueeTextView)mTitleFrameLayout
                .findViewById(R.id.content_title);
        
        mMenuRightButton = (ImageView)mTitleFrameLayout.findViewById(R.id.content_right_button);
        mDeleteImageView = (ImageView)mTitleFrameLayout
                .findViewById(R.id.liveview_delete_imageview);
    }
    
    private void initLandTitleBar() 
    {
        mLandscapeTitleLayout = (FrameLayout)findViewById(R.id.landscape_title_layout);
        mLandscapeDeleteImageView = (ImageView)mLandscapeTitleLayout
                .findViewById(R.id.land_liveview_delete_imageview);
        mLandPageIndicateLayout = (RelativeLayout)mLandscapeTitleLayout
                .findViewById(R.id.landscape_pageindicator_frame);
        mLandTitleTextView = (TextView)mLandscapeTitleLayout
                .findViewById(R.id.land_title_textview);
        mLandPageIndicator = (PageIndicatorsView)mLandscapeTitleLayout
                .findViewById(R.id.landscape_liveview_pageindicator);
    }
    
    /**
     * In landscape the click listener sits on each LinearLayout wrapper rather than on its image,
     * so onClick matches the wrapper ids. The images are kept only so their selected state can be
     * set.
     */
    private void initLandControlBar()
    {
        mLandscapeControlBar = (FrameLayout)findViewById(R.id.landscape_control_bar);
        mLandPageSpliteFrame = (LinearLayout)mLandscapeControlBar
                .findViewById(R.id.landscape_page_splite_frame);
        
        mLandLiveviewPageOne = (LinearLayout)mLandscapeControlBar
                .findViewById(R.id.landscape_page_one);
        mLandLiveviewPageOneImg = (ImageView)mLandscapeControlBar
                .findViewById(R.id.landscape_page_one_img);
        mLandLiveviewPageOne.setOnClickListener(this);
        
        mLandLiveviewPageFour = (LinearLayout)mLandscapeControlBar
                .findViewById(R.id.landscape_page_four);
        mLandLiveviewPageFourImg = (ImageView)mLandscapeControlBar
                .findViewById(R.id.landscape_page_four_img);
        mLandLiveviewPageFour.setOnClickListener(this);
        
        mLandLiveviewPageNine = (LinearLayout)mLandscapeControlBar
                .findViewById(R.id.landscape_page_nine);
        mLandLiveviewPageNineImg = (ImageView)mLandscapeControlBar
                .findViewById(R.id.landscape_page_nine_img);
        mLandLiveviewPageNine.setOnClickListener(this);
        
        mLandLiveviewPageSixteen = (LinearLayout)mLandscapeControlBar
                .findViewById(R.id.landscape_page_sixteen);
        mLandLiveviewPageSixteenImg = (ImageView)mLandscapeControlBar
                .findViewById(R.id.landscape_page_sixteen_img);
        mLandLiveviewPageSixteen.setOnClickListener(this);
        
        mLandPTZControlBar = (LinearLayout)mLandscapeControlBar
                .findViewById(R.id.landscape_ptz_control_frame);
        
        mLandQualityControlBar = (LinearLayout)mLandscapeControlBar
                .findViewById(R.id.landscape_quality_control_frame);
    }
    
	private void initPortiaitToolBar() {
		mToolbarContainer = (ToolbarContainer) findViewById(R.id.toolbar_container);
		Drawable bgDrawable = getContext().getResources().getDrawable(
				R.drawable.toolbar_bg);
		mToolbarContainer.setBackgroundDrawable(bgDrawable);
		mToolbarContainer.findViews();

		// Caps the count at one sheet so that extra items do not shrink every slot. For example,
		// if the cap were 5 on a 1080-px-wide screen, each item would get 216 px.
		int itemCount = (mItemDataList.size() > Toolbar.MAX_ITEMCOUNT_ONE_SHEET) ? Toolbar.MAX_ITEMCOUNT_ONE_SHEET
				: mItemDataList.size();

		int itemWidth;
		// The portrait toolbar spans the device's short side. While the app reads as landscape
		// that side is heightPixels, so the slot width is always measured along the portrait
		// width.
		boolean isLandscape = CustomApplication.getInstance()
				.getScreenInitControl().isLandScape();
		if (isLandscape) {
			itemWidth = CustomApplication.getInstance().getResources()
					.getDisplayMetrics().heightPixels
					/ itemCount;
		} else {
			itemWidth = CustomApplication.getInstance().getResources()
					.getDisplayMetrics().widthPixels
					/ itemCount;
		}
		mToolbarContainer.getToolbar().createToolbar(mItemDataList,
				mItemDataList, itemWidth);
	}
    
	private void initLandscapeToolBar() {
		mLandToolbarContainer = (ToolbarContainer) findViewById(R.id.land_toolbar_container);
		Drawable bgDrawable = getContext().getResources().getDrawable(
				R.drawable.toolbar_landscape_bg);
		mLandToolbarContainer.setBackgroundDrawable(bgDrawable);
		mLandToolbarContainer.findViews();

		int itemWidth;
		boolean isLandscape = CustomApplication.getInstance()
				.getScreenInitControl().isLandScape();
		// Mirror of the portrait case: the landscape toolbar spans the long side, split into size
		// + 2 slots, so two slot widths remain beyond the items. With nine items on a 1920-px side
		// that gives 1920 / 11 = 174 px per item after integer division.
		if (isLandscape) {
			itemWidth = CustomApplication.getInstance().getResources()
					.getDisplayMetrics().widthPixels
					/ (mLandItemDataList.size() + 2);
		} else {
			itemWidth = CustomApplication.getInstance().getResources()
					.getDisplayMetrics().heightPixels
					/ (mLandItemDataList.size() + 2);
		}

		mLandToolbarContainer.getToolbar().createToolbar(mLandItemDataList,
				mLandItemDataList, itemWidth);
	}
	
	/**
	 * Moves the indicator to the newly shown page. In portrait it updates only whichever of the
	 * dots and the numeric label is visible, which matches the choice made in updatePageIndicator.
	 * The label shows the one-based page over WindowGroup.getScreenCount(), so index 2 with 5
	 * screens gives "3/5".
	 */
	public void updatePageChangedView(int index)
    {
        boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();
        if (isLandscape)
        {
            mLandPageIndicator.setSelectIndex(index);
        }
        else 
        {
            if (mPageIndicator.getVisibility() ==  View.VISIBLE)
            {
                mPageIndicator.setSelectIndex(index);
            }
            if (mPageIndicatorNum.getVisibility() == View.VISIBLE)
            {
                mPageIndicatorNum.setText((index+1)+"/"+mLiveViewGroup.getScreenCount());
            }
        }
    }
    
    /**
     * Chooses the portrait indicator style from the page count. More than four pages switch to the
     * numeric label, so 6 pages while on page 0 gives "1/6"; four or fewer use dots. Landscape
     * always uses its dot indicator and leaves the portrait widgets' visibility as it was.
     */
    public void updatePageIndicator(int structSize)
    {
        if (structSize > 4 
                && !CustomApplication.getInstance().getScreenInitControl().isLandScape())
        {
            mPageIndicator.setVisibility(View.GONE);
            mPageIndicatorNum.setVisibility(View.VISIBLE);
            
            mPageIndicatorNum.setText((mLiveViewGroup.getCurrentPage()+1)+"/"+structSize);
        }
        else if (CustomApplication.getInstance().getScreenInitControl().isLandScape())
        {
            updateLandPageView(structSize, mLiveViewGroup.getCurrentPage());
        }
        else 
        {
            mPageIndicatorNum.setVisibility(View.GONE);
            mPageIndicator.setVisibility(View.VISIBLE);
            updatePageView(structSize, mLiveViewGroup.getCurrentPage());
        }
    }
    
    /**
     * Multi-select is turned off before the count and index are set. requestLayout follows because
     * a changed item count may call for a new size.
     */
    private void updatePageView(int count, int page)
    {
        mPageIndicator.setMultiSelectable(false);
        mPageIndicator.setItemCount(count);
        mPageIndicator.setSelectIndex(page);
        mPageIndicator.requestLayout();
    }
    
    /**
     * Same steps applied to the landscape indicator.
     */
    private void updateLandPageView(int count, int page)
    {
        mLandPageIndicator.setMultiSelectable(false);
        mLandPageIndicator.setItemCount(count);
        mLandPageIndicator.setSelectIndex(page);
        mLandPageIndicator.requestLayout();
    }
	
	/**
	 * Both lists hold the same nine actions in the same order and differ only in their drawables,
	 * so a given position means the same action in either orientation. Items are appended, so
	 * running this a second time would duplicate every entry.
	 */
	private void loadToolBarData() {
		mItemDataList.add(new ItemData(ACTION_ENUM.CAPTURE_PIC,
						R.drawable.liveview_capturepic_selector));
        mItemDataList.add(new ItemData(ACTION_ENUM.RECORD,
            R.drawable.liveview_record_selector));
        mItemDataList.add(new ItemData(ACTION_ENUM.PTZ,
            R.drawable.liveview_ptz_selector));
        mItemDataList.add(new ItemData(ACTION_ENUM.QUALITY,
            R.drawable.liveview_quality_selector));
        mItemDataList.add(new ItemData(ACTION_ENUM.STOP_ALL,
            R.drawable.liveview_stop_selector));
        mItemDataList.add(new ItemData(ACTION_ENUM.SOUND,
            R.drawable.liveview_sound_selector));
        mItemDataList.add(new ItemData(ACTION_ENUM.VOICE_TALK,
            R.drawable.liveview_voicetalk_selector));
        mItemDataList.add(new ItemData(ACTION_ENUM.ALARM,
            R.drawable.liveview_alarm_selector));
        mItemDataList.add(new ItemData(ACTION_ENUM.ENLARGE,
            R.drawable.liveview_enlarge_selector));
        
        mLandItemDataList.add(new ItemData(ACTION_ENUM.CAPTURE_PIC,
                R.drawable.landscape_capturepic_selector));
        mLandItemDataList.add(new ItemData(ACTION_ENUM.RECORD,
            R.drawable.landscape_record_selector));
        mLandItemDataList.add(new ItemData(ACTION_ENUM.PTZ,
            R.drawable.landscape_ptz_selector));
        mLandItemDataList.add(new ItemData(ACTION_ENUM.QUALITY,
            R.drawable.landscape_quality_selector));
        mLandItemDataList.add(new ItemData(ACTION_ENUM.STOP_ALL,
            R.drawable.landscape_stop_selector));
        mLandItemDataList.add(new ItemData(ACTION_ENUM.SOUND,
            R.drawable.landscape_sound_selector));
        mLandItemDataList.add(new ItemData(ACTION_ENUM.VOICE_TALK,
            R.drawable.landscape_voicetalk_selector));
        mLandItemDataList.add(new ItemData(ACTION_ENUM.ALARM,
            R.drawable.landscape_alarm_selector));
        mLandItemDataList.add(new ItemData(ACTION_ENUM.ENLARGE,
            R.drawable.landscape_enlarge_selector));
	}
    
	/**
	 * Each split helper puts one of the four portrait buttons in the selected state and clears the
	 * other three, so only one mode ever shows as active.
	 */
	private void spliteOneSelected() {
		mLiveviewPageOneImg.setSelected(true);
		mLiveviewPageFourImg.setSelected(false);
		mLiveviewPageNineImg.setSelected(false);
		mLiveviewPageSixteenImg.setSelected(false);
	}

	private void spliteFourSelected() {
		mLiveviewPageFourImg.setSelected(true);
		mLiveviewPageOneImg.setSelected(false);
		mLiveviewPageNineImg.setSelected(false);
		mLiveviewPageSixteenImg.setSelected(false);
	}

	private void spliteNineSelected() {
		mLiveviewPageNineImg.setSelected(true);
		mLiveviewPageOneImg.setSelected(false);
		mLiveviewPageFourImg.setSelected(false);
		mLiveviewPageSixteenImg.setSelected(false);
	}

	private void spliteSixteenSelected() {
		mLiveviewPageSixteenImg.setSelected(true);
		mLiveviewPageNineImg.setSelected(false);
		mLiveviewPageOneImg.setSelected(false);
		mLiveviewPageFourImg.setSelected(false);
	}
	
	/**
	 * Landscape counterparts. They set state on the images, even though clicks arrive on the
	 * wrapper layouts.
	 */
	private void landSpliteOneSelected() {
		mLandLiveviewPageOneImg.setSelected(true);
		mLandLiveviewPageFourImg.setSelected(false);
		mLandLiveviewPageNineImg.setSelected(false);
		mLandLiveviewPageSixteenImg.setSelected(false);
	}

	private void landSpliteFourSelected() {
		mLandLiveviewPageFourImg.setSelected(true);
		mLandLiveviewPageOneImg.setSelected(false);
		mLandLiveviewPageNineImg.setSelected(false);
		mLandLiveviewPageSixteenImg.setSelected(false);
	}

	private void landSpliteNineSelected() {
		mLandLiveviewPageNineImg.setSelected(true);
		mLandLiveviewPageOneImg.setSelected(false);
		mLandLiveviewPageFourImg.setSelected(false);
		mLandLiveviewPageSixteenImg.setSelected(false);
	}

	private void landSpliteSixteenSelected() {
		mLandLiveviewPageSixteenImg.setSelected(true);
		mLandLiveviewPageNineImg.setSelected(false);
		mLandLiveviewPageOneImg.setSelected(false);
		mLandLiveviewPageFourImg.setSelected(false);
	}
    
    /**
     * Uses INVISIBLE rather than GONE, so the three landscape views keep their layout space while
     * hidden.
     */
    public void hideLandscapeControlFrame()
    {
        mLandToolbarContainer.setVisibility(View.INVISIBLE);
        mLandscapeControlBar.setVisibility(View.INVISIBLE);
        mLandPageIndicateLayout.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Reverse of hideLandscapeControlFrame. It also reapplies the landscape dot drawable to the
     * indicator.
     */
    public void showLandscapeControlFrame()
    {
        mLandToolbarContainer.setVisibility(View.VISIBLE);
        mLandscapeControlBar.setVisibility(View.VISIBLE);
        mLandPageIndicateLayout.setVisibility(View.VISIBLE);
        mLandPageIndicator.setItemDrawable(R.drawable.landscape_pageindicators_selector);
    }
	
	/**
	 * The portrait branch hides the landscape control bar with INVISIBLE but its page-indicator
	 * frame with GONE, so only the frame gives up its space.
	 */
	public void showLandscapeToolBar() {
		boolean isLandscape = CustomApplication.getInstance()
				.getScreenInitControl().isLandScape();
		if (isLandscape) {
			mLandscapeControlBar.setVisibility(View.VISIBLE);
			mLandPageIndicateLayout.setVisibility(View.VISIBLE);
			mLandPageIndicator.setItemDrawable(R.drawable.landscape_pageindicators_selector);
			
			mControlBar.setVisibility(View.GONE);
		} else {
			mControlBar.setVisibility(View.VISIBLE);
			mPageIndicator.setItemDrawable(R.drawable.pageindicators_selector);
			mLandscapeControlBar.setVisibility(View.INVISIBLE);
			mLandPageIndicateLayout.setVisibility(View.GONE);
		}
	}
    
    /**
     * In landscape the portrait title bar is hidden either way, and only the landscape delete icon
     * is toggled. In portrait the title bar and the delete icon are swapped so that exactly one of
     * them is visible, and the landscape page-indicator frame is hidden in both cases.
     */
    public void showDeleteLayout(boolean show)
    {
        boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();
        if (isLandscape)
        {
            mTitleBar.setVisibility(View.GONE);
            if (show)
            {
                mLandscapeDeleteImageView.setVisibility(View.VISIBLE);
            }
            else 
            {
                mLandscapeDeleteImageView.setVisibility(View.GONE);
            }
        }
        else 
        {
            mLandPageIndicateLayout.setVisibility(View.GONE);
            if (show)
            {
                mTitleBar.setVisibility(View.GONE);
                mDeleteImageView.setVisibility(View.VISIBLE);
            }
            else 
            {
                mTitleBar.setVisibility(View.VISIBLE);
                mDeleteImageView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shows the portrait set, hides the landscape set and then resets the delete icon. The closing
     * showDeleteLayout call picks its branch from isLandScape, so the title bar comes back only if
     * the orientation flag already reads portrait.
     */
    public void reLoadPortiaitLayout()
    {
        int bgColor = getContext().getResources().getColor(R.color.bg_common_color);
        mLiveViewGroupContainer.setBackgroundColor(bgColor);
        
        mLandscapeTitleLayout.setVisibility(View.GONE);
        mLandToolbarContainer.setVisibility(View.GONE);
        mLandscapeControlBar.setVisibility(View.GONE);
        
        mTitleFrameLayout.setVisibility(View.VISIBLE);
        mToolbarContainer.setVisibility(View.VISIBLE);
        mControlBar.setVisibility(View.VISIBLE);
        showDeleteLayout(false);
    }
    
    /**
     * Landscape counterpart, with a black background behind the video windows. Its
     * showDeleteLayout(false) call hides the landscape delete icon and keeps the portrait title
     * bar gone.
     */
    public void reLoadLandscapeLayout()
    {
        mLiveViewGroupContainer.setBackgroundColor(Color.BLACK);
        
        mTitleFrameLayout.setVisibility(View.GONE);
        mToolbarContainer.setVisibility(View.GONE);
        mControlBar.setVisibility(View.GONE);
        
        mLandscapeTitleLayout.setVisibility(View.VISIBLE);
        mLandToolbarContainer.setVisibility(View.VISIBLE);
        mLandscapeControlBar.setVisibility(View.VISIBLE);
        showDeleteLayout(false);
    }
    
    /**
     * Re-marks the split buttons for the current orientation only; the other orientation's buttons
     * keep whatever state they had. After an orientation change this has to run again to bring the
     * newly shown set up to date.
     */
    public void updateSplitePageMode()
    {
        boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();
        if (isLandscape)
        {
            switch(mLiveViewMode)
            {
                case WindowGroup.WINDOW_MODE_ONE:
                    {
                        landSpliteOneSelected();
                    }
                    break;
                case WindowGroup.WINDOW_MODE_TWO:
                    {
                        landSpliteFourSelected();
                    }
                    break;
                case WindowGroup.WINDOW_MODE_THREE:
                    {
                        landSpliteNineSelected();
                    }
                    break;
                case WindowGroup.WINDOW_MODE_FOUR:
                    {
                        landSpliteSixteenSelected();
                    }
                    break;
            }
        }
        else 
        {
            switch(mLiveViewMode)
            {
                case WindowGroup.WINDOW_MODE_ONE:
                    {
                        spliteOneSelected();
                    }
                    break;
                case WindowGroup.WINDOW_MODE_TWO:
                    {
                        spliteFourSelected();
                    }
                    break;
                case WindowGroup.WINDOW_MODE_THREE:
                    {
                        spliteNineSelected();
                    }
                    break;
                case WindowGroup.WINDOW_MODE_FOUR:
                    {
                        spliteSixteenSelected();
                    }
                    break;
            }
        }
    }
    
    /**
     * Searches the whole activity hierarchy rather than just the fragment's own view. It depends
     * on getActivity() being non-null.
     */
    public View findViewById(int id)
    {
        return mFragment.getActivity().findViewById(id);
    }
   
    /**
     * The activity serves as the Context, and getActivity() returns null while the fragment is
     * detached.
     */
    public Context getContext()
    {
        return mFragment.getActivity();
    }
    
    public LiveViewFragment getFragmentContext()
    {
        return mFragment;
    }
    
    /**
     * The wait-for-resume flag lives in the fragment; this method and isWaittingResumeStatus only
     * forward to it.
     */
    public void setWaittingResumeStatus(boolean enable)
    {
        mFragment.setWaittingResumeStatus(enable);
    }
    
    public boolean isWaittingResumeStatus()
    {
        return mFragment.isWaittingResumeStatus();
    }
    
    public int getLiveViewMode()
    {
        return mLiveViewMode;
    }
    
    /**
     * Only stores the value. The buttons follow on the next updateSplitePageMode call, and the
     * WindowGroup follows on the next onClick.
     */
    public void setLiveViewMode(int model)
    {
        mLiveViewMode = model;
    }
    
    public WindowGroup getLiveViewGroup()
    {
        return mLiveViewGroup;
    }
    
    public LinearLayout getLandPageSpliteFrame()
    {
        return mLandPageSpliteFrame;
    }
    
    public LinearLayout getLandQualityControlBar()
    {
        return mLandQualityControlBar;
    }
    
    public LinearLayout getLandPTZControlBar()
    {
        return mLandPTZControlBar;
    }

    public LinearLayout getPTZControlBar()
    {
        return mPTZControlBar;
    }
    
    public RelativeLayout getPTZPopFrame()
    {
        return mPTZPopFrame;
    }
    
    public LinearLayout getQualityControlBar()
    {
        return mQualityControlBar;
    }
    
    public ImageView getLandDeleteImageView()
    {
        return mLandscapeDeleteImageView;
    }
    
    public ImageView getDeleteImageView()
    {
        return  mDeleteImageView;
    }
    
    /**
     * Both toolbar getters go through the containers found during construction.
     */
    public Toolbar getToolBar()
    {
        return mToolbarContainer.getToolbar();
    }
    
    public Toolbar getLandToolBar()
    {
        return mLandToolbarContainer.getToolbar();
    }
    
    public ImageView getMenuRightButton()
    {
        return mMenuRightButton;
    }
    
    public void keepScreenOn()
    {
        mFragment.keepScreenOn();
    }
    
    public void cancleKeepScreenOn()
    {
        mFragment.cancleKeepScreenOn();
    }
    
    public void cancelLockScreen()
    {
        mFragment.cancelLockScreen();
    }
    
    /**
     * Switches only the split bar of the current orientation between VISIBLE and GONE; the other
     * orientation's bar is left untouched.
     */
    public void showOrHideSplitePageBar(boolean flag)
    {
        boolean isLandscape = CustomApplication.getInstance().getScreenInitControl().isLandScape();
        if (flag)
        {
            if (isLandscape)
            {
                mLandPageSpliteFrame.setVisibility(View.VISIBLE);
            }
            else 
            {
                mSplitePageControlBar.setVisibility(View.VISIBLE);
            }
        }
        else 
        {
            if (isLandscape)
            {
                mLandPageSpliteFrame.setVisibility(View.GONE);
            }
            else 
            {
                mSplitePageControlBar.setVisibility(View.GONE);
            }
        }
    }
	
	@Override
	public void onClick(View v) {
		// A click with an unmatched id leaves mLiveViewMode unchanged. The comparison below still
		// runs, though, and applies that mode if the WindowGroup holds a different one.
		switch (v.getId()) {
		case R.id.liveview_page_one_img: {
			mLiveViewMode = WindowGroup.WINDOW_MODE_ONE;
			spliteOneSelected();
		}
			break;
		case R.id.liveview_page_four_img: {
			mLiveViewMode = WindowGroup.WINDOW_MODE_TWO;
			spliteFourSelected();
		}
			break;
		case R.id.liveview_page_nine_img: {
			mLiveViewMode = WindowGroup.WINDOW_MODE_THREE;
			spliteNineSelected();
		}
			break;
		case R.id.liveview_page_sixteen_img: {
			mLiveViewMode = WindowGroup.WINDOW_MODE_FOUR;
			spliteSixteenSelected();
		}
			break;
		case R.id.landscape_page_one: {
			mLiveViewMode = WindowGroup.WINDOW_MODE_ONE;
			landSpliteOneSelected();
		}
			break;
		case R.id.landscape_page_four: {
			mLiveViewMode = WindowGroup.WINDOW_MODE_TWO;
			landSpliteFourSelected();
		}
			break;
		case R.id.landscape_page_nine: {
			mLiveViewMode = WindowGroup.WINDOW_MODE_THREE;
			landSpliteNineSelected();
		}
			break;
		case R.id.landscape_page_sixteen: {
			mLiveViewMode = WindowGroup.WINDOW_MODE_FOUR;
			landSpliteSixteenSelected();
		}
			break;
		}

		// Nothing more happens when the chosen mode equals the group's current mode, so tapping
		// the active mode neither re-measures nor restarts playback.
		if (mLiveViewMode != mLiveViewGroup.getWindowMode()) {
			// The old mode is recorded before setWindowMode overwrites it.
			mLiveViewGroup.setLastWindowMode(mLiveViewGroup.getWindowMode());
			mLiveViewGroup.setWindowMode(mLiveViewMode);
			// Saved through ConfigurePreference as the last window mode.
			ConfigurePreference.getInstance().saveLastWindow(mLiveViewMode);
			// Re-measuring returns a size that updatePageIndicator then uses as the page count.
			int size = mFragment.getLiveViewControl()
					.reMeasureLiveWindows(isWaittingResumeStatus());
			updatePageIndicator(size);
			// Live view is restarted only when the fragment is not waiting for a resume.
			boolean isWaittingResume = isWaittingResumeStatus();
			if (!isWaittingResume) {
				// Turns the current window index into the value passed to startLiveView. With mode
				// value 2 and window 5 current, 5 / (2 * 2) = 1, so startLiveView receives 1.
				int currentIndex = mFragment.getLiveViewControl()
						.getCurrentIndex();
				// mode n shows n*n windows per screen
				currentIndex = currentIndex
						/ (mLiveViewMode * mLiveViewMode);
				mFragment.getLiveViewControl().startLiveView(currentIndex);
			}
		}
	}
	
	/**
	 * Returns true for the three landscape overlays, so their touches count as handled and go no
	 * further; any other view gets false. Presses on empty parts of those bars are therefore
	 * absorbed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
	    return v == mLandscapeTitleLayout 
	            || v == mLandToolbarContainer
	            || v == mLandscapeControlBar;
	}
	
    /**
     * Window selection is handled by the fragment; this method only forwards it.
     */
    public void windowSelectedAction(boolean defaultMode, WindowStruct window)
    {
        mFragment.windowSelectedAction(defaultMode, window);
    }
    
    public void showMenuLayout()
    {
        mFragment.showMenuLayout();
    }
    
    public void hideLandscapeBar()
    {
        mFragment.hideLandscapebar();
    }
    
    /**
     * Reaches through the fragment to its main activity's left menu layout.
     */
    public FrameLayout getLeftMenuLayout()
    {
        return mFragment.getMainActivity().getLeftMenuLayout();
    }
    
    public TextView getMenuTitleTextView()
    {
        return mTitleTextView;
    }
    
    public TextView getLandTitleTextView()
    {
        return mLandTitleTextView;
    }
    
    /**
     * The enable state is computed by the fragment, not by this class.
     */
    public void updateToolBarEnableState()
    {
        mFragment.updateEnableState();
    }
    
    public Handler getHandler()
    {
        return mFragment.getHandler();
    }

    /**
     * Forwards record shutdown for the given window to the fragment.
     */
    public void closeRecordControl(WindowStruct window)
    {
        mFragment.closeRecordControl(window);

    }
    
}
