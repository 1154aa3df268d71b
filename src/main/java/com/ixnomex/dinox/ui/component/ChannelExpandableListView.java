/*
 * Adds a pull-to-refresh header to an expandable list. The header is inflated at construction and
 * hidden by a negative top padding equal to its measured height. The scroll listener records the
 * first visible item, so a pull is tracked only while the list is at its top. dispatchTouchEvent
 * drives a four-state machine and ends each event in changeHeaderViewByStatus, which reveals the
 * header by the pulled distance divided by RATIO, flips the arrow at the release threshold and
 * starts the spinner once refreshing. Release past the threshold invokes the callback, and the
 * header stays refreshing until resetHeaderStatus is called.
 */
package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.NetStatusUtil;

/**
 * The expandable list view for the camera list, with pull-down refresh
 *
 */
public class ChannelExpandableListView extends ExpandableListView implements
		AbsListView.OnScrollListener {
	
	/**
	 * DONE means hidden; PULL_REFRESH and RELEASE_REFRESH follow the finger below and above the
	 * threshold; REFRESHING holds the header fully open.
	 */
	private enum HEADER_VIEW_STATUS {
		PULL_REFRESH, RELEASE_REFRESH, REFRESHING, DONE
	}
	
	public interface ChannelListViewCallback {
		void onRefreshAction();
	}

	/**
	 * With a 60 px header, the finger must travel 180 px (60 × 3) before a release triggers a
	 * refresh.
	 */
	private final static float RATIO = 3.0F; // Ratio of pull distance to header offset
	private final static int ANIMATION_DURATION = 300; // Animation duration
	private final static float ANIMATION_REVERSE_DEGREES = 180.0F;

	private LinearLayout mHeaderView; // Pull head Views
	private TextView mHeaderTip1TextView; // Pull-down refresh txt
	private ImageView mHeaderArrowImage,mHeaderLoadingImg; // Arrow icon and loading icon

	private RotateAnimation mDownToUpAnimation, mUpToDownAnimation,mRotateAnimation; // Arrow animations up and down, loading rotation

	/**
	 * The last status is what changeHeaderViewByStatus compares against, so the arrow animation
	 * runs only on the step between PULL_REFRESH and RELEASE_REFRESH, not on every move event.
	 */
	private HEADER_VIEW_STATUS mHeaderViewStatus = HEADER_VIEW_STATUS.DONE,  
			mHeaderViewLastStatus = HEADER_VIEW_STATUS.DONE; 

	private int mHeaderViewHeight; // Height of pull head Views
	
	private int mFirstVisibleItemIndex = 0;

	private ChannelListViewCallback mCallback;

	/**
	 * Set when a gesture starts with the first item visible; move events become state changes only
	 * while it is set, and up or cancel clear it.
	 */
	private boolean mIsRecord = false; // A flag for whether the pull is being tracked

	/**
	 * Never updated during a move, so each delta is the total distance since tracking began, not
	 * the step since the last event.
	 */
	private int mLastY; // The previous point of the Y axis

	public ChannelExpandableListView(Context context) {
		super(context);
		init();
	}
	
	public ChannelExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
	
	public ChannelExpandableListView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
	
	/**
	 * Set callback
	 * 
	 * @param callback
	 */
	public void setOnRefreshCallback(ChannelListViewCallback callback) {
		this.mCallback = callback;
	}

	/**
	 * Touch handling leaves REFRESHING untouched, so calling this is the only way back to the
	 * hidden header after onRefreshAction.
	 */
	public void resetHeaderStatus() {
		mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
		changeHeaderViewByStatus(0);
	}
	
	private void init() {
		createAnimation();
		setScrollListener();
		setUpHeaderView();
	}
	
	private void createAnimation() {
		mDownToUpAnimation = new RotateAnimation(0, ANIMATION_REVERSE_DEGREES,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mDownToUpAnimation.setDuration(ANIMATION_DURATION);
		mDownToUpAnimation.setFillAfter(true);

		mUpToDownAnimation = new RotateAnimation(ANIMATION_REVERSE_DEGREES, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mUpToDownAnimation.setDuration(ANIMATION_DURATION);
		mUpToDownAnimation.setFillAfter(true);
		
		mRotateAnimation = new RotateAnimation(0, 359,  
	                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
	        mRotateAnimation.setDuration(1000);  
	        mRotateAnimation.setInterpolator(new LinearInterpolator());  
	        mRotateAnimation.setRepeatCount(Animation.INFINITE);  
	        mRotateAnimation.setFillAfter(true);  
	        mRotateAnimation.setFillBefore(true);  

	}
	
	private void setScrollListener() {
		setOnScrollListener(this);
	}

	private void setUpHeaderView() {
		mHeaderView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.camera_list_header, null);

		mHeaderArrowImage = (ImageView) mHeaderView
				.findViewById(R.id.channel_header_arrow_imageview);
		mHeaderLoadingImg = (ImageView) mHeaderView
				.findViewById(R.id.channel_header_progressbar);
		mHeaderTip1TextView = (TextView) mHeaderView
				.findViewById(R.id.channel_header_info1_textview);

		measureView(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.setPadding(0, -1 * mHeaderViewHeight, 0, 0);

		addHeaderView(mHeaderView);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// Tracking begins only when the list is already at its top; mLastY becomes the
				// origin for every later delta.
				if (mFirstVisibleItemIndex == 0 && !mIsRecord) {
					mIsRecord = true;
					mLastY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing below the threshold just hides the header; releasing past it starts a
				// refresh.
				if (mHeaderViewStatus != HEADER_VIEW_STATUS.REFRESHING) {
					switch (mHeaderViewStatus) {
					case DONE:
						break;
					case PULL_REFRESH:
						mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
						break;
					case RELEASE_REFRESH:
						if (mCallback == null) {
							mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
							throw new Exception("没有设置回调  (ChannelListViewCallback is NULL)");
						} else {
							// Without network the pull is dropped and the header closes instead of
							// refreshing.
							if (!NetStatusUtil.isNetConnectivity()) {
								mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
								break;
							} else {
								// Set before the callback, so a callback that finishes at once and
								// calls resetHeaderStatus leaves the header hidden rather than
								// stuck refreshing.
								mHeaderViewStatus = HEADER_VIEW_STATUS.REFRESHING;
								mCallback.onRefreshAction();
							}
						}
						break;
						default:
							break;
					}
					
				}
				mIsRecord = false;
				break;

			case MotionEvent.ACTION_MOVE:
				// The first item when the list is to support the pull-down
				// to refresh the listView
				if (mFirstVisibleItemIndex == 0 && !mIsRecord) {
					// A pull that reaches the top mid-gesture starts tracking here, with a delta
					// of zero on this event.
					mIsRecord = true;
					mLastY = y;
				}
				//Push the distance
				int deltaY = y - mLastY;
				// Pull-down
				if (mHeaderViewStatus != HEADER_VIEW_STATUS.REFRESHING
						&& mIsRecord) {
					switch (mHeaderViewStatus) {
					case DONE:
						if (deltaY > 0) {
							mHeaderViewStatus = HEADER_VIEW_STATUS.PULL_REFRESH;
						}
						break;
					case PULL_REFRESH:
						// Moving above the starting point in either pull state closes the header
						// at once.
						if (deltaY < 0) {
							mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
							break;
						} else {
							// Example: header 60 px, delta 200 gives 66.7, which is at least 60,
							// so the state becomes RELEASE_REFRESH; moving back to delta 150 gives
							// 50 and returns it to PULL_REFRESH.
							if (deltaY / RATIO >= mHeaderViewHeight) {
								mHeaderViewStatus = HEADER_VIEW_STATUS.RELEASE_REFRESH;
							}
						}
						break;
					case RELEASE_REFRESH:
						if (deltaY < 0) {
							mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
							break;
						} else if (deltaY / RATIO < mHeaderViewHeight) {
							mHeaderViewStatus = HEADER_VIEW_STATUS.PULL_REFRESH;
						}
						break;
						default:
							break;
					}
				}

				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture never starts a refresh, but a refresh already running is
				// kept.
				if (mHeaderViewStatus != HEADER_VIEW_STATUS.REFRESHING) {
					mHeaderViewStatus = HEADER_VIEW_STATUS.DONE;
				}
				mIsRecord = false;
				break;
				default:
					break;
			}

			// Runs for every action so the header follows the finger; for DONE and REFRESHING the
			// delta is ignored.
			changeHeaderViewByStatus(y - mLastY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.dispatchTouchEvent(ev);
	}

	private synchronized void changeHeaderViewByStatus(int deltaY) {
		switch (mHeaderViewStatus) {
 
		case PULL_REFRESH: // down pull  (Pull-down refresh)
			
			mHeaderArrowImage.setVisibility(View.VISIBLE);
			mHeaderLoadingImg.setVisibility(View.INVISIBLE);
			mHeaderTip1TextView.setText(R.string.kPullDownRefresh);

			// Top padding grows from minus the height toward zero: header 60, delta 90 gives -60 +
			// 30 = -30, half the header showing.
			mHeaderView.setPadding(0, (int)(-1 * mHeaderViewHeight + deltaY / RATIO), 0, 0);
			
			// Coming back from RELEASE_REFRESH, the arrow is rotated back down; setFillAfter keeps
			// each rotation's end pose between events.
			if (HEADER_VIEW_STATUS.RELEASE_REFRESH == mHeaderViewLastStatus) {
				mHeaderArrowImage.clearAnimation();
				mHeaderArrowImage.startAnimation(mUpToDownAnimation);
			}
			break;
		case RELEASE_REFRESH: // Push up  (Release refresh)
			
			mHeaderArrowImage.setVisibility(View.VISIBLE);
			mHeaderLoadingImg.setVisibility(View.INVISIBLE);
			mHeaderTip1TextView.setText(R.string.kReleaseRefresh);

			mHeaderView.setPadding(0, (int)(-1 * mHeaderViewHeight + deltaY / RATIO), 0, 0);

			if (HEADER_VIEW_STATUS.PULL_REFRESH == mHeaderViewLastStatus) {
				mHeaderArrowImage.clearAnimation();
				mHeaderArrowImage.startAnimation(mDownToUpAnimation);
			}
			break;
		case REFRESHING: //Refreshing
			mHeaderArrowImage.setVisibility(View.INVISIBLE);
			mHeaderLoadingImg.setVisibility(View.VISIBLE);
			mHeaderTip1TextView.setText(R.string.kRefreshing);
			mHeaderArrowImage.clearAnimation();
			
			mHeaderView.setPadding(0, 0, 0, 0);
			mHeaderLoadingImg.clearAnimation();
			mHeaderLoadingImg.startAnimation(mRotateAnimation);
			break;
		case DONE: //hide
			
			mHeaderArrowImage.setVisibility(View.VISIBLE);
			mHeaderLoadingImg.setVisibility(View.INVISIBLE);
			mHeaderLoadingImg.clearAnimation();
			
			mHeaderArrowImage.clearAnimation();
			mHeaderView.setPadding(0, -1 * mHeaderViewHeight, 0, 0);
			break;
		default:
			break;
		}
		mHeaderViewLastStatus = mHeaderViewStatus;
	}

	/**
	 * According to the width of the screen and the height of the specified
	 * measure
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED with no size, so the header is measured at the width
		// its content asks for.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed layout height is used exactly; a wrap or match height is measured unbounded,
		// giving the content's natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

}
