// Stand-in for the cloud relay stream client's (RtspClient) absolute time (month 1..12, hour 0..23).
package com.hik.RtspClient;

import java.util.Calendar;

public class ABS_TIME {
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;

    public ABS_TIME() {
    }

    public void setYear(int year) {
        mYear = year;
    }

    public void setMonth(int month) {
        mMonth = month;
    }

    public void setDay(int day) {
        mDay = day;
    }

    public void setHour(int hour) {
        mHour = hour;
    }

    public void setMinute(int minute) {
        mMinute = minute;
    }

    public void setSecond(int second) {
        mSecond = second;
    }

    /** Local time in milliseconds. */
    long toMillis() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mYear, mMonth - 1, mDay, mHour, mMinute, mSecond);
        return c.getTimeInMillis();
    }
}
