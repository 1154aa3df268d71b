/*
 * Lets a worker thread get a device password from the user. It posts a verify dialog to the main
 * thread, then blocks on a semaphore until the dialog reports a valid code or a cancel. The
 * constructor runs initEZVIZPwdDialog, which creates the zero-permit semaphore and the main-looper
 * handler and registers the listener with the device operation business singleton. requestPwd is
 * synchronized on the listener, so concurrent requests queue and each one pairs with a single
 * release.
 */
package com.ixnomex.dinox.app.init.uicomponent;

import android.os.Handler;
import android.os.Looper;

import com.ixnomex.dinox.app.CActivityManager;
import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.business.ezviz.EZVIZDeviceOperationBusiness;
import com.ixnomex.dinox.business.interfaces.IEZVIZDeviceOperateBusiness;
import com.ixnomex.dinox.entity.EZVIZDevice;

import java.util.concurrent.Semaphore;

/**
 * UI组件的初始化，如萤石密码对话框的初始化
 */
public class UIComponentInitControl {
    /**
     * 通过多线程调度，让萤石密码Dialog在主线程中创建并等待创建成功后再给其他地方使用。
     */
    private Handler mHandler = null;
    /**
     * sync object
     */
    private Semaphore mSemaphore;
    /**
     * 请求萤石设备密码监听器
     */
    private IEZVIZDeviceOperateBusiness.IRequestDeviceStreamPwdListener mPwdListener;

    public UIComponentInitControl(){
        initEZVIZPwdDialog();
    }
    /**
     * 初始化萤石密码对话框
     */
    public void initEZVIZPwdDialog() {
        // Starts with zero permits, so the first acquire blocks until a dialog callback releases.
        // Calling this method again replaces the semaphore and handler and registers a new
        // listener.
        mSemaphore = new Semaphore(0);
        mHandler = new Handler(Looper.getMainLooper());

        mPwdListener = new IEZVIZDeviceOperateBusiness.IRequestDeviceStreamPwdListener() {

            @Override
            public synchronized String requestPwd(final EZVIZDevice device) {
                // blocks until the user confirms or cancels the password dialog
                CustomLog.i("CustomLog", "CustomLog  AppUIControl A 1");
                // The dialog is built on the main thread. requestPwd must therefore be called off
                // the main thread, or the acquire below would block the looper that has to show
                // the dialog.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        EZVIZVerifyDialogBuilder.createEZVIZVerifyDialog(
                                CActivityManager.getInstance().getVerifyActivity(),
                                new EZVIZVerifyDialogBuilder.OnVerifyListener() {

                                    @Override
                                    public void onValidPassword(EZVIZDevice device) {
                                        CustomLog.i("CustomLog", "CustomLog  AppUIControl B onValidPassword");
                                        mSemaphore.release();
                                    }

                                    @Override
                                    public void onCancel(EZVIZDevice device) {
                                        CustomLog.i("CustomLog", "CustomLog  AppUIControl B onCancel");
                                        // No password is set on cancel, so the value returned
                                        // below is whatever the device held before the request.
                                        device.resetCancelPasswordTime();
                                        mSemaphore.release();
                                    }
                                }, device).show();
                    }
                });

                try {
                    // If the wait is interrupted, the method goes on and returns the device's
                    // current password without waiting for the user.
                    mSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                CustomLog.i("CustomLog", "CustomLog  AppUIControl B 2: " + device.getPassword());

                // After a valid code, this is the plain password the dialog stored on the device
                // before releasing the semaphore.
                return device.getPassword();
            }
        };

        // 设置弹出修改密码框监听。
        EZVIZDeviceOperationBusiness.getInstance().setRequestPwdListener(mPwdListener);
    }
}
