/*
 * Holds one shared pair of calendars, the playback search start at index 0 and the stop at index
 * 1, starting from three days ago and now at the same hour and minute. The update methods set one
 * end from a five-field array and then move the other end so the span stays between one minute and
 * three days. The getters hand out either a five-field snapshot or the live stop calendar, and
 * helpers format such an array as text.
 */
package com.ixnomex.dinox.ui.control.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PlayBackTimeUtil
{
    private static final String TAG             = "TimeBarShowInfo";
    // default search time space
    public final static int PLAYBACK_START_STOP_DAY_SPACE = 3;
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. The product is computed in int, which holds it.
     */
    public final static long START_STOP_TIME_SPACE = PLAYBACK_START_STOP_DAY_SPACE * 24 * 60 * 60 * 1000; 
    
    public final static long ONE_MINUTE_TIME = 60 * 1000;

    /**
     * Index 0 is the search start and index 1 the search stop. The array is shared static state
     * used by every method here.
     */
    private static final Calendar[] mDefaultCalendarArray = new GregorianCalendar[2];
    
    static 
    {
        getDefaultCalendarArray()[1] = Calendar.getInstance();
        int year = getDefaultCalendarArray()[1].get(Calendar.YEAR);
        int month = getDefaultCalendarArray()[1].get(Calendar.MONTH);
        int day = getDefaultCalendarArray()[1].get(Calendar.DAY_OF_MONTH);
        int hour = getDefaultCalendarArray()[1].get(Calendar.HOUR_OF_DAY);
        int minute = getDefaultCalendarArray()[1].get(Calendar.MINUTE);
        getDefaultCalendarArray()[1].set(Calendar.MONTH, month);
        getDefaultCalendarArray()[0] = Calendar.getInstance();
        // The default Calendar is lenient, so a day below 1 rolls back into the previous month.
        // Day 2 minus 3 gives the second to last day of the month before, and seconds are zeroed
        // on the start only.
        getDefaultCalendarArray()[0].set(year, month, day - PLAYBACK_START_STOP_DAY_SPACE, hour, minute, 0);
    }

    public static Calendar[] getDefaultCalendarArray()
    {
        return mDefaultCalendarArray;
    }
    
    /**
     * Returns {year, month, day, hour, minute} for start and stop. The month is shifted by one, so
     * January reads as 1.
     */
    public static int[][] getDefualtSearchTime()
    {
        int[][] timeArray = new int[2][5];
        
        for (int i = 0; i < 2; i++)
        {
            timeArray[i][0] = getDefaultCalendarArray()[i].get(Calendar.YEAR);
            timeArray[i][1] = getDefaultCalendarArray()[i].get(Calendar.MONTH) + 1;
            timeArray[i][2] = getDefaultCalendarArray()[i].get(Calendar.DAY_OF_MONTH);
            timeArray[i][3] = getDefaultCalendarArray()[i].get(Calendar.HOUR_OF_DAY);
            timeArray[i][4] = getDefaultCalendarArray()[i].get(Calendar.MINUTE);
        }
        
        return timeArray;
    }
    
    /**
     * timeArray[1] goes straight into Calendar.MONTH, which counts from zero, with no shift. After
     * the start is set, the stop is moved if needed: a span over three days puts the stop at start
     * plus three days, and a span under one minute, including a stop before the start, puts it at
     * start plus one minute.
     */
    public static void upDateDefaultSearchStartCalendar(int[] timeArray)
    {
        getDefaultCalendarArray()[0].set(Calendar.YEAR, timeArray[0]);
        getDefaultCalendarArray()[0].set(Calendar.MONTH, timeArray[1]);
        getDefaultCalendarArray()[0].set(Calendar.DAY_OF_MONTH, timeArray[2]);
        getDefaultCalendarArray()[0].set(Calendar.HOUR_OF_DAY, timeArray[3]);
        getDefaultCalendarArray()[0].set(Calendar.MINUTE, timeArray[4]);
        getDefaultCalendarArray()[0].set(Calendar.SECOND, 0);
        
        if (getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() > START_STOP_TIME_SPACE)
        {
            // if the space time > START_STOP_TIME_SPACE , set stop time as (start time + START_STOP_TIME_SPACE)
            getDefaultCalendarArray()[1].setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis() + START_STOP_TIME_SPACE);
        }
        else if (getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() < ONE_MINUTE_TIME)
        {
            // if the space time < ONE_MINUTE_TIME , set stop time as (start time + 60 seconds)
            getDefaultCalendarArray()[1].setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis() + ONE_MINUTE_TIME);
        }
    }
    
    /**
     * Mirror of the start update: the stop is set from the array, and the start is pulled to
     * within three days of it, or pushed to one minute before it.
     */
    public static void upDateDefaultSearchStopCalendar(int[] timeArray)
    {
        getDefaultCalendarArray()[1].set(Calendar.YEAR, timeArray[0]);
        getDefaultCalendarArray()[1].set(Calendar.MONTH, timeArray[1]);
        getDefaultCalendarArray()[1].set(Calendar.DAY_OF_MONTH, timeArray[2]);
        getDefaultCalendarArray()[1].set(Calendar.HOUR_OF_DAY, timeArray[3]);
        getDefaultCalendarArray()[1].set(Calendar.MINUTE, timeArray[4]);
        getDefaultCalendarArray()[1].set(Calendar.SECOND, 0);
        
        /**
         * if the space time > START_STOP_TIME_SPACE , set start time as (stop time - START_STOP_TIME_SPACE)
         * */
        if (getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() > START_STOP_TIME_SPACE)
        {
            getDefaultCalendarArray()[0].setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis() - START_STOP_TIME_SPACE);
        }
        /**
         * if the space time < ONE_MINUTE_TIME , set start time as (stop time - 60 seconds)
         * */
        else if (getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() < ONE_MINUTE_TIME)
        {
            getDefaultCalendarArray()[0].setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis() - ONE_MINUTE_TIME);
        }
    }

    /**
     * Returns the shared stop calendar itself, so a caller that changes it changes the stored
     * search stop.
     */
    public static Calendar getSearchFileStopTime()
    {
        return getDefaultCalendarArray()[1];
    }
    
    /**
     * Copies only the millisecond values into the caller's calendars, so later edits to them leave
     * the shared pair untouched.
     */
    public static void initDefualtCalendar(Calendar startCalendar, Calendar endCalendar)
    {
        startCalendar.setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis());
        endCalendar.setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis());
    }
    
    /**
     * Expects {year, month, day, hour, minute} and pads every field but the year, with two spaces
     * before the time. For example, [y, 3, 7, 9, 4] gives "y-03-07  09:04".
     */
    public static String createTimeString(int[] intArray)
    {
        return intArray[0] + "-" + pad(intArray[1]) + "-" + pad(intArray[2]) + "  " + pad(intArray[3]) + ":"
                + pad(intArray[4]);
    }

    /**
     * Values 0 to 9 get a leading zero, and 10 and above are returned as they are.
     */
    public static String pad(int c)
    {
        return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
    }
}
