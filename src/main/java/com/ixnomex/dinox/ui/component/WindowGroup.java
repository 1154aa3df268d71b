/*
 * Lays out PlayItemContainer children as a grid of mWindowMode by mWindowMode windows per page,
 * with pages placed side by side one screen width apart, and turns touches into page swipes,
 * window drags, single clicks and double clicks. onTouchEvent picks the touched container on
 * ACTION_DOWN, then feeds every event to upDownMoveWindow, switchScreen and clickAction, which
 * share mClickMode so that a drag (LONG) blocks paging and a horizontal swipe (LANDSCAPE) blocks
 * dragging. Page changes animate through mScroller, which computeScroll steps on each draw. The
 * window size and mode setters must be called before layout, since every position is derived from
 * them.
 */
package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.constant.LiveViewConstant;

import java.util.ArrayList;
import java.util.Iterator;

public class WindowGroup extends FrameLayout {

	public static final String TAG = "WindowGroup";

	public static final int WINDOW_MODE_ONE = 1;
	public static final int WINDOW_MODE_TWO = 2;
	public static final int WINDOW_MODE_THREE = 3;
	public static final int WINDOW_MODE_FOUR = 4;

	/**
	 * Duration in milliseconds of the animated scroll that snapToScreen starts.
	 */
	private static final int SCROLL_SCREEN_TIME = 200;

	/**
	 * Minimum horizontal travel in pixels, from down point to last applied scroll point, for
	 * snapToDestination to change page instead of snapping back.
	 */
	private static final int SWITCH_PAGE_SLOP = 60;

	/**
	 * Pixel threshold for movement: horizontal paging needs at least this much, the vertical and
	 * drag test needs more than this, and an up within it on both axes counts as a click.
	 */
	private static final int TOUCH_SLOP = 20;
	
	/**
	 * Milliseconds since ACTION_DOWN after which a still finger enters LONG mode, checked only
	 * when an ACTION_MOVE arrives.
	 */
	private static final long LONG_PRESSED_TIME = 300;
	
	/**
	 * True when no tap is pending; false after a first tap has posted ProcessSingleClick, so a
	 * second tap within DOUBLE_CLICK_TIME becomes a double click.
	 */
	private static final int DOUBLE_CLICK_TIME = 300;
	private boolean mWaitDouble = true;
	
	private float mLastClickRawX, mLastClickRawY;
	
	/**
	 * Raw point of the previous drag step, so each move applies only the delta since the last one.
	 */
	private float mLastUpDownRawX, mLastUpDownRawY;
	
	/**
	 * mLastLeftRightX is the x of the last applied horizontal scroll step; mSwitchDownX is the x
	 * at ACTION_DOWN, compared with it to choose the page.
	 */
	private float mLastLeftRightX, mSwitchDownX;

	private Scroller mScroller;
	
	/**
	 * mLastContainer keeps the container from the previous down, so both clicks of a double click
	 * must land on the same window.
	 */
	private PlayItemContainer mCurrentContainer, mLastContainer;

	private OnViewGroupTouchEventListener mOnWindowLongClickListener;

	private OnPageChangeListener mOnPageChangeListener;
	
	private OnSingleClickListener mCurrentSelectedListener;

	/**
	 * Size of one window in pixels; neighbouring windows overlap by one pixel.
	 */
	private int mLiveWindowWidth, mLiveWindowHeight;
	
	/**
	 * Gesture state shared by the touch helpers, reset to NOMAL on up or cancel.
	 */
	private TouchMode mClickMode = TouchMode.NOMAL;
	
	private boolean isAllowScorll = true;

	/**
	 * Rebuilt on every onLayout from the visible children; used for hit testing, selection and
	 * swap targets.
	 */
	private final ArrayList<PlayItemContainer> mItemViewList = new ArrayList<PlayItemContainer>();

	private int mWindowMode = WINDOW_MODE_TWO;
	/**
	 * Mode in use before switching to one window, which doubleClick uses to map a window index
	 * back to a page.
	 */
	private int mLastWindowMode  = WINDOW_MODE_TWO;

	private int mCurrentPage;

	/**
	 * Number of pages; snapToScreen clamps to it and paging stops at its last page.
	 */
	private int mScreenCount = 1;

	private boolean mIsTouchEnable = true;

	/**
	 * Latched true once a gesture moves past the slop and kept until the next down, so clickAction
	 * ignores the up that ends a swipe or drag.
	 */
	private boolean mIsLandscapeCanMove = false;
	
	private boolean mIsPortraitCanMove = false;

	/** The current touch gesture state */
	private enum TouchMode {
		NOMAL, /* No gesture recognized yet */
		LONG, /* Long press event happen */
		LANDSCAPE /* Horizon move */
	}
	
	public void setAllowScorll(boolean isAllowScorll) {
		this.isAllowScorll = isAllowScorll;
	}
	
	public WindowGroup(Context context) {
		super(context);
		init(context);
	}

	public WindowGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WindowGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int screenWidth = CustomApplication.getInstance().getScreenInitControl().getScreenWidth();
		int allWindowContainerHeight = CustomApplication.getInstance().getScreenInitControl().getAllLiveContainerHeight();
		// Worked example for the grid: screen 1080, window width 540, mode 2 gives leftWidth 1080
		// - 1080 + 1 = 1 pixel left over.
		int leftWidth = screenWidth - mLiveWindowWidth * mWindowMode + mWindowMode - 1;
		int leftHeight = (int) (screenWidth * LiveViewConstant.ASPECT_RATIO) - mLiveWindowHeight * mWindowMode + mWindowMode - 1;
		int left, right, top, bottom;
		// GONE children are left out of the list, so they can't be hit, selected or swapped.
		mItemViewList.clear();
		// Centres the grid vertically: container height 900, window height 400, mode 2 gives (900
		// - 800 + 1) / 2 = 50.
		int firstHeight = (allWindowContainerHeight - mLiveWindowHeight * mWindowMode + mWindowMode - 1) / 2;
		for (int i = 0; i < getChildCount(); i++) {
			PlayItemContainer childView = (PlayItemContainer) getChildAt(i);
			if(childView.getVisibility() == View.GONE)
			{
				continue;
			}
			
			// Page 1, column 1, width 540 on a 1080 screen gives left 1080 + 539 = 1619 and right
			// 2159; each step is one pixel short of the width so adjacent windows share an edge.
			left = childView.getScreenIndex() * screenWidth + (mLiveWindowWidth - 1) * childView.getColumnIndex();
			right = left + mLiveWindowWidth;
			top = firstHeight + (mLiveWindowHeight - 1) * childView.getRowIndex();
			bottom = top + mLiveWindowHeight;

			if (childView.getColumnIndex() == mLiveWindowWidth - 1) {
				right += leftWidth;
			}
			if (childView.getRowIndex() == mLiveWindowWidth - 1) {
				bottom += leftHeight;
			}
			childView.layout(left, top, right, bottom);
			mItemViewList.add(childView);

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		long start = System.currentTimeMillis();
		for (int i = 0; i < getChildCount(); i++) {
			// Children are measured with unspecified specs; their real bounds come only from
			// onLayout.
			getChildAt(i).measure(0, 0);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int screenWidth = CustomApplication.getInstance().getScreenInitControl().getScreenWidth();
		// Keeps the scroll on the current page after every measure, for example page 2 on a 1080
		// screen gives scrollX 2160.
		scrollTo(getCurrentPage() * screenWidth, 0);
		CustomLog.i(TAG, "WindowGroup onMeasure: " + (System.currentTimeMillis() - start));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isTouchEnable()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mLastContainer = mCurrentContainer;
				// Finds the window under the finger on the current page and makes it the only
				// selected one; bringToFront makes a dragged window draw above the others.
				mCurrentContainer = calcTouchLinearLayout(getCurrentPage(), (int) event.getRawX(), (int) event.getRawY());
				if (mCurrentContainer != null) {
					mCurrentContainer.bringToFront();
					for (PlayItemContainer container : mItemViewList) {//选中状态修改为单一模式
						if (container != mCurrentContainer) {
							container.getWindowLayout().setViewSelected(false);
						}
					}
					mCurrentContainer.getWindowLayout().setViewSelected(true);//当前状态为选中状态
				}
			}

			// upDownMoveWindow runs before switchScreen so a drag that enters LONG this event also
			// stops paging, and clickAction runs last so it sees the movement latches both set.
			if (mCurrentContainer != null && mClickMode != TouchMode.LANDSCAPE) {
				upDownMoveWindow(event);
			}

			if (TouchMode.LONG != mClickMode && isAllowScorll) {
				switchScreen(event);
			}
			
			if (mCurrentContainer != null) {
				clickAction(event);
			}

			// Reset only after every helper has handled the up, since they read the mode to finish
			// the gesture.
			if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
				mClickMode = TouchMode.NOMAL;
			}
			
			// Consumes every event while touch is enabled; returning false otherwise lets the
			// gesture pass to the parent.
			return true;
		}
		
		return false;
		
	}

	@Override
	public void computeScroll() {
		// Each draw advances the animation one step and posts another redraw until the scroller
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
	
	private PlayItemContainer calcTouchLinearLayout(int screen, int rawX, int rawY) {
		PlayItemContainer item = null;
		Iterator<PlayItemContainer> iterator = mItemViewList.iterator();
		while (iterator.hasNext()) {
			item = iterator.next();
			// Only windows on the given page are tested; the first whose info-text layout contains
			// the point wins, otherwise null.
			if (item.getScreenIndex() != screen) {
				continue;
			}
			LinearLayout linearLayout = (LinearLayout)item.findViewById(R.id.window_surface_infotext_layout);
			
			int[] localtion = new int[2];
			linearLayout.getLocationInWindow(localtion);
			
			int width = linearLayout.getWidth();
			int height = linearLayout.getHeight();
			if (isPointerInSpace(rawX, rawY, localtion[0], localtion[1], width, height)) {
				return item;
			}

		}

		return null;
	}
	
	private void switchScreen(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastLeftRightX = x;
			mSwitchDownX = x;
			mIsLandscapeCanMove = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls towards the next page.
			int deltaX = (int) (mLastLeftRightX - x);
			if (!mIsLandscapeCanMove) {
				// Once latched, every later move scrolls, even steps smaller than the slop.
				mIsLandscapeCanMove = isCanMove(deltaX);
			}
			if (mIsLandscapeCanMove) {
				// LANDSCAPE is entered only from NOMAL, so a swipe never overrides a drag already
				// in progress.
				if (TouchMode.NOMAL == mClickMode) {
					mClickMode = TouchMode.LANDSCAPE;
				}
				mLastLeftRightX = x;
				scrollBy(deltaX, 0);
			}
			break;

		case MotionEvent.ACTION_UP:
			snapToDestination();
			break;

		default:
			break;
		}
	}

	public void snapToScreen(int which) {
		// Clamps the target, for example 5 with 3 screens becomes 2 and -1 becomes 0.
		which = Math.max(0, Math.min(which, getScreenCount() - 1));
		
		// Nothing happens when already aligned, so the listener and page index are only touched on
		// an actual move.
		if (getScrollX() != (getWidth() * which)) {
			final int delta = getWidth() * which - getScrollX();
			
			mScroller.startScroll(getScrollX(), 0, delta, 0, SCROLL_SCREEN_TIME);
			if (which != getCurrentPage()) {
				
				// Called before setCurrentPage, so the listener can still read the old page;
				// mOnPageChangeListener must be set before any page change.
				mOnPageChangeListener.onPageChange(which, getWindowMode());
			}		
			setCurrentPage(which);
			invalidate();
		}
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(int page) {
		mCurrentPage = page;
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		if (screenWidth > 0) {
			final int whichScreen = getCurrentPage();
			// Example: down at x 500, last scroll at x 580 is 80 > 60 with the finger moving
			// right, so the previous page is chosen; at the first or last page it snaps back
			// instead.
			if (Math.abs(mLastLeftRightX - mSwitchDownX) > SWITCH_PAGE_SLOP) {
				if (mLastLeftRightX > mSwitchDownX) {
					// Previous
					if (whichScreen > 0) {
						snapToScreen(whichScreen - 1);
					} else {
						snapToScreen(whichScreen);
					}

				} else {
					// Next
					if (whichScreen < (mScreenCount - 1)) {
						snapToScreen(whichScreen + 1);
					} else {
						snapToScreen(whichScreen);
					}
				}
			} else {
				snapToScreen(whichScreen);
			}
		}
	}

	private boolean isCanMove(int deltaX) {
		// Beyond the slop, movement must stay in range: at scrollX 0 only forward moves pass, and
		// on the last page only backward ones, so page 0 with deltaX -30 gives false.
		return (Math.abs(deltaX) >= TOUCH_SLOP) && (getScrollX() > 0 || deltaX >= 0)
				&& (getScrollX() < ((getScreenCount() - 1) * getWidth()) || deltaX <= 0);
	}

	private boolean isCanMove(float deltaX, float deltaY) {
		return Math.abs(deltaX) > TOUCH_SLOP || Math.abs(deltaY) > TOUCH_SLOP;
	}
	
	private boolean isClick(float deltaX, float deltaY) {
		return !(Math.abs(deltaX) > TOUCH_SLOP) && !(Math.abs(deltaY) > TOUCH_SLOP);
	}

	private boolean isLongPressed(float deltaX, float deltaY, long lastDownTime, long thisEventTime) {
		// Uses the event clock in milliseconds; the press is measured from the gesture's original
		// down time.
		long intervalTime = (thisEventTime - lastDownTime);
		return !isCanMove(deltaX, deltaY) && (intervalTime >= LONG_PRESSED_TIME);
	}

	private void upDownMoveWindow(MotionEvent event) {

		float rawX = event.getRawX();
		float rawY = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			mLastUpDownRawX = rawX;
			mLastUpDownRawY = rawY;
			// Each new gesture starts unlatched, from the down point.
			mIsPortraitCanMove = false;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ending a drag puts the window back in its grid slot and tells the listener; swapping
			// is left to the listener.
			if (TouchMode.LONG == mClickMode) {
				recoverChildView(mCurrentContainer);
				mClickMode = TouchMode.NOMAL;
				mOnWindowLongClickListener.onLongPressEnd();
				invalidate();
			}
			
			break;
			
		case MotionEvent.ACTION_MOVE:

			float deltaX = rawX - mLastUpDownRawX;
			float deltaY = rawY - mLastUpDownRawY;

			if (!mIsPortraitCanMove) {
				mIsPortraitCanMove = isCanMove(deltaX, deltaY);
			}
			/* Let's start judging whether it satisfy the condition
	             ** to enter LONG mode */
			if (mIsPortraitCanMove && (Math.abs(deltaX) < Math.abs(deltaY)) && (TouchMode.NOMAL == mClickMode)) {
				mOnWindowLongClickListener.onLongPress(mCurrentContainer);
				invalidate();
				mClickMode = TouchMode.LONG;
			}

			if (TouchMode.LONG != mClickMode) {
				boolean isLongPressed = isLongPressed(deltaX, deltaY, event.getDownTime(), event.getEventTime());	
				if (isLongPressed) {
					
					mOnWindowLongClickListener.onLongPress(mCurrentContainer);
					invalidate();
					mClickMode = TouchMode.LONG;
				}				
			}

			if (TouchMode.LONG == mClickMode) {
				// The window follows the finger by the step delta, and its new centre picks the
				// swap target, which may be null and is reported on every step.
				int[] center = move(mCurrentContainer, (int) deltaX, (int) deltaY);
				invalidate();
				
				PlayItemContainer replace = getReplaceContainer(mCurrentContainer, mItemViewList, center);
				
				if(mOnWindowLongClickListener != null){
					mOnWindowLongClickListener.onLongPressedMoveY(mCurrentContainer, replace);
				}
								
				// Updated only while dragging, so before LONG the delta is measured from the down
				// point.
				mLastUpDownRawX = rawX;
				mLastUpDownRawY = rawY;
			}
			
			break;

		default:

			break;
		}
	}
	
	/**
	 * Same geometry as onLayout applied to one child, returning a dragged window to its slot.
	 */
	private void recoverChildView(PlayItemContainer childView) {
		int screenWidth = CustomApplication.getInstance().getScreenInitControl().getScreenWidth();
		int allWindowContainerHeight = CustomApplication.getInstance().getScreenInitControl().getAllLiveContainerHeight();
		int firstHeight = (allWindowContainerHeight - mLiveWindowHeight * mWindowMode + mWindowMode - 1) / 2;
		int leftWidth = screenWidth - mLiveWindowWidth * mWindowMode + mWindowMode - 1;
		int leftHeight = (int) (screenWidth * LiveViewConstant.ASPECT_RATIO) - mLiveWindowHeight * mWindowMode + mWindowMode - 1;
		int left, right, top, bottom;

		left = childView.getScreenIndex() * screenWidth + (mLiveWindowWidth - 1) * childView.getColumnIndex();
		right = left + mLiveWindowWidth;
		top = firstHeight + (mLiveWindowHeight - 1) * childView.getRowIndex();
		bottom = top + mLiveWindowHeight;
		if (childView.getColumnIndex() == mLiveWindowWidth - 1) {
			right += leftWidth;
		}
		if (childView.getRowIndex() == mLiveWindowWidth - 1) {
			bottom += leftHeight;
		}
		childView.layout(left, top, right, bottom);
		childView.invalidate();
	}

	private PlayItemContainer getReplaceContainer(PlayItemContainer curContainer, ArrayList<PlayItemContainer> containerList,
			int[] center) {
		PlayItemContainer container = null;
		Iterator<PlayItemContainer> iterator = containerList.iterator();
		while (iterator.hasNext()) {
			container = iterator.next();
			if (container == curContainer) {
				continue;
			}
			// Strict bounds: a centre exactly on an edge picks no target.
			if ((center[0] > container.getCGRect().getLeft())
					&& (center[0] < container.getCGRect().getRight())
					&& (center[1] > container.getCGRect().getTop())
					&& (center[1] < container.getCGRect().getBottom())) {

				// Limits targets to the current page: page 1 in mode 2 allows window serials 4 to
				// 7.
				int startIndex = mCurrentPage * mWindowMode * mWindowMode;
				int endIndex = (mCurrentPage + 1) * (mWindowMode * mWindowMode) - 1;

				if (startIndex <= container.getWindowSerial() && endIndex >= container.getWindowSerial()) {

					return container;
				}

			}
		}
		return null;
	}

	private void clickAction(MotionEvent event) {	
		float rawX = event.getRawX();
		float rawY = event.getRawY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			mLastClickRawX = rawX;
			mLastClickRawY = rawY;
			break;
			
		case MotionEvent.ACTION_MOVE:
			
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:		
			float delateX = rawX - mLastClickRawX;
			float delateY = rawY - mLastClickRawY;
			
			// A tap must stay within the slop on both axes overall and must not have latched a
			// swipe or drag.
			if (isClick(delateX, delateY) && !mIsPortraitCanMove && !mIsLandscapeCanMove) {
				
				playSoundEffect(SoundEffectConstants.CLICK);
				if( mWaitDouble ){
					mWaitDouble = false;
					// First tap waits DOUBLE_CLICK_TIME for a second; a second tap in time
					// restores the flag so ProcessSingleClick does nothing.
					postDelayed(new ProcessSingleClick(), DOUBLE_CLICK_TIME);
				}else{
					mWaitDouble = true;
					// A double click needs both taps on the same window and that window playing a
					// channel.
					if(mLastContainer == mCurrentContainer && mCurrentContainer.isHavePlayingChannel())
						doubleClick(-1);
				}		
			}
			break;
			
		default:
			break;
		}
		
	}

	private void singleClick(){
		mCurrentSelectedListener.onWindowSingleClick();
	}
	
	/**
	 * Reports a single click only if no second tap came and the tap hit the previously touched
	 * window, there was no previous one, or only one window is shown; a tap that just moves
	 * selection to another window is not reported.
	 */
	class ProcessSingleClick implements Runnable{  
		public void run(){
			if( !mWaitDouble ){
				mWaitDouble = true;
				if(mLastContainer == null || mLastContainer == mCurrentContainer || getWindowMode() == WINDOW_MODE_ONE)
					singleClick();
			}
		}  
	}
	
	/**
	 * Uses the selected container from the list, keeping the previous mCurrentContainer if none is
	 * selected; toMode is passed through unchanged.
	 */
	public void doubleClick(int toMode){
		
		for (PlayItemContainer container : mItemViewList) {//Get current selected container
			if (container.getWindowLayout().isViewSelected()) {
				mCurrentContainer = container;
				break;
			}
		}
		
		if (null != mOnWindowLongClickListener) {
			int page = 0;
			if(WINDOW_MODE_ONE != getWindowMode()){
				// Index of the window across all pages: mode 2, page 1, row 1, column 0 gives 4 +
				// 2 + 0 = 6, which becomes the page in one-window mode.
				page = getCurrentPage() * (mWindowMode*mWindowMode) + mCurrentContainer.getRowIndex() * mWindowMode + mCurrentContainer.getColumnIndex();
			}else{
				// Reverse mapping: window 6 with last mode 2 gives 6 / 4 = page 1.
				page = getCurrentPage() / (getLastWindowMode() * getLastWindowMode());
			}
			setCurrentPage(page);

			mOnWindowLongClickListener.onDoubleClick(page, mCurrentContainer, getWindowMode(), toMode);
		}
	}
	
	/**
	 * Shifts the view by the deltas, keeping its size, and returns the new centre: left 100, width
	 * 200 moved by 10 gives centre x 210.
	 */
	private int[] move(View v, int deltaX, int deltaY) {
		int left = v.getLeft() + deltaX;
		int right = left + v.getWidth();
		int top = v.getTop() + deltaY;
		int bottom = top + v.getHeight();

		v.layout(left, top, right, bottom);
		int curCenterX = (right + left) / 2;
		int curCenterY = (top + bottom) / 2;

		v.invalidate();
		int[] center = { curCenterX, curCenterY };
		return center;
	}

	public interface OnViewGroupTouchEventListener {
		public void onLongPress(PlayItemContainer currentTouchView);
		
		public void onLongPressEnd();

		public void onLongPressedMoveY(PlayItemContainer curContainer, PlayItemContainer replaceContainer);

		public void onDoubleClick(int page, PlayItemContainer currentTouchView, int windowMode, int backMode);
	}
	
	public interface OnPageChangeListener{
		public void onPageChange(int pageSerial, int windowMode);
	}
	
	public interface OnSingleClickListener{
		public void onWindowSingleClick();
	}
	
	public void setOnWindowLongClickListener(OnViewGroupTouchEventListener listener) {
		mOnWindowLongClickListener = listener;
	}
	
	public void setOnPageChangeListener(OnPageChangeListener listener){
		mOnPageChangeListener = listener;
	}
	
	public void setOnCurrentSelectedWindowListener(OnSingleClickListener listener){
		mCurrentSelectedListener = listener;
	}

	public void setWindowMode(int windowMode) {
		mWindowMode = windowMode;
	}

	public int getWindowMode() {
		return mWindowMode;
	}
	
	public void setLastWindowMode(int windowMode) {
		mLastWindowMode = windowMode;
	}
	
	public int getLastWindowMode() {
		return mLastWindowMode;
	}

	public void setLiveWindowWidth(int layoutWidth) {
		mLiveWindowWidth = layoutWidth;
	}

	public void setLiveWindowHeight(int layoutHeight) {
		mLiveWindowHeight = layoutHeight;
	}

	public void setScreenCount(int screenCount) {
		mScreenCount = screenCount;
	}

	public int getScreenCount() {
		return mScreenCount;
	}

	public void setIsTouchEnable(boolean isTouchEnable) {
		mIsTouchEnable = isTouchEnable;
	}

	public boolean isTouchEnable() {
		return mIsTouchEnable;
	}

	/**
	 * Same formula as onLayout for any grid slot, without needing a child view.
	 */
	public CGRect calcRect(int screenIndex, int columnIndex, int rowIndex) {

		int screenWidth = CustomApplication.getInstance().getScreenInitControl().getScreenWidth();
		int allWindowContainerHeight = CustomApplication.getInstance().getScreenInitControl().getAllLiveContainerHeight();
		int leftWidth = screenWidth - mLiveWindowWidth * mWindowMode + mWindowMode - 1;
		int leftHeight = (int) (screenWidth * LiveViewConstant.ASPECT_RATIO) - mLiveWindowHeight * mWindowMode + mWindowMode - 1;
		int firstHeight = (allWindowContainerHeight - mLiveWindowHeight * mWindowMode + mWindowMode - 1) / 2;

		int left, right, top, bottom;
		left = screenWidth * screenIndex + (mLiveWindowWidth - 1) * columnIndex;
		right = left + mLiveWindowWidth;
		top = firstHeight + (mLiveWindowHeight - 1) * rowIndex;
		bottom = top + mLiveWindowHeight;

		if (columnIndex == mLiveWindowWidth - 1) {
			right += leftWidth;
		}
		if (rowIndex == mLiveWindowWidth - 1) {
			bottom += leftHeight;
		}

		return new CGRect(left, top, right, bottom);
	}

	public boolean isPointerInSpace(int positionX, int positionY, int viewLeft, int viewTop, int viewWidth, int viewHeight) {
		// Edges are excluded: left 10 and width 100 accept x from 11 to 109.
		return positionX > viewLeft && positionX < viewLeft + viewWidth && positionY > viewTop && positionY < viewTop + viewHeight;
	}
}
