/*
 * Calls a registered callback repeatedly from its own thread, sleeping the interval before each
 * call. A non-null callback starts a thread if none is running, and null asks the loop to stop.
 * newInstance returns null for intervals under 500 ms, so 300 is refused and 500 accepted.
 */
package com.ixnomex.dinox.base.timer;

/**
 * 计时器
 */
public class GlobalTimer implements Runnable {

    /**
     * 计时器回调函数
     */
    public interface ITimerCallback {

        /**
         * 计时器触发一次后的回调函数
         */
        void onTimerCallback();
    }

    /**
     * Timer触发的最小时间间隔（毫秒）
     */
    private static final int MIN_INTERVAL = 500;

    /**
     * 多线程中处理回调
     */
    private final Object mLock = new Object();

    /**
     * 线程对象
     */
    private volatile Thread mThread = null;

    /**
     * 时间到后的回调对象
     */
    private ITimerCallback mCallback = null;

    /**
     * 退出标志
     */
    private boolean mQuitFlag = false;

    /**
     * 时间到后后，执行mCallback callback中的　onTimerCallback() 之前，需要休眠的时间间隔
     */
    private int mInterval = MIN_INTERVAL;

    /**
     * 构造函数
     * @param interval 休眠周期，单位为毫秒
     */
    private GlobalTimer(int interval) {
        mInterval = interval;
    }

    /**
     * 创建一个计时器
     * @param interval 休眠周期，单位为毫秒
     * @return 成功后返回计时器的实例，失败后返回 null 。
     */
    public static synchronized GlobalTimer newInstance(int interval) {
        if (interval < MIN_INTERVAL) {
            return null;
        }

        return (new GlobalTimer(interval));
    }

    /**
     * 注册当时间到后，触发的回调方法。<p/>
     * 如果只想暂停定时触发事件， 该方法注册一个空回调，即 ITimerCallback res = null。
     * 待需要恢复定时触发事件时，再注册一个回调方法。
     * @param callback 回调方法。
     */
    public void registerCallback(ITimerCallback callback) {
        synchronized (mLock) {
            mCallback = callback;
        }

        // Clearing mThread ends the loop at its next check, after the current sleep; with a null
        // callback, that last pass calls nothing.
        if (mCallback == null) {
            if (mThread != null) {
                mQuitFlag = true;
                mThread = null;
            }
        } else {
            if (mThread == null) {
                mQuitFlag = false;
                mThread = new Thread(this);
                mThread.start();
            }
        }
    }

    @Override
    public void run() {

        // The identity check makes an older thread exit once a newer one replaces it, even though
        // the newer registration resets mQuitFlag.
        while (!mQuitFlag && mThread == Thread.currentThread()) {
            try
            {
                Thread.sleep(mInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            exeCallback();
        }

    }

    /**
     * 执行回调操作
     */
    private void exeCallback() {
        // The callback runs under mLock, so registerCallback waits until a running callback
        // returns.
        synchronized (mLock) {
            if (mCallback != null) {
                mCallback.onTimerCallback();
            }
        }
    }
}
