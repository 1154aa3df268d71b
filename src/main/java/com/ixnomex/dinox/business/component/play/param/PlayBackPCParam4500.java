/*
 * Playback parameters for a local 4500 device: the base surface, device and channel plus a start
 * and end time. PlayComponentFactory maps this type to PlayBackPC4500.
 */
package com.ixnomex.dinox.business.component.play.param;

import android.view.SurfaceHolder;

import com.ixnomex.dinox.business.component.play.param.p.LocalPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.LocalPCDevice;

import java.util.Calendar;

/**
 * 4500平台设备监控点回放播放参数类
 */
public class PlayBackPCParam4500 extends BasePCParam4500 {
    
    /**
     * Private calendars that only ever receive copied millisecond values, so later changes to the
     * caller's calendars do not reach them.
     */
    private final Calendar mStartCalendar = Calendar.getInstance();
    private final Calendar mEndCalendar = Calendar.getInstance();
    
    public PlayBackPCParam4500(final SurfaceHolder surfaceHolder, final LocalPCDevice device, final LocalPCChannel channel, final Calendar startCalendar, final Calendar endCalendar) {
        super(surfaceHolder, device, channel);
        
        // Only the instant is copied, not the input's time zone; the stored calendar keeps the
        // default zone from Calendar.getInstance. A null start or end throws NullPointerException.
        mStartCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
        mEndCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
    }
    
    /**
     * Returns a fresh copy on each call; two calls give two distinct Calendar objects with the
     * same millis, so a caller moving one leaves the stored range unchanged.
     */
    public Calendar getStartCalendar() {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(mStartCalendar.getTimeInMillis());
        
        return startCalendar;
    }
    
    public Calendar getEndCalendar() {
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(mEndCalendar.getTimeInMillis());
        
        return endCalendar;
    }
}
