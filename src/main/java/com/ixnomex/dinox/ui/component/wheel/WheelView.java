/*
 * Keeps the current index plus a pixel offset, and routes every movement (finger drag, fling or
 * timed animation) through doScroll. doScroll turns each whole item height of offset into one item
 * change. Animations repost mScrollStep every FRAME_DELAY ms and feed the Scroller's position
 * deltas into doScroll. When the Scroller stops, justify animates the leftover offset to zero and
 * then ends the turn. mIsScrollingPerformed brackets each turn so the start and finish callbacks
 * fire once each, and onDraw paints the rows from the index and the offset.
 */
package com.ixnomex.dinox.ui.component.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items with the current item in the middle. Dragging or flinging
 * turns it; it then settles on the nearest item. Changing listeners hear every change of the
 * current item; scrolling listeners hear the start and the end of each turn (by touch or by an
 * animated setCurrentItem). A cyclic wheel wraps around; otherwise it stops at the ends.
 */
public class WheelView extends View {

    /**
     * Rows the wheel asks for in onMeasure; onDraw draws however many fit the height it actually
     * gets.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Milliseconds for an animated setCurrentItem; justify's settle animation uses half of this.
     */
    private static final int SCROLLING_DURATION = 400;
    /**
     * Milliseconds between animation frames, roughly sixty frames per second.
     */
    private static final int FRAME_DELAY = 16;

    private WheelAdapter mAdapter;
    private int mCurrentItem = 0;
    private boolean mIsCyclic = false;

    /** How far the items are moved down from their resting place, in pixels (|offset| < item height). */
    private float mScrollingOffset = 0;
    /**
     * True from the first move or animated setCurrentItem until finishScrolling, so the start and
     * finish callbacks each fire once per turn.
     */
    private boolean mIsScrollingPerformed = false;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    /**
     * Only its Y is used, and every scroll or fling starts it at 0.
     */
    private final Scroller mScroller;
    /**
     * Scroller Y at the previous frame; the difference from the current Y is the delta handed to
     * doScroll.
     */
    private int mLastScrollY;
    /**
     * True while the settle animation runs, so the justify call at its end finishes the turn
     * instead of starting yet another animation.
     */
    private boolean mJustifying = false;
    private VelocityTracker mVelocityTracker;
    private float mLastTouchY;
    private final int mMinFlingVelocity;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint();
    /**
     * Rows are twice the text size; for example, 20 sp at scaled density 2 gives 40 px text and 80
     * px rows.
     */
    private final int mItemHeight;

    /**
     * One animation frame; it is removed before each new animation and on ACTION_DOWN, so only one
     * chain of frames runs at a time.
     */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            stepAnimation();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        float textSize = 20 * getResources().getDisplayMetrics().scaledDensity;
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.BLACK);
        mCenterPaint.setColor(Color.argb(0x40, 0x33, 0x99, 0xFF));
        mItemHeight = (int) (textSize * 2);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // A relayout is needed because the measured width depends on the adapter's maximum item
        // length.
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return mIsCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        mIsCyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the items wraps round on a cyclic wheel and is ignored otherwise. Without
     * animation the item changes at once; with it the wheel turns there, so getCurrentItem still
     * gives the former item right after this call, and the scrolling listeners hear the turn.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mIsCyclic) {
                return;
            }
            // Wraps both ways; with 12 items, index -1 gives ((-1 % 12) + 12) % 12 = 11, and index
            // 13 gives 1.
            index = ((index % count) + count) % count;
        }
        if (index == mCurrentItem) {
            return;
        }
        if (animated) {
            startScrolling();
            // A higher index moves the items up, so the distance is negative. Going from 2 to 5
            // with 80 px rows and an offset of 10 gives -3*80 - 10 = -250, which doScroll turns
            // into three steps ending at offset 0.
            startAnimation((int) (-(index - mCurrentItem) * mItemHeight - mScrollingOffset), SCROLLING_DURATION);
        } else {
            mScrollingOffset = 0;
            changeCurrentItem(index);
            invalidate();
        }
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        int old = mCurrentItem;
        mCurrentItem = index;
        // The listeners are iterated over a copy, so a listener may register listeners during the
        // callback without breaking the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private void startScrolling() {
        if (!mIsScrollingPerformed) {
            mIsScrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (mIsScrollingPerformed) {
            mIsScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /** Moves the items down by delta pixels (up if negative), changing the current item on the way. */
    private void doScroll(float delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        mScrollingOffset += delta;
        // One item at a time, so the changing listeners see every step (e.g. a wrap from 12 to 1).
        while (Math.abs(mScrollingOffset) >= mItemHeight) {
            // A positive offset means the items moved down, so the item above (lower index)
            // reaches the centre. With 80 px rows, an offset of 90 gives one step of -1 and leaves
            // 10.
            int step = mScrollingOffset > 0 ? -1 : 1;
            int pos = mCurrentItem + step;
            if (mIsCyclic) {
                pos = (pos + count) % count;
            } else if (pos < 0 || pos >= count) {
                // At an end of a non-cyclic wheel the offset is dropped and the Scroller is
                // stopped, so stepAnimation goes straight to justify.
                mScrollingOffset = 0;
                mScroller.forceFinished(true);
                break;
            }
            mScrollingOffset += step * mItemHeight;
            changeCurrentItem(pos);
        }
        // Stops a non-cyclic wheel from being pulled past its first or last item.
        if (!mIsCyclic && ((mCurrentItem == 0 && mScrollingOffset > 0)
                || (mCurrentItem == count - 1 && mScrollingOffset < 0))) {
            mScrollingOffset = 0;
        }
        invalidate();
    }

    private void startAnimation(int distance, int duration) {
        removeCallbacks(mScrollStep);
        mScroller.forceFinished(true);
        mLastScrollY = 0;
        // startAnimation always clears the flag; justify sets it again only after this call
        // returns.
        mJustifying = false;
        mScroller.startScroll(0, 0, 0, distance, duration);
        post(mScrollStep);
    }

    private void stepAnimation() {
        boolean running = mScroller.computeScrollOffset();
        int y = mScroller.getCurrY();
        doScroll(y - mLastScrollY);
        mLastScrollY = y;
        // doScroll may force the Scroller to finish at an end, which isFinished catches even when
        // computeScrollOffset still reported running.
        if (running && !mScroller.isFinished()) {
            postDelayed(mScrollStep, FRAME_DELAY);
        } else {
            justify();
        }
    }

    /** Settles on the nearest item; the turn ends when the items rest. */
    private void justify() {
        // Picks the nearest resting place. With 80 px rows (half = 40), an offset of 50 settles 30
        // px further onto the next item, while an offset of 20 moves back by 20.
        float half = mItemHeight / 2f;
        float distance;
        if (mScrollingOffset > half) {
            distance = mItemHeight - mScrollingOffset;
        } else if (mScrollingOffset < -half) {
            distance = -mItemHeight - mScrollingOffset;
        } else {
            distance = -mScrollingOffset;
        }
        // The first call animates the settle; the call made when that animation ends finds
        // mJustifying set and finishes the turn.
        if (Math.abs(distance) >= 1 && !mJustifying) {
            startAnimation((int) distance, SCROLLING_DURATION / 2);
            mJustifying = true;
        } else {
            if (Math.abs(distance) >= 1) {
                // Applies whatever the animation's whole-pixel distance left over.
                doScroll(distance);
            }
            mScrollingOffset = 0;
            mJustifying = false;
            finishScrolling();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even when the wheel is empty or disabled, so views underneath never
        // receive them.
        if (getItemsCount() == 0 || !isEnabled()) {
            return true;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // A touch halts any animation or fling where it is; the turn stays open, so the
            // release then settles or flings it.
            removeCallbacks(mScrollStep);
            mScroller.forceFinished(true);
            mJustifying = false;
            mLastTouchY = event.getY();
            if (getParent() != null) {
                // Keeps a parent such as a scroll view from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            startScrolling();
            doScroll(event.getY() - mLastTouchY);
            mLastTouchY = event.getY();
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Velocity is measured in pixels per second.
            mVelocityTracker.computeCurrentVelocity(1000);
            float velocity = mVelocityTracker.getYVelocity();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            // A tap that never moved leaves mIsScrollingPerformed false, so it neither flings nor
            // settles.
            if (mIsScrollingPerformed && Math.abs(velocity) > mMinFlingVelocity) {
                removeCallbacks(mScrollStep);
                mLastScrollY = 0;
                mJustifying = false;
                // The fling bounds are huge, so only doScroll's end checks limit a non-cyclic
                // wheel.
                mScroller.fling(0, 0, 0, (int) velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                post(mScrollStep);
            } else if (mIsScrollingPerformed) {
                justify();
            }
            break;

        default:
            break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = mAdapter == null ? 2 : Math.max(1, mAdapter.getMaximumLength());
        // The width fits the longest item plus two spare characters, measured as widths of "0";
        // with no adapter, maxLength 2 gives four widths.
        int wantedWidth = (int) (mTextPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The highlight band is drawn even when there are no items.
        canvas.drawRect(0, centerY - mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mCenterPaint);
        if (count == 0) {
            return;
        }
        // Rows drawn on each side of the centre; a height of 400 with 80 px rows gives 400/80/2 +
        // 1 = 3, which covers rows that are partly shown while offset.
        int half = getHeight() / mItemHeight / 2 + 1;
        // Ascent is negative, so this is the distance from the baseline to the text's vertical
        // middle; subtracting it centres the text on y.
        float baseline = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mIsCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * mItemHeight + mScrollingOffset;
            // Fades with distance from the centre down to 20%. With a height of 400, a row 160 px
            // away gets 1 - 160/201 ≈ 0.2, so alpha is about 51.
            int alpha = (int) (255 * Math.max(0.2f, 1f - Math.abs(y - centerY) / (getHeight() / 2f + 1)));
            mTextPaint.setAlpha(alpha);
            canvas.drawText(text, centerX, y - baseline, mTextPaint);
        }
        mTextPaint.setAlpha(255);
    }
}
