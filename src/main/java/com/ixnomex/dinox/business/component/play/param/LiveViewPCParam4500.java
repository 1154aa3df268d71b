/*
 * Live-view parameters for a local 4500 device. The class adds nothing to BasePCParam4500, and
 * PlayComponentFactory matches it to create LiveViewPC4500.
 */
package com.ixnomex.dinox.business.component.play.param;

import android.view.SurfaceHolder;

import com.ixnomex.dinox.business.component.play.param.p.LocalPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.LocalPCDevice;

/**
 * 4500平台设备监控点预览播放参数类
 */
public class LiveViewPCParam4500 extends BasePCParam4500 {
    
    public LiveViewPCParam4500(final SurfaceHolder surfaceHolder, final LocalPCDevice device, final LocalPCChannel channel) {
        super(surfaceHolder, device, channel);
    }
}
