/*
 * Logs in every local device, each on its own thread, from the background step, and waits until
 * all of them are done before calling back on the UI thread. mLoginIndex starts at the device
 * count, and each LoginThread lowers it under mLock; the thread that brings it to zero sets
 * mIsFinishLogin, which doInBackground polls every 200 ms. When the account status is EZVIZ_LOGIN,
 * the same background step also fetches that user's device list from the server before the wait.
 */
package com.ixnomex.dinox.ui.control.channel;

import android.os.AsyncTask;

import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountDeviceBusiness;
import com.ixnomex.dinox.business.interfaces.IEZVIZAccountBusiness;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;

public class LoginDevicesAsyncTask extends AsyncTask<Object, Object, Object> {

    /**
     * Counts the device threads still running. It is set before any thread starts, so a thread
     * that finishes early cannot see zero while others remain.
     */
    private int mLoginIndex = 0;
    private boolean mIsFinishLogin = false;
    private LoginDevicesFinishListener mLoginFinishedListener;

    /**
     * Guards mLoginIndex, which every login thread decrements.
     */
    private Object mLock = new Object();

    public LoginDevicesAsyncTask(LoginDevicesFinishListener listener) {
        this.mLoginFinishedListener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // With no local devices there is nothing to wait for, so the flag is set at once and the
        // poll below ends immediately.
        if (LocalDeviceManager.getInstance().getAllDeviceWithClone().size() <= 0) {
            mIsFinishLogin = true;
        } else {
            mLoginIndex = LocalDeviceManager.getInstance().getAllDeviceWithClone().size();
            for (LocalDevice device : LocalDeviceManager.getInstance()
                    .getAllDeviceWithClone()) {
                LoginThread thread = new LoginThread(device);
                thread.start();
            }
        }
        if (IEZVIZAccountBusiness.LoginStatus.EZVIZ_LOGIN == EZVIZAccountBusiness.getInstance()
                .getLoginStatus()) {
            EZVIZAccountDeviceBusiness.getInstance().getAllDevicesWithServer(false,
                    EZVIZAccountBusiness.getInstance().getUserInfo().getUserName());
        }


        // Blocks the background thread, not the UI thread, until the counter has reached zero.
        while (!mIsFinishLogin) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread after the wait; a null listener is allowed.
        if (mLoginFinishedListener != null) {
            mLoginFinishedListener.onLoginFinishedUI();
        }
    }

    private class LoginThread extends Thread {

        private static final int LOOP_COUNT_MAX = 100;

        private static final int SLEEP_INTERVAL = 100; // MSec

        private LocalDevice mDevice;

        public LoginThread(LocalDevice device) {
            this.mDevice = device;
        }

        @Override
        public void run() {
            // Wait a bounded time while the device still holds a login session
            if (mDevice.getUserID() >= 0) {
                int index = 0;
                do {
                    // Index reaches 100 on the 100th pass and breaks, so at most 99 sleeps of 100
                    // ms run, just under 10 s in all.
                    if (++index >= LOOP_COUNT_MAX) {
                        break;
                    }
                    try {
                        Thread.sleep(SLEEP_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (mDevice.getUserID() >= 0);
            }
            // A successful login is followed by a delayed logout request. A failed login still
            // counts as finished below.
            if (LocalDeviceBusiness.getInstance().login(mDevice)) {
                LocalDeviceBusiness.getInstance().logoutDelay(mDevice);
            }

            // Reached after both successful and failed logins, so each device lowers the counter
            // once.
            synchronized (mLock) {
                mLoginIndex--;
                if (mLoginIndex <= 0) {
                    mIsFinishLogin = true;
                }
            }
        }
    }

    /**
     * Called on the UI thread once every device login has finished.
     */
    public interface LoginDevicesFinishListener {
        public void onLoginFinishedUI();
    }

}
