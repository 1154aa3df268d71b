/*
 * Registers or unregisters this phone's GCM registration ID with a push server. The push server's
 * address is itself looked up from a fixed directory host. Each public method first resolves that
 * IP and port, which are cached in instance fields shared by both operations, and then posts a
 * form-encoded register or logout request to that server. Every failure returns false and records
 * a LastErrorCode in ErrorsManager. The do/while(false) blocks only let break end a step early.
 */
package com.ixnomex.dinox.business.cloudmessage;

import android.text.TextUtils;

import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.StringUtil;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;

/**
 * 推送服务器操作类
 */
class PushServerOperator {

    private static String TAG = "PushServerBusiness";

    /**
     * Cached push server address, filled by getPushAddress and reused by later calls on this
     * instance once both values are non-empty.
     */
    private String mPushServerIp = null;
    private String mPushServerPort = null;

    public PushServerOperator() {
    }

    /**
     * 向推送服务器注册手机
     * 
     * @param registerID
     *            手机注册到GCM得到的ID
     */
    public boolean registerMobileDeviceWithPushServer(final String registerID) {
        boolean registerSuccess = true;

        do {
            // The address lookup must succeed first, because the request URL in
            // registerMobileDeviceToPushServer is built from the cached fields.
            registerSuccess = getPushAddress();

            if (!registerSuccess) {
                break;
            }

            registerSuccess = registerMobileDeviceToPushServer(true, registerID);
        } while (false);

        return registerSuccess;
    }

    /**
     * 向推送服务器注销手机
     * 
     * @param registerID
     *            手机注册到GCM得到的ID
     */
    public boolean unregisterMobileDeviceWithPushServer(final String registerID) {
        boolean unregisterSuccess = true;

        do {
            // Same two steps as registration, ending with the logout action.
            unregisterSuccess = getPushAddress();
            if (!unregisterSuccess) {
                break;
            }

            unregisterSuccess = registerMobileDeviceToPushServer(false,
                    registerID);
        } while (false);

        return unregisterSuccess;
    }

    /**
     * 获取推送服务器ip和端口
     */
    private boolean getPushAddress() {
        boolean getPushAddressSuccess = true;

        do {
            // Skips the network when both values are cached. If an earlier reply lacked either
            // value, the lookup runs again.
            if (!TextUtils.isEmpty(mPushServerIp)
                    && !TextUtils.isEmpty(mPushServerPort)) {
                break;
            }

            String host = "www.push-service.example";
            String url = String.format("http://%s/mobileService/queryServerInfo.do",
                    host);
            // Request body that asks the directory host for server type 6.
            String message = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request servertype=\"6\" version=\"1.0\"></request>";
            String[][] contentType = { { "Content-type",
                    "text/xml; charset=utf-8" } };
            String responseDate = CloudMsgUtil
                    .httpRequest(url, "POST", contentType, message)
                    .getResponseContent();

            CustomLog.i(TAG, "获取推送服务器地址      返回值：" + responseDate
                    + " (“0”表示成功)");

            // Only a null reply counts as failure here; a non-null reply is accepted even if it
            // lacks the ip or port tags.
            if (responseDate == null) {
                ErrorsManager
                        .getInstance()
                        .setLastError(LastErrorCode.ERROR_NOTIFICATION_GET_PUSH_SERVER_ADDRESS);
                getPushAddressSuccess = false;
                break;
            }

            mPushServerIp = StringUtil
                    .getSubString(responseDate, "<ip>", "</ip>");
            mPushServerPort = StringUtil.getSubString(responseDate, "<port>",
                    "</port>");
        } while (false);

        return getPushAddressSuccess;
    }

    /**
     * 向推送服务器注册或注销手机
     * 
     * @param isRegister
     *            true是注册；false是注销
     * @param registerID
     *            手机注册到GCM得到的ID
     */
    private boolean registerMobileDeviceToPushServer(final boolean isRegister,
            final String registerID) {
        boolean registerToPushServerSuccess = false;

        do {
            // An empty or null registration ID stops before any request is sent and records the
            // token error.
            if (TextUtils.isEmpty(registerID)) {
                ErrorsManager
                        .getInstance()
                        .setLastError(LastErrorCode.ERROR_NOTIFICATION_GET_TOKEN);
                registerToPushServerSuccess = false;
                break;
            }

            String hardwareCode = ConfigurePreference.getInstance()
                    .getHardwareCode();
            String appVersion = CustomApplication.getInstance()
                    .getAppInfoControl().getAppVersion();

            // Builds the form body. Registering with hardware code H, ID R, version V and app name
            // A gives action=register&username=H&type=4&sim=&token=R&ver=V&app=A. Logout uses
            // action=logout and sends the ID as deviceid=R instead of token=R.
            StringBuffer sb = new StringBuffer();
            if (isRegister) {
                sb.append("action=register");
            } else {
                sb.append("action=logout");
            }
            sb.append("&");
            sb.append("username=");
            sb.append(hardwareCode);
            sb.append("&");
            sb.append("type=4");
            sb.append("&");
            sb.append("sim=");
            sb.append("");
            sb.append("&");
            if (isRegister) {
                sb.append("token=");
            } else {
                sb.append("deviceid=");
            }
            sb.append(registerID);
            sb.append("&");
            sb.append("ver=");
            sb.append(appVersion);
            sb.append("&");
            sb.append("app=");
            sb.append(CustomApplication.getInstance().getAppInfoControl()
                    .getAppName());

            String sURL = String.format("http://%s:%s/client_api.do",
                    mPushServerIp, mPushServerPort);
            String[][] contentType = { { "Content-type",
                    "application/x-www-form-urlencoded" } };
            String param = sb.toString();
            String res = CloudMsgUtil
                    .httpRequest(sURL, "POST", contentType, param)
                    .getResponseContent();

            CustomLog.i(TAG, (isRegister ? "向推送服务器注册手机    " : " 向推送服务器注销手机 ")
                    + "返回值：" + res + "  (“1”表示成功)");

            // A null reply and any reply other than exactly "1" both fail, and each sets the
            // register or unregister error that matches the action.
            if (res == null) {
                if (isRegister) {
                    ErrorsManager
                            .getInstance()
                            .setLastError(LastErrorCode.ERROR_NOTIFICATION_PUSH_SERVER_REG_TOKEN);
                } else {
                    ErrorsManager
                            .getInstance()
                            .setLastError(LastErrorCode.ERROR_NOTIFICATION_PUSH_SERVER_UNREG_TOKEN);
                }

                registerToPushServerSuccess = false;
                break;
            }

            if ("1".equals(res)) {
                registerToPushServerSuccess = true;
            } else {
                if (isRegister) {
                    ErrorsManager
                            .getInstance()
                            .setLastError(LastErrorCode.ERROR_NOTIFICATION_PUSH_SERVER_REG_TOKEN);
                } else {
                    ErrorsManager
                            .getInstance()
                            .setLastError(LastErrorCode.ERROR_NOTIFICATION_PUSH_SERVER_UNREG_TOKEN);
                }

                registerToPushServerSuccess = false;
            }

        } while (false);

        return registerToPushServerSuccess;
    }
}
