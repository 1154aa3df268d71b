/*
 * Loop task that tells an optional OnCaptureListener a capture succeeded; with a null listener
 * execute does nothing, and it always returns false.
 */
package com.ixnomex.dinox.business.createpicture;

import com.ixnomex.dinox.base.loop.BaseLoopReceiver;

public class CaptureUIReceiver extends BaseLoopReceiver {
    private OnCaptureListener mListener;

    public CaptureUIReceiver(OnCaptureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean execute() {
        if (null != mListener)
            mListener.onCaptureSucess();
        return false;
    }

    public interface OnCaptureListener {
        void onCaptureSucess();
    }
}
