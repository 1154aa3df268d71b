/*
 * Carries a copy of the message-update listeners into the loop command queue and, when run, calls
 * onMessageUpdate on each of them in list order.
 */
package com.ixnomex.dinox.manager.cloudMessage;

import com.ixnomex.dinox.base.loop.BaseLoopReceiver;
import com.ixnomex.dinox.manager.interfaces.ICloudMessageManager;

import java.util.ArrayList;

public class MsgUpdateReceiver extends BaseLoopReceiver {
    private static final String TAG = "MsgUpdateReceiver";
    private ArrayList<ICloudMessageManager.OnMessageUpdateListener> mListenerList = null;

    public MsgUpdateReceiver(ArrayList<ICloudMessageManager.OnMessageUpdateListener> list){
        mListenerList = list;
    }

    @Override
    public boolean execute() {
        boolean result = false;

        if (mListenerList != null){
            for (ICloudMessageManager.OnMessageUpdateListener l : mListenerList){
                l.onMessageUpdate();
            }
            result = true;
        }

        return result;
    }
}
