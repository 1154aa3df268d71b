/*
 * Holds what every play component is given: the surface to draw on, plus the device and channel to
 * play. The references are set once in the constructor and only read afterwards.
 */
package com.ixnomex.dinox.business.component.play.param;

import android.view.SurfaceHolder;

import com.ixnomex.dinox.business.component.play.param.p.BasePCChannel;
import com.ixnomex.dinox.business.component.play.param.p.BasePCDevice;

/**
 * 播放组件参数基类
 */
public class BasePCParam {

    private SurfaceHolder mSurfaceHolder = null;
    private BasePCDevice mDevice = null;
    private BasePCChannel mChannel = null;
    
    /**
     * Device and channel may be null, which is what FilePCParam passes for local files.
     */
    public BasePCParam(final SurfaceHolder surfaceHolder, final BasePCDevice device, final BasePCChannel channel) {
        mSurfaceHolder = surfaceHolder;
        mDevice = device;
        mChannel = channel;
    }
    
    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }
    
    public BasePCDevice getPCDevice() {
        return mDevice;
    }
    
    public BasePCChannel getPCChannel() {
        return mChannel;
    }
}
