/*
 * Runs a five-wheel year, month, day, hour and minute picker on the playback channel list screen
 * and keeps it in step with the default playback search times. The constructor finds the wheels,
 * gives them numeric adapters, and attaches one shared scroll listener and one shared change
 * listener to all five. During a drag, the change listener carries wheel wraps into the next
 * larger unit. When the drag ends, the scroll listener clamps the day for February and 30-day
 * months and pushes the values out. updatePickerShow loads the start or stop time and fixes which
 * one later scrolls update.
 */
package com.ixnomex.dinox.ui.control.playback;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.ui.component.wheel.NumericWheelAdapter;
import com.ixnomex.dinox.ui.component.wheel.OnWheelChangedListener;
import com.ixnomex.dinox.ui.component.wheel.OnWheelScrollListener;
import com.ixnomex.dinox.ui.component.wheel.WheelView;
import com.ixnomex.dinox.ui.control.util.PlayBackTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimePickerControl {

    protected static final String LOCATION_POSTION = "postion";
    protected static final String IS_START_TIME = "is_start_time";
    protected static final String PLAYBACK_TIME = "request_time";
    private static final String TAG = "DateTimePickerControl";
    private PlaybackChannelListActivity mActivity;
    private LinearLayout mDateTimeLayout;

    private WheelView mYearsView;
    private WheelView mMonthsView;
    private WheelView mDaysView;
    private WheelView mHoursView;
    private WheelView mMinsView;

    /**
     * Selected values: mYear is the calendar year, mMonth a zero-based month index (0 = January),
     * mDay the one-based day of month, and mHour and mMinute equal their wheel indexes.
     */
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    private int mHour = 0;
    private int mMinute = 0;

    private boolean mIsStartTime = false;
    /**
     * Leap flag for the year on the year wheel; both listeners recompute it before they use it.
     */
    private boolean mIsLeapYear;
    /**
     * Year for each year-wheel index, since the wheel reports positions rather than years.
     */
    private List<Integer> mCurYearList;

    /** true while a wheel is scrolling */
    private boolean mIsPickerOnScrolling = false;

    /**
     * Order matters here: initPicker and setListeners use the wheels that findViews looks up, so
     * they must run after it.
     */
    public DateTimePickerControl(PlaybackChannelListActivity activity) {
        mActivity = activity;
        findViews();
        initPicker();
        setListeners();
    }

    private void findViews() {

        // findViewById only finds views already in the activity's content, so the activity must
        // have set a layout containing these ids before this control is built.
        mDateTimeLayout = (LinearLayout) mActivity.findViewById(R.id.date_time_picker_layout);

        mYearsView = (WheelView) mActivity.findViewById(R.id.year_picker_view);
        mMonthsView = (WheelView) mActivity.findViewById(R.id.month_picker_view);
        mDaysView = (WheelView) mActivity.findViewById(R.id.day_picker_view);

        mHoursView = (WheelView) mActivity.findViewById(R.id.hour_picker_view);
        mMinsView = (WheelView) mActivity.findViewById(R.id.minute_picker_view);
    }

    /** init picker data */
    private void initPicker() {

        // Only the year range depends on the clock; the other four wheels have fixed ranges.
        Calendar c = Calendar.getInstance();
        int curYear = c.get(Calendar.YEAR);

        // check isLeapYear
        mIsLeapYear = isLeapYear(curYear);

        // 100 years around the current year
        int startYear = curYear - 49;
        // With current year Y, startYear is Y-49 and stopYear is Y+50, giving 100 entries with Y
        // at index 49; the search loop in updatePickerShow relies on this size of 100.
        int stopYear = startYear + 99;

        mCurYearList = new ArrayList<Integer>();
        for (int i = startYear; i < stopYear + 1; i++)
            mCurYearList.add(i);
        mYearsView.setAdapter(new NumericWheelAdapter(mCurYearList));

        // Months show as 01 to 12, but the wheel index runs 0 to 11, so index 1 is February and
        // indexes 3, 5, 8 and 10 are the 30-day months tested by the listeners.
        mMonthsView.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        // The carry logic below looks for the wrap that a cyclic wheel allows, such as month index
        // 11 to 0.
        mMonthsView.setCyclic(true);

        // The day wheel holds 31 entries whatever the month, and index n is day n+1. Impossible
        // days such as a 30th of February are corrected by the scroll listener rather than by
        // changing this adapter.
        mDaysView.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        mDaysView.setCyclic(true);

        // Hour and minute wheels start at 0, so their indexes are the values themselves.
        mHoursView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mHoursView.setCyclic(true);

        mMinsView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mMinsView.setCyclic(true);
    }

    /** set listeners */
    private void setListeners() {

        // Returning true consumes touches that no wheel handles, so taps on the picker's
        // background do not reach views underneath it.
        mDateTimeLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        // One listener serves all five wheels and tells them apart by comparing the wheel
        // argument.
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                // Opens the window in which onChanged applies carries; only the end of
                // onScrollingFinished closes it.
                mIsPickerOnScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Recomputed from the year wheel first, because the year may have changed in this
                // drag or through a carry from the month wheel.
                mIsLeapYear = isLeapYear(mCurYearList.get(mYearsView.getCurrentItem()));

                if (wheel.equals(mYearsView)) {
                    // Leaving a leap year with February 29 selected (month index 1, day index 28)
                    // moves the day to the 28th (index 27). Other days and months are left as they
                    // are.
                    if ((1 == mMonthsView.getCurrentItem()) && (28 == mDaysView.getCurrentItem()) && !mIsLeapYear) {
                        mDaysView.setCurrentItem(27, true);
                        // mDay is computed from the wheel's reported index minus a per-case
                        // offset, not from the target index passed to setCurrentItem.
                        mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem() - 1);
                    }
                    // mYear is set after the day fix, from the year wheel's final position.
                    mYear = mCurYearList.get(mYearsView.getCurrentItem());
                } else if (wheel.equals(mMonthsView)) {

                    // Clamps the day for the month just selected. For February, day indexes 29 and
                    // 30 (the 30th and 31st) go to 28 (the 29th) in a leap year and to 27 (the
                    // 28th) otherwise; index 28 drops to 27 only in a common year.
                    switch (mMonthsView.getCurrentItem()) {
                        case 1: // February
                            if (30 == mDaysView.getCurrentItem()) {
                                if (mIsLeapYear) {
                                    mDaysView.setCurrentItem(28, true);
                                    mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem() - 2);
                                } else {
                                    mDaysView.setCurrentItem(27, true);
                                    mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem() - 3);
                                }
                            } else if (29 == mDaysView.getCurrentItem()) {
                                if (mIsLeapYear) {
                                    mDaysView.setCurrentItem(28, true);
                                    mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem() - 1);
                                } else {
                                    mDaysView.setCurrentItem(27, true);
                                    mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem() - 2);
                                }
                            } else if (28 == mDaysView.getCurrentItem()) {
                                if (mIsLeapYear) {
                                    mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem());
                                } else {
                                    mDaysView.setCurrentItem(27, true);
                                    mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem() - 1);
                                }
                            }
                            break;

                        case 3:
                        case 5:
                        case 8:
                        case 10:
                            // 4, 6, 9, 11 - 30
                            if (30 == mDaysView.getCurrentItem()) {
                                mDaysView.setCurrentItem(29, true);
                                mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem() - 1);
                            }
                            break;
                        default:
                            break;
                    }
                    // Stored as the zero-based wheel index, matching dateArray[1] - 1 in
                    // updatePickerShow.
                    mMonth = mMonthsView.getCurrentItem();
                } else if (wheel.equals(mDaysView)) {
                    // Day scrolled to the 31st: February clamps it as in the month case, months
                    // with 31 days keep it, and the four 30-day months move it to the 30th.
                    if (30 == mDaysView.getCurrentItem()) {
                        if (1 == mMonthsView.getCurrentItem()) {
                            // 2: February
                            if (mIsLeapYear) {
                                mDaysView.setCurrentItem(28, true);
                                mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem() - 2);
                            } else {
                                mDaysView.setCurrentItem(27, true);
                                mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem() - 3);
                            }
                        } else if (!((3 == mMonthsView.getCurrentItem()) || (5 == mMonthsView.getCurrentItem())
                                || (8 == mMonthsView.getCurrentItem()) || (10 == mMonthsView.getCurrentItem()))) {

                            mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem());
                        } else {

                            mDaysView.setCurrentItem(29, true);
                            mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem() - 1);
                        }
                    } else if (29 == mDaysView.getCurrentItem()) {
                        if (1 == mMonthsView.getCurrentItem()) {

                            if (mIsLeapYear) {
                                mDaysView.setCurrentItem(28, true);
                                mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem() - 1);
                            } else {
                                mDaysView.setCurrentItem(27, true);
                                mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem() - 2);
                            }
                        } else {
                            mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem());
                        }
                    } else if (28 == mDaysView.getCurrentItem()) {
                        // The 29th is kept except in February of a common year.
                        if (1 == mMonthsView.getCurrentItem()) {
                            if (!mIsLeapYear) {
                                mDaysView.setCurrentItem(27, true);
                                mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem() - 1);
                            } else {
                                mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem());
                            }
                        } else {
                            mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem());
                        }
                    } else {
                        // Days 1 to 28 exist in every month and are taken as they stand.
                        mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem());
                    }
                } else if (wheel.equals(mHoursView)) {
                    // Hour and minute indexes are the values themselves, so no conversion is
                    // needed.
                    mHour = mHoursView.getCurrentItem();
                } else if (wheel.equals(mMinsView)) {
                    mMinute = mMinsView.getCurrentItem();
                }

                // Pushes the values into the start or stop search time after every drag, including
                // one that ended on the same item.
                updateDisplay();

                // Cleared last, so isPickerOnScrolling stays true until the new values have been
                // published.
                mIsPickerOnScrolling = false;
            }
        };

        mYearsView.addScrollingListener(scrollListener);
        mMonthsView.addScrollingListener(scrollListener);
        mDaysView.addScrollingListener(scrollListener);
        mHoursView.addScrollingListener(scrollListener);
        mMinsView.addScrollingListener(scrollListener);

        // Carries a wrap on one wheel into the next larger unit, so the picked moment moves
        // continuously while the user drags.
        OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // Acts only between onScrollingStarted and the end of onScrollingFinished; changes
                // reported outside a drag get no carry.
                if (mIsPickerOnScrolling) {

                    CustomLog.d(TAG, "onWheelChangedListener...oldValue =" + oldValue + ";newValue=" + newValue);
                    mIsLeapYear = isLeapYear(mCurYearList.get(mYearsView.getCurrentItem()));

                    if (wheel.equals(mYearsView)) {
                        // year changes need no carry
                    } else if (wheel.equals(mMonthsView)) {
                        // Adding 1 to the zero-based index gives the month number. 12 to 1 means
                        // the wheel wrapped forward and the year moves up one; 1 to 12 moves it
                        // down one.
                        int oldMonth = oldValue + 1;
                        int newMonth = newValue + 1;

                        if ((12 == oldMonth) && (1 == newMonth)) {
                            mYearsView.setCurrentItem(mYearsView.getCurrentItem() + 1);
                            mYear = mCurYearList.get(mYearsView.getCurrentItem());
                        } else if ((1 == oldMonth) && (12 == newMonth)) {
                            mYearsView.setCurrentItem(mYearsView.getCurrentItem() - 1);
                            mYear = mCurYearList.get(mYearsView.getCurrentItem());
                        }

                    } else if (wheel.equals(mDaysView)) {
                        int oldDay = oldValue + 1;
                        int newDay = newValue + 1;
                        // A jump from day 28 to 31 onto day 1 is read as a forward wrap into the
                        // next month, and day 1 onto 28 to 31 as a backward wrap. The month wheel
                        // moves one step and mMonth follows it.
                        if (((28 == oldDay) || (29 == oldDay) || (30 == oldDay) || (31 == oldDay)) && (1 == newDay)) {
                            mMonthsView.setCurrentItem(mMonthsView.getCurrentItem() + 1);
                            mMonth = mMonthsView.getCurrentItem();
                        } else if ((1 == oldDay) && ((28 == newDay) || (29 == newDay) || (30 == newDay) || (31 == newDay))) {
                            mMonthsView.setCurrentItem(mMonthsView.getCurrentItem() - 1);
                            mMonth = mMonthsView.getCurrentItem();
                        }
                    } else if (wheel.equals(mHoursView)) {
                        // Hour 23 to 0 advances the day. The step size depends on the current
                        // month's length, because the day wheel always has 31 items.
                        if ((23 == oldValue) && (0 == newValue)) {

                            if ((2 == mMonthsView.getCurrentItem() + 1)
                                    && (28 == mDaysView.getCurrentItem() + 1)) {
                                // February 28th
                                if (mIsLeapYear) {
                                    // Leap year: index 27 + 1 = 28, the 29th.
                                    mDaysView.setCurrentItem(mDaysView.getCurrentItem() + 1);
                                    mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem());
                                } else {
                                    // Common year: index 27 + 4 = 31, one past the last index, so
                                    // the wheel wraps to index 0, the 1st.
                                    mDaysView.setCurrentItem(mDaysView.getCurrentItem() + 4);
                                    mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem());
                                }
                            } else if ((2 == mMonthsView.getCurrentItem() + 1)
                                    && (29 == mDaysView.getCurrentItem() + 1)) {
                                // February 29: index 28 + 3 = 31 wraps the same way to the 1st.
                                mDaysView.setCurrentItem(mDaysView.getCurrentItem() + 3);
                                mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem());
                            } else {
                                // From the 30th of a 30-day month, index 29 + 2 = 31 wraps to index 0, the 1st.
                                int step = ((29 == mDaysView.getCurrentItem())
                                        && isThirtyDayMonth(mMonthsView.getCurrentItem())) ? 2 : 1;
                                // From the 31st, index 30 + 1 also wraps to index 0; any other day
                                // simply moves to the next day.
                                mDaysView.setCurrentItem(mDaysView.getCurrentItem() + step);
                                mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem());
                            }
                        } else if ((0 == oldValue) && (23 == newValue)) {
                            // Hour 0 to 23 on March 1 (month index 2, day index 0) steps back to
                            // the last day of February.
                            if ((3 == mMonthsView.getCurrentItem() + 1)
                                    && (1 == mDaysView.getCurrentItem() + 1)) {
                                // In a leap year, index 0 - 3 wraps to 28, the 29th; otherwise,
                                // index 0 - 4 wraps to 27, the 28th.
                                if (mIsLeapYear) {
                                    // loop
                                    mDaysView.setCurrentItem(mDaysView.getCurrentItem() - 3);
                                    mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem());
                                } else {
                                    mDaysView.setCurrentItem(mDaysView.getCurrentItem() - 4);
                                    mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem());
                                }
                            } else {
                                // From the 1st after a 30-day month, index 0 - 2 wraps to index 29, the 30th.
                                int step = ((0 == mDaysView.getCurrentItem())
                                        && isThirtyDayMonth(mMonthsView.getCurrentItem() - 1)) ? 2 : 1;
                                // For January, the check uses month index -1, which is not a
                                // 30-day month, so step 1 wraps index 0 to 30, the 31st.
                                mDaysView.setCurrentItem(mDaysView.getCurrentItem() - step);
                                mDay = changeIndexToDayOfMonth(mDaysView.getCurrentItem());
                            }
                        }
                    } else if (wheel.equals(mMinsView)) {
                        // Minute 59 to 0 moves the hour wheel forward one; 0 to 59 moves it back
                        // one.
                        if ((59 == oldValue) && (0 == newValue)) {
                            mHoursView.setCurrentItem(mHoursView.getCurrentItem() + 1);
                            mHour = mHoursView.getCurrentItem();
                        } else if ((0 == oldValue) && (59 == newValue)) {
                            mHoursView.setCurrentItem(mHoursView.getCurrentItem() - 1);
                            mHour = mHoursView.getCurrentItem();
                        }
                    }
                }
            }
        };

        mYearsView.addChangingListener(onWheelChangedListener);
        mMonthsView.addChangingListener(onWheelChangedListener);
        mDaysView.addChangingListener(onWheelChangedListener);
        mHoursView.addChangingListener(onWheelChangedListener);
        mMinsView.addChangingListener(onWheelChangedListener);
    }

    /**
     * update picker date time
     */
    public void updatePickerShow(boolean isStartTime) {
        // Remembered so that updateDisplay later writes to the same start or stop time that is
        // loaded here.
        mIsStartTime = isStartTime;
        int[] dateArray;
        if (mIsStartTime){
            // Each array holds year, month (1 to 12), day (1 to 31), hour and minute, in the order
            // read below.
            dateArray = PlayBackTimeUtil.getDefualtSearchTime()[0];
        }else {
            dateArray = PlayBackTimeUtil.getDefualtSearchTime()[1];
        }

        mYear = dateArray[0];
        // The month becomes a zero-based wheel index. The day stays one-based and becomes index
        // mDay - 1 below.
        mMonth = dateArray[1] - 1;
        mDay = dateArray[2];
        mHour = dateArray[3];
        mMinute = dateArray[4];

        // Scans all 100 years built in initPicker; if the year is outside that range, the year
        // wheel keeps its position.
        for (int i = 0; i < 100; i++) {
            if (mCurYearList.get(i) == mYear) {
                mYearsView.setCurrentItem(i);
                break;
            }
        }
        mMonthsView.setCurrentItem(mMonth);
        mDaysView.setCurrentItem(mDay - 1);
        mHoursView.setCurrentItem(mHour);
        mMinsView.setCurrentItem(mMinute);
    }

    /**
     * update default local time
     */
    private void updateDisplay() {
        // The month is passed as the zero-based wheel index and the day as the day of month.
        int[] dateArray = new int[] { mYear, mMonth, mDay, mHour, mMinute };

        if (mIsStartTime) {
            PlayBackTimeUtil.upDateDefaultSearchStartCalendar(dateArray);
        } else {
            PlayBackTimeUtil.upDateDefaultSearchStopCalendar(dateArray);
        }
        // Notifies the activity only after the stored start or stop time has been replaced.
        mActivity.updateDateTimeDisplay();
    }

    /**
     * Justify whether the year is leap year
     */
    private boolean isLeapYear(int year) {
        // A year is a leap year if it is divisible by 400, or by 4 but not by 100; a year
        // divisible by 100 but not by 400 is common.
        return ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0))) ? true : false;
    }

    /**
     * change start index to day of month(original index starts at 0)
     */
    private int changeIndexToDayOfMonth(int indexOfDay) {

        // Index 0 is day 1 and index 30 is day 31.
        return indexOfDay + 1;
    }

    /**
     * Whether the zero-based month index is April, June, September or November.
     */
    private boolean isThirtyDayMonth(int monthIndex) {
        // Used by the hour carry to take a two-step move past the missing 31st.
        return (3 == monthIndex) || (5 == monthIndex) || (8 == monthIndex) || (10 == monthIndex);
    }

    /**
     * set visible of datetime layout
     */
    public void setDateTimeLayoutVisibility(int visibility) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        mDateTimeLayout.setVisibility(visibility);
    }

    public int getDateTimeLayoutVisibility() {
        return mDateTimeLayout.getVisibility();
    }

    public boolean isPickerOnScrolling() {
        
        // True from the start of a drag until onScrollingFinished has published the result.
        return mIsPickerOnScrolling;
    }
}
