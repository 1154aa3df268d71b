package com.ixnomex.dinox.ui.component.wheel;

import java.util.List;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;

	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;

	// Values
	private int mMinValue;
	private int mMaxValue;

	// format
	private String mFormat;
	
	// year
	private List<Integer> mYearList;
	
	// day
	private List<Integer> mDayList;

	/**
	 * Default constructor
	 */
	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	/**
	 * Constructor
	 * 
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.mMinValue = minValue;
		this.mMaxValue = maxValue;
		this.mFormat = format;
	}
	
	/**
	 * Constructor
	 * 
	 * @param days
	 *            the list of day values
	 * @param format
	 *            the format string
	 */
	public NumericWheelAdapter(List<Integer> days, String format) {
		this.mDayList = days;
		this.mFormat = format;
	}
	
	/**
	 * Constructor
	 * 
	 * @param yearList
	 *            the wheel array
	 */
	public NumericWheelAdapter(List<Integer> yearList) {
		this.mYearList = yearList;
	}

	/**
	 * Checks the day list first, then the year list, then the numeric range. Only the range branch
	 * checks bounds and returns null for an index outside it; the list branches index the list
	 * directly.
	 */
	@Override
	public String getItem(int index) {
		if (mDayList != null) {
			return String.format(mFormat, mDayList.get(index));
		} else if (mYearList != null) {
			return mYearList.get(index).toString();
		} else if (index >= 0 && index < getItemsCount()) {
			// Items map linearly from the minimum, e.g. min 1 and index 3 give 4.
			int value = mMinValue + index;
			return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive at both ends, so the defaults 0..9 give 10 items.
		return mDayList != null ? (mDayList.size()) :
			   (mYearList != null ? (mYearList.size()) : (mMaxValue - mMinValue + 1));
	}

	@Override
	public int getMaximumLength() {
		if (mDayList != null) {
			// Day items are given a fixed width of 2 and year items a width of 4, whatever the
			// list holds.
			return 2;
		} else if (mYearList != null) {
			return 4;
		} else {
			// Width comes from the larger magnitude plus one for a minus sign, e.g. -5..12 gives
			// "12" (2) + 1 = 3.
			int max = Math.max(Math.abs(mMaxValue), Math.abs(mMinValue));
			int maxLen = Integer.toString(max).length();
			if (mMinValue < 0) {
				maxLen++;
			}
			return maxLen;
		}
	}
}
