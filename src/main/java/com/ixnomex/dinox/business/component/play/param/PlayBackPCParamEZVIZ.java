/*
 * Playback parameters for an EZVIZ device: the surface, EZVIZ device, channel and server plus a
 * start and end time. PlayComponentFactory turns this type into PlayBackPCEZVIZ.
 */
package com.ixnomex.dinox.business.component.play.param;

import android.view.SurfaceHolder;

import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCDevice;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCServer;

import java.util.Calendar;

/**
 * EZVIZ平台设备监控点回放播放参数类
 */
public class PlayBackPCParamEZVIZ extends BasePCParamEZVIZ {

    /**
     * Owned calendars set only from copied millisecond values, so the caller can reuse or change
     * its own calendars after construction.
     */
    private final Calendar mStartCalendar = Calendar.getInstance();
    private final Calendar mEndCalendar = Calendar.getInstance();
    
    public PlayBackPCParamEZVIZ(final SurfaceHolder surfaceHolder, final EZVIZPCDevice device, final EZVIZPCChannel channel, final EZVIZPCServer server, final Calendar startCalendar, final Calendar endCalendar) {
        super(surfaceHolder, device, channel, server);
        
        // Copies just the instant, not the time zone, of each input. For example, a start of 1000
        // ms is stored as 1000 ms in the default zone, and a null argument throws
        // NullPointerException.
        mStartCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
        mEndCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
    }
    
    /**
     * Hands out a new Calendar on every call, so callers that add or roll fields on the result
     * never change the stored start or end.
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
