package com.ixnomex.dinox.entity;

import java.util.Calendar;

/**
 * The time span of one recorded file on the device.
 */
public class FileInfo {
    private Calendar mStartTime;
    private Calendar mStopTime;

    /**
     * Both calendars are kept as given, not copied, so later changes by the caller show here.
     */
    public FileInfo(Calendar startTime, Calendar stopTime) {
        mStartTime = startTime;
        mStopTime = stopTime;
    }

    /**
     * The stored Calendar itself, not a copy: callers clamp it in place.
     */
    public Calendar getStartTime() {
        return mStartTime;
    }

    /**
     * The stored Calendar itself, not a copy.
     */
    public Calendar getStopTime() {
        return mStopTime;
    }
}
