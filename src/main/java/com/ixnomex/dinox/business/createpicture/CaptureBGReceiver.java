/*
 * Loop task that, when executed, asks either the live-view or the playback play instance (chosen
 * once at construction) to capture the stored SurfaceView, and always returns false from execute.
 */
package com.ixnomex.dinox.business.createpicture;

import android.view.SurfaceView;

import com.ixnomex.dinox.base.loop.BaseLoopReceiver;
import com.ixnomex.dinox.business.play.invoker.PlayBusiness;

public class CaptureBGReceiver extends BaseLoopReceiver {
    private boolean mIsLiveView = false;
    private SurfaceView mSurfaceView;

    public CaptureBGReceiver(SurfaceView surface, boolean isLiveView) {
        mSurfaceView = surface;
        // True selects the live-view instance in execute.
        mIsLiveView = isLiveView;
    }

    @Override
    public boolean execute() {
        if (mIsLiveView)
            PlayBusiness.getLiveViewInstance().capture(mSurfaceView);
        else
            PlayBusiness.getPlaybackInstance().capture(mSurfaceView);
        return false;
    }
}
