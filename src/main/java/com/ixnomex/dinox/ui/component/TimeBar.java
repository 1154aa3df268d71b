package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixnomex.dinox.entity.FileInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The playback time line. The time under the centre line is the current time; the bar shows
 * {@link #VISIBLE_SPAN_MILLIS} across its width, with a tick every ten minutes, a labelled tick
 * every hour, and the recorded files as filled spans. Dragging moves the time: each move is
 * reported through onMoveTimeCallback, and the time under the centre line at release through
 * onTimePickedCallback.
 */
public class TimeBar extends View {

    public interface TimePickedCallBack {
        /** The time under the centre line when the finger is lifted after a drag. */
        void onTimePickedCallback(Calendar currentTime);

        /** The time under the centre line while the bar is dragged. */
        void onMoveTimeCallback(long millis);
    }

    /** Time shown across the whole width of the bar: two hours. */
    static final long VISIBLE_SPAN_MILLIS = 2 * 60 * 60 * 1000L;
    /**
     * 600 000 ms. This fits an int, as the (int) cast in onDraw requires.
     */
    private static final long SMALL_TICK_MILLIS = 10 * 60 * 1000L;

    private TimePickedCallBack mCallBack;
    private final List<FileInfo> mFileList = new ArrayList<FileInfo>();
    /**
     * Stays at the time the view was created until reset or setCurrentTime is called.
     */
    private long mCurrentTime = System.currentTimeMillis();

    private boolean mTouchDown = false;
    private boolean mMoved = false;
    private float mDownX;
    private float mLastX;
    private final int mTouchSlop;

    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFilePaint = new Paint();
    private final Paint mCenterPaint = new Paint();
    private final Calendar mCalendar = Calendar.getInstance();

    public TimeBar(Context context) {
        this(context, null);
    }

    public TimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mTickPaint.setStrokeWidth(density);
        // 10 sp, so the labels follow the user's font scale.
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mFilePaint.setColor(Color.argb(0xC0, 0x33, 0x99, 0xFF));
        mCenterPaint.setColor(Color.RED);
        mCenterPaint.setStrokeWidth(2 * density);
        mTickPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
    }

    public void setTimeBarCallback(TimePickedCallBack callBack) {
        mCallBack = callBack;
    }

    /** True while a finger is on the bar. */
    public boolean getTouchDownFlag() {
        return mTouchDown;
    }

    /** Both orientations give the bar a dark background, so the marks stay white in each. */
    public void reDrawTimeBar(boolean isLandscape) {
        invalidate();
    }

    /** Shows these files' spans in place of the former ones. */
    public void addFileInfoList(List<FileInfo> fileInfoList) {
        mFileList.clear();
        if (fileInfoList != null) {
            mFileList.addAll(fileInfoList);
        }
        invalidate();
    }

    /** Drops the file spans and puts the centre line on the given time. */
    public void reset(Date date) {
        mFileList.clear();
        // The date must not be null.
        mCurrentTime = date.getTime();
        invalidate();
    }

    public void setCurrentTime(Date date) {
        mCurrentTime = date.getTime();
        invalidate();
    }

    /** The x coordinate of a time; the current time is at the centre. */
    float timeToX(long millis) {
        // For example, width 720 gives 10 000 ms per pixel. A time 30 minutes after the current
        // one is at 360 + 1 800 000 / 10 000 = 540.
        return getWidth() / 2f + (millis - mCurrentTime) / millisPerPixel();
    }

    /** The time at an x coordinate. */
    long xToTime(float x) {
        return mCurrentTime + (long) ((x - getWidth() / 2f) * millisPerPixel());
    }

    private float millisPerPixel() {
        // Math.max keeps this from dividing by zero before the first layout, while the width is 0.
        return VISIBLE_SPAN_MILLIS / (float) Math.max(1, getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        long leftTime = xToTime(0);
        long rightTime = xToTime(width);

        // Recorded spans in the lower half.
        for (FileInfo file : mFileList) {
            long start = file.getStartTime().getTimeInMillis();
            long stop = file.getStopTime().getTimeInMillis();
            // Files wholly outside the visible time are skipped. Files that are partly visible are
            // cut at the edges.
            if (stop < leftTime || start > rightTime) {
                continue;
            }
            float x1 = Math.max(0, timeToX(start));
            float x2 = Math.min(width, timeToX(stop));
            // Always at least 1 px wide, so a very short file still shows.
            canvas.drawRect(x1, height / 2f, Math.max(x2, x1 + 1), height, mFilePaint);
        }

        // Ticks from the top: ten-minute steps, taller with a label on the hour.
        mCalendar.setTimeInMillis(leftTime);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        // The minute is rounded down to ten minutes, for example 09:37 to 09:30. The first tick is
        // then at or left of the left edge.
        mCalendar.set(Calendar.MINUTE, mCalendar.get(Calendar.MINUTE) / 10 * 10);
        while (mCalendar.getTimeInMillis() <= rightTime) {
            float x = timeToX(mCalendar.getTimeInMillis());
            int minute = mCalendar.get(Calendar.MINUTE);
            if (minute == 0) {
                canvas.drawLine(x, 0, x, height / 4f, mTickPaint);
                // The hour is taken in the calendar's default time zone.
                String label = String.format("%02d:00", mCalendar.get(Calendar.HOUR_OF_DAY));
                canvas.drawText(label, x, height / 4f + mTextPaint.getTextSize(), mTextPaint);
            } else {
                canvas.drawLine(x, 0, x, height / 8f, mTickPaint);
            }
            // The step goes in milliseconds, a fixed ten minutes each time.
            mCalendar.add(Calendar.MILLISECOND, (int) SMALL_TICK_MILLIS);
        }

        canvas.drawLine(width / 2f, 0, width / 2f, height, mCenterPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mTouchDown = true;
            mMoved = false;
            mDownX = x;
            mLastX = x;
            if (getParent() != null) {
                // Keeps a parent, such as a scroll or pager, from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Returning true on DOWN is what makes the MOVE and UP events come to this view.
            return true;

        case MotionEvent.ACTION_MOVE:
            // Until the finger has moved at least the touch slop, the time does not change. mLastX
            // is still the down point, so the first move that counts includes that distance.
            if (!mMoved && Math.abs(x - mDownX) < mTouchSlop) {
                return true;
            }
            mMoved = true;
            // Dragging to the right brings earlier times under the centre line.
            mCurrentTime -= (long) ((x - mLastX) * millisPerPixel());
            mLastX = x;
            invalidate();
            if (mCallBack != null) {
                mCallBack.onMoveTimeCallback(mCurrentTime);
            }
            return true;

        case MotionEvent.ACTION_UP:
            mTouchDown = false;
            // A tap without a drag reports no time.
            if (mMoved && mCallBack != null) {
                Calendar picked = Calendar.getInstance();
                picked.setTimeInMillis(mCurrentTime);
                mCallBack.onTimePickedCallback(picked);
            }
            mMoved = false;
            return true;

        // A cancelled drag reports no time.
        case MotionEvent.ACTION_CANCEL:
            mTouchDown = false;
            mMoved = false;
            return true;

        default:
            return true;
        }
    }
}
