package com.ixnomex.dinox.business.liveview.ptz;

import android.view.SurfaceView;

import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.loop.BaseLoopReceiver;
import com.ixnomex.dinox.business.play.invoker.PlayBusiness;

/**
 * Receiver that sends one PTZ command to the live view playing on the given surface and reports
 * the result.
 */
public class PTZBGReceiver extends BaseLoopReceiver {
    private SurfaceView mSurfaceView;
    private boolean mIsStop;
    private int mCommandId;
    private int mSpeed;
    private OnPTZListener mListener;

    public PTZBGReceiver(SurfaceView surface, boolean isStop, int commandId, int speed,
            OnPTZListener listener) {
        mSurfaceView = surface;
        mIsStop = isStop;
        mCommandId = commandId;
        mSpeed = speed;
        mListener = listener;
    }

    @Override
    public boolean execute() {
        // Runs on the loop's background thread, the same thread that calls the listener.
        boolean succ = PlayBusiness.getLiveViewInstance().ptzCtrl(mSurfaceView, mIsStop,
                mCommandId, mSpeed);
        if (null != mListener) {
            // The error is read right after the command, even on success; it means something only
            // when succ is false.
            mListener.onPTZSuccess(mCommandId, mIsStop, succ,
                    ErrorsManager.getInstance().getLastError());
        }
        return false;
    }

    /**
     * Result of a PTZ command; called on the background thread that ran it.
     */
    public interface OnPTZListener {
        void onPTZSuccess(int command, boolean isStop, boolean succ, int errorCode);
    }
}
