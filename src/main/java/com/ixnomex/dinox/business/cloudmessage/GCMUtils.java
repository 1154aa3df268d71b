/*
 * Static helpers around the GCM client library: a check that GCM can be used, a registration
 * request, and a lookup of the registration ID that also caches it in ConfigurePreference.
 */
package com.ixnomex.dinox.business.cloudmessage;

import android.content.Context;
import android.text.TextUtils;

import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.app.CustomApplication;
import com.google.android.gcm.GCMRegistrar;

/**
 * GCM相关操作
 */
public class GCMUtils {

    /**
     * 获取GCM设备的注册ID
     * 
     * @return 注册ID
     */
    public static String getRegisterIdFromGoogle() {
        String gcmRegisterID = null;

        try {
            Context context = CustomApplication.getInstance()
                    .getApplicationContext();
            String regid = GCMRegistrar.getRegistrationId(context);

            // A non-empty live ID overwrites the saved one. An empty live ID leaves the saved one
            // in place, so the value returned below may come from an earlier registration.
            if (!TextUtils.isEmpty(regid)) {
                ConfigurePreference.getInstance().saveGCMRegisterID(regid);
            }
            
            gcmRegisterID = ConfigurePreference.getInstance()
                    .getGCMRegisterID();
        } catch (Exception e) {
            // Any exception, from the registrar or the preferences, yields null rather than the
            // saved ID.
            e.printStackTrace();
            gcmRegisterID = null;
        }

        return gcmRegisterID;
    }

    /**
     * 判断手机是否支持GCM功能
     * 
     * @param context
     *            上下文
     * @return 手机是否支持GCM功能
     */
    public static boolean isMobileDeviceSupportGCM(final Context context) {
        boolean isSupport = false;

        try {
            // Either check throws when GCM is unusable, whether on the device or in the app
            // manifest, and the catch turns that into false.
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            isSupport = true;
        } catch (Exception e) {
            isSupport = false;
        }

        return isSupport;
    }

    /**
     * 注册设备到谷歌
     */
    public static void registerToGoogle() {
        try {
            Context context = CustomApplication.getInstance()
                    .getApplicationContext();

            // GCMRegistrar.register only starts registration and the ID arrives later, so
            // getRegisterIdFromGoogle can still return an empty or older value right after this
            // call.
            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
