/*
 * Adds an EZVIZ server to the base parameters and narrows device and channel to the EZVIZ types.
 */
package com.ixnomex.dinox.business.component.play.param;

import android.view.SurfaceHolder;

import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCDevice;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCServer;

/**
 * 单独为EZVIZ播放组件创建的组件参数基类
 */
public class BasePCParamEZVIZ extends BasePCParam {
    
    private EZVIZPCServer mServer = null;
    
    /**
     * The constructor only accepts EZVIZ device and channel types, so the casts in the getters
     * below cannot fail. The server is stored as given and may be null.
     */
    public BasePCParamEZVIZ(final SurfaceHolder surfaceHolder, final EZVIZPCDevice device, final EZVIZPCChannel channel, final EZVIZPCServer server) {
        super(surfaceHolder, device, channel);
        mServer = server;
    }
    
    @Override
    public EZVIZPCDevice getPCDevice() {
        return (EZVIZPCDevice)super.getPCDevice();
    }
    
    @Override
    public EZVIZPCChannel getPCChannel() {
        return (EZVIZPCChannel)super.getPCChannel();
    }
    
    public EZVIZPCServer getPCEZVIZServer() {
        return mServer;
    }
}
