/*
 * Narrows the base parameter's device and channel to the local (4500) types through covariant
 * getters.
 */
package com.ixnomex.dinox.business.component.play.param;

import android.view.SurfaceHolder;

import com.ixnomex.dinox.business.component.play.param.p.BasePCChannel;
import com.ixnomex.dinox.business.component.play.param.p.BasePCDevice;
import com.ixnomex.dinox.business.component.play.param.p.LocalPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.LocalPCDevice;

/**
 * 单独为4500播放组件创建的组件参数基类
 */
public class BasePCParam4500 extends BasePCParam {
    
    /**
     * The constructor accepts any BasePCDevice and BasePCChannel, but the getters cast. A
     * non-local device or channel passed here therefore throws ClassCastException only when a
     * getter is called, while null passes through the cast.
     */
    public BasePCParam4500(final SurfaceHolder surfaceHolder, final BasePCDevice device, final BasePCChannel channel) {
        super(surfaceHolder, device, channel);
    }
    
    @Override
    public LocalPCDevice getPCDevice() {
        return (LocalPCDevice)super.getPCDevice();
    }
    
    @Override
    public LocalPCChannel getPCChannel() {
        return (LocalPCChannel)super.getPCChannel();
    }
}
