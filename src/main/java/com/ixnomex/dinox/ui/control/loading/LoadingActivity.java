/*
 * Shows the splash screen, decides at launch whether to run the startup load, and then opens
 * RootActivity. onCreate notes whether the launch came from a cloud-message notification and
 * stores that message. On a first launch it either shows the password dialog or starts
 * LoadingTask; on a later launch it goes straight to RootActivity or closes. LoadingTask logs into
 * local devices on a side thread and runs cloud-message setup. It can wait for the EZVIZLoginTask
 * auto-login, pads the splash to two seconds, then refreshes channels and navigates.
 */
package com.ixnomex.dinox.ui.control.loading;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.ModuleConstant;
import com.ixnomex.dinox.business.cloudmessage.CloudMsgBusiness;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.business.interfaces.IEZVIZAccountBusiness;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.business.memorychannel.MemoryChannelBusiness;
import com.ixnomex.dinox.entity.CloudMessage;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.manager.cloudMessage.CloudMessageManager;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.ui.component.PermissionActivity;
import com.ixnomex.dinox.ui.control.config.NewFeatureActivity;
import com.ixnomex.dinox.ui.control.ezviz.LoadSyncTask;
import com.ixnomex.dinox.ui.control.main.RootActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class LoadingActivity extends PermissionActivity {

    // 没登录萤石时展示的LOGO界面的停留时间
    private static final long MIN_LOAD_TIME = 2000L;

    /**
     * Upper bound, in ms counted from the start of LoadingTask.doInBackground, on polling for the
     * login status; the check repeats every 500 ms, so the wait can end up to about 500 ms past
     * this.
     */
    private static final long SP7_LOAD_MAX_TIME = 10000L;

    /**
     * Set in onCreate and read later by LoadingTask.onPostExecute, so the RootActivity opened
     * after loading still learns the launch came from a notification.
     */
    private boolean mIsFromNotify = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // The notification message is stored before any branch below, so it is in
        // CloudMessageManager whichever way this activity leaves.
        mIsFromNotify = isFromNotify(getIntent());
        if (mIsFromNotify) {
            addNotifyMessage(getIntent());
        }
        // The process-running flag separates a fresh start from a relaunch; it is set only right
        // after a LoadingTask has been started, here or in onValidity, so a second launch skips
        // the load.
        if (!CustomApplication.getInstance().getAppInfoControl().isPorcessRunning()) {
            if (CustomApplication.getInstance().getAppInfoControl().isSetPassword()) {
                // With a password set, loading does not start here; it waits until onValidity is
                // called with true.
                mPasswordDialog.show();
            } else {
                new LoadingTask().execute(null, null, null);
                CustomApplication.getInstance().getAppInfoControl().setProcessRunning(true);
            }
        } else {

            // On a relaunch only a notification tap is forwarded to RootActivity; any other entry
            // prints a stack trace and closes this screen without loading again.
            if (mIsFromNotify) {
                gotoRootActivity(mIsFromNotify);
            } else {
                try {
                    throw new Exception("ERROR: LOADING FROM OTHER APPLICATION OR HOME SHELL!");
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        }
    }

    /**
     * Consumes the back key so the splash cannot be dismissed while the load runs; every other key
     * goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // do Nothing
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Starts the same load as a first launch and marks the process running when passed true; false
     * leaves the screen unchanged.
     */
    public void onValidity(boolean validity) {
        if (validity) {
            new LoadingTask().execute(null, null, null);
            CustomApplication.getInstance().getAppInfoControl().setProcessRunning(true);
        }
    }

    /**
     * A missing intent or a missing extra both count as not coming from a notification.
     */
    private boolean isFromNotify(Intent intent) {
        if (null == intent) {
            return false;
        }
        return intent.getBooleanExtra("IS_FROM_CLOUDMESSAGE", false);
    }

    /**
     * Rebuilds a CloudMessage from the notification extras and adds it to CloudMessageManager only
     * if its serial matches a locally stored device; the break adds it once even if several
     * devices share that serial.
     */
    private void addNotifyMessage(Intent intent) {
        Bundle bundle = intent.getExtras();
        String deviceSerial = bundle.getString("notification_device_serial");
        String deviceName = bundle.getString("notification_device_name");
        int channelNo = bundle.getInt("notification_channel_number");
        String channelName = bundle.getString("notification_channel_name");
        String messageType = bundle.getString("notification_message_type");
        int messageTypeIndex = bundle.getInt("notification_message_type_index");
        long appTime = bundle.getLong("notification_message_app_time");
        long deviceTime = bundle.getLong("notification_message_device_time");
        String version = bundle.getString("notification_version");
        CloudMessage struct = new CloudMessage();
        struct.setDeviceSerialNo(deviceSerial);
        struct.setDeviceName(deviceName);
        struct.setChannelNo(channelNo);
        struct.setChannelName(channelName);
        struct.setMsgTypeName(messageType);
        struct.setMsgTypeIndex(messageTypeIndex);
        struct.setMsgAppTime(appTime);
        struct.setMsgDevicTime(deviceTime);
        struct.setVersion(version);
        ArrayList<LocalDevice> deviceList = LocalDeviceManager.getInstance()
                .getAllDeviceWithClone();
        Iterator<LocalDevice> iter = deviceList.iterator();
        while (iter.hasNext()) {
            LocalDevice device = iter.next();
            if (struct.getDeviceSerialNo().equals(device.getSerialNo())) {
                CloudMessageManager.getInstance().addMessage(struct);
                break;
            }
        }
    }

    private void gotoNewFeatureActivity() {
        Intent intent = new Intent();
        intent.setClass(LoadingActivity.this, NewFeatureActivity.class);
        intent.putExtra("IS_FROM_LOADING_ACTIVITY", true);
        startActivity(intent);
        finish();
    }

    private void gotoRootActivity(boolean isFromNotify) {
        Intent intent = new Intent();
        intent.setClass(LoadingActivity.this, RootActivity.class);
        if (isFromNotify) {
            intent.putExtra("IS_FROM_CLOUDMESSAGE", true);
        }
        startActivity(intent);
        finish();
    }

    /**
     * 方法说明：初始化萤石云
     */
    private class EZVIZLoginTask extends LoadSyncTask {

        private static final String TAG = "LoadAsyncTask";

        private Context mContext;

        /**
         * Passes the credentials and language flag on to LoadSyncTask unchanged; LoadingTask calls
         * it with empty image and SMS codes.
         */
        public EZVIZLoginTask(Context context, String userName, String password, String imageCode,
                              String smsCode, boolean isChinese) {

            super(context, userName, password, imageCode, smsCode, isChinese);

            this.mContext = context;
        }

    }

    /**
     * 类说明：创建登陆API任务
     */
    private class LoadingTask extends AsyncTask<Object, Object, Object> {

        /**
         * Runs off the main thread; the device logins below run on yet another thread that is
         * never awaited, so navigation does not wait for them.
         */
        protected Object doInBackground(Object... params) {

            long startRuntime = System.currentTimeMillis();

            new Thread(new Runnable() {

                @Override
                public void run() {

                    ArrayList<LocalDevice> devices = LocalDeviceManager.getInstance()
                            .getAllDeviceWithClone();

                    // Each device is logged in only to refresh its channel names in the background
                    // and then call logoutDelay; a device whose login fails is skipped.
                    for (LocalDevice device : devices) {

                        if (LocalDeviceBusiness.getInstance().login(device)) {
                            LocalDeviceBusiness.getInstance().requestToUpdateChannelNameBG(device);

                            LocalDeviceBusiness.getInstance().logoutDelay(device);
                        }

                    }
                }
            }).start();

            // Runs only when the cloud-message module flag is on, before any login wait, so its
            // time counts toward both time limits below.
            if (ModuleConstant.CLOUDMESSAGE) {
                if (CustomApplication.getInstance().getAppInfoControl().isNewInstall()) {
                    // 如果是新安装，让云消息业务清理掉自己所有视频设备，真正从服务器中删除
                    CloudMsgBusiness.getInstance().cleanAllDeviceFromMobileDeviceWithDDNSServer();
                }
                // 平台用户登录
                CustomApplication.getInstance().getAppGCMControl().loginInit();
            }

            // With auto-login on, the stored username, password and language start EZVIZLoginTask,
            // and this thread then polls until the status is EZVIZ_LOGIN or SP7_LOAD_MAX_TIME has
            // passed; a login that never reaches that status holds the splash about ten seconds.
            if (ConfigurePreference.getInstance().getAutoLoginState()) {
                new EZVIZLoginTask(LoadingActivity.this, ConfigurePreference.getInstance()
                        .getLoginUsername(), ConfigurePreference.getInstance().getLoginPassword(),
                        "", "", ConfigurePreference.getInstance().getLastLanguageState()).execute(
                        null, null, null);

                long spaceTimeSp7 = System.currentTimeMillis() - startRuntime;

                while (IEZVIZAccountBusiness.LoginStatus.EZVIZ_LOGIN != EZVIZAccountBusiness
                        .getInstance().getLoginStatus() && spaceTimeSp7 < SP7_LOAD_MAX_TIME) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    spaceTimeSp7 = System.currentTimeMillis() - startRuntime;

                }

            }

            // Example: if everything above took 1300 ms, the thread sleeps 700 ms more; after a
            // full ten-second login wait no padding is added.
            long spaceTime = (System.currentTimeMillis() - startRuntime);
            // 如果加载时间<2秒，则做足2秒，以免界面闪的太快
            if (spaceTime < MIN_LOAD_TIME) {
                try {
                    Thread.sleep(MIN_LOAD_TIME - spaceTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Runs on the main thread after all waits; channels are checked before RootActivity opens
         * and this activity finishes.
         */
        protected void onPostExecute(Object result) {

            MemoryChannelBusiness.getInstance().checkAllChannel();

            gotoRootActivity(mIsFromNotify);
        }
    }
}
