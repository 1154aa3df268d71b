/*
 * Live-view parameters for an EZVIZ device. The class adds no fields beyond BasePCParamEZVIZ, and
 * its class is what PlayComponentFactory matches to create LiveViewPCEZVIZ.
 */
package com.ixnomex.dinox.business.component.play.param;

import android.view.SurfaceHolder;

import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCDevice;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCServer;

/**
 * EZVIZ平台设备监控点预览播放参数类
 */
public class LiveViewPCParamEZVIZ extends BasePCParamEZVIZ {
    
    public LiveViewPCParamEZVIZ(final SurfaceHolder surfaceHolder, final EZVIZPCDevice device, final EZVIZPCChannel channel, final EZVIZPCServer server) {
        super(surfaceHolder, device, channel, server);
    }
}
