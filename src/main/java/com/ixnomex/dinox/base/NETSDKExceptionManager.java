package com.ixnomex.dinox.base;

import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;

import java.util.ArrayList;

/**
 * 全局统一监听异常回调
 */
public class NETSDKExceptionManager {
    /**
     * single instance of NETSDKExceptionManager
     */
    private static NETSDKExceptionManager mInstance;
    /**
     * exception callback listener list
     */
    private final ArrayList<SDKExceptionCallBackListener> mListenerList;

    /**
     * constructor
     */
    private NETSDKExceptionManager(){
        mListenerList = new ArrayList<>();

        // A single SDK callback is installed once, when the singleton is first created, and fans
        // each exception out to every registered listener in registration order.
        HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(new ExceptionCallBack() {
            @Override
            public void fExceptionCallBack(int execeptionType, int userID, int handle) {
                // Callbacks from the SDK iterate a copy of mListenerList taken under the lock that
                // guards register and unregister.
                ArrayList<SDKExceptionCallBackListener> snapshot;
                synchronized (NETSDKExceptionManager.this) {
                    snapshot = new ArrayList<>(mListenerList);
                }
                for (SDKExceptionCallBackListener l : snapshot){
                    l.onException(execeptionType, userID, handle);
                }
            }
        });
    }

    /**
     *
     * Get NetSDKExceptionManager singleton
     *
     * @return
     *      NetSDKExceptionManager singleton
     */
    public static synchronized NETSDKExceptionManager getInstance() {
        if (null == mInstance) {
            mInstance = new NETSDKExceptionManager();
        }
        return mInstance;
    }

    /**
     *
     * Register SDK exception listener
     *
     * @param listener listener to listen SDK exception
     */
    public synchronized void registerExceptionListener(SDKExceptionCallBackListener listener){
        // Null listeners are ignored; the same listener added twice is notified twice.
        if (null != listener)
            mListenerList.add(listener);
    }

    /**
     *
     * Remove 'listener' from mListenerList
     *
     * @param listener listener to stopped to listen SDK exception
     */
    public synchronized void unregisterExceptionListener(SDKExceptionCallBackListener listener){
        // Removes only one occurrence when a listener was registered more than once.
        mListenerList.remove(listener);
    }

    /**
     * SDK exception callback listener
     */
    public interface SDKExceptionCallBackListener{
        /**
         * when exception callback
         *
         * @param execeptionType exception type
         * @param userID corresponding userID
         * @param handle handle
         */
        void onException(int execeptionType, int userID, int handle);
    }

}
