/*
 * An Application subclass that loads three native libraries when the class is first initialised
 * and then, in onCreate, records itself as the process-wide instance and builds the shared
 * helpers. Those helpers cover preferences, the database, local device data, the network SDK,
 * screen broadcasts, screen metrics, UI components and app info, with cloud messaging and EZVIZ
 * added only when their module flags are on. Other code reaches the helpers through getInstance
 * and the getters. releaseResource tears down stream configuration, the EZVIZ login, the SDK and
 * the screen receiver.
 */
package com.ixnomex.dinox.app;

import android.app.Application;
import android.os.Handler;

import com.ixnomex.dinox.app.init.AppInfoInitControl;
import com.ixnomex.dinox.app.init.BroadcastInitControl;
import com.ixnomex.dinox.app.init.EZVIZInitControl;
import com.ixnomex.dinox.app.init.GCMInitControl;
import com.ixnomex.dinox.app.init.NetSDKInitControl;
import com.ixnomex.dinox.app.init.ScreenInitControl;
import com.ixnomex.dinox.app.init.uicomponent.UIComponentInitControl;
import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.constant.ModuleConstant;
import com.ixnomex.dinox.business.liveview.streamconfig.StreamConfigBusiness;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.database.DBManager;
import com.hikvision.netsdk.HCNetSDK;

public class CustomApplication extends Application {
    static {
        // Loaded in a static block, so the native code is in place before onCreate makes any SDK
        // call.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("SystemTransform");
        System.loadLibrary("streamconvert");
    }

    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static CustomApplication singleton;

    private Handler mHandler;

    private BroadcastInitControl mAppBroadcastInitControl = null;
    private UIComponentInitControl mAppUIInitControl = null;
    private GCMInitControl mAppGCMInitControl = null;
    private AppInfoInitControl mAppInfoInitControl = null;
    private ScreenInitControl mScreenInitControl = null;

    public static CustomApplication getInstance() {
        return singleton;
    }

    @Override
    public void onCreate() {
        // Assigned before initResource, so any code that calls getInstance during initialisation
        // already sees this instance.
        singleton = this;
        initResource();
        // Created after initResource, so getHandler returns null to code that runs during
        // initialisation; onCreate runs on the main thread, so this handler posts to the main
        // looper.
        mHandler = new Handler();
        CustomLog.i("CustomLog", "CustomLog 初始化");
    }

    private void initResource() {
        // init configure preference
        ConfigurePreference.getInstance().init(this);
        // open database
        DBManager.getInstance().openDB(this);
        // init local device
        LocalDeviceBusiness.getInstance().init(this);
        // net sdk init
        new NetSDKInitControl(this).init();
        // register broadcast receiver
        mAppBroadcastInitControl = new BroadcastInitControl(this);
        // ScreenInitControl captures display density and width at this moment.
        mScreenInitControl = new ScreenInitControl(this);
        // init uicomponent
        mAppUIInitControl = new UIComponentInitControl();
        mAppInfoInitControl = new AppInfoInitControl(this);
        // Seeds the WiFi flag once; later network changes are only reflected after another
        // updateWiFiStatus call.
        mAppInfoInitControl.updateWiFiStatus();
        // With the flag off, mAppGCMInitControl stays null and getAppGCMControl returns null.
        if (ModuleConstant.CLOUDMESSAGE) {
            // google cloud message
            mAppGCMInitControl = new GCMInitControl(this);
        }
        // ezviz
        if (ModuleConstant.EZVIZ) {
            // Needs mAppInfoInitControl, which is built above, to supply the app name.
            new EZVIZInitControl().init(this, mAppInfoInitControl.getAppName());
        }
    }

    /**
     * The steps run in this order: stream configs are destroyed first, then the EZVIZ logout when
     * enabled, then SDK cleanup, and last the screen receiver is unregistered. The receiver was
     * registered in initResource, so this must only run after onCreate.
     */
    public void releaseResource() {
        StreamConfigBusiness.getInstance().destroyAllChannelStreamConfig();
        if (ModuleConstant.EZVIZ) {
            AppLogoutControl.getInstance().logoutApp();
        }
        // 释放SDK资源
        HCNetSDK.getInstance().NET_DVR_Cleanup();
        // unRegister BroadCast Receiver
        mAppBroadcastInitControl.unregisterBroadcast();
    }

    public Handler getHandler() {

        return mHandler;
    }

    public BroadcastInitControl getAppBroadcastControl() {
        return mAppBroadcastInitControl;
    }

    public AppInfoInitControl getAppInfoControl() {
        return mAppInfoInitControl;
    }

    public GCMInitControl getAppGCMControl() {
        return mAppGCMInitControl;
    }

    public ScreenInitControl getScreenInitControl() {
        return mScreenInitControl;
    }
}
