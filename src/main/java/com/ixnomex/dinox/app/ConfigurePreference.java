/*
 * Singleton wrapper over two SharedPreferences files: "system_config" for app settings and
 * "devicemanager" for the last added device. init must run with a Context before any other method,
 * because every accessor opens its file through mContext. init also builds the DESede encrypter
 * used for the account password and records whether this is a first run. Each getter opens its
 * file and returns a fixed default when the key is missing. Each saver writes synchronously with
 * commit and ignores the boolean result.
 */
package com.ixnomex.dinox.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.des.StringEncrypUtil;
import com.ixnomex.dinox.ui.component.WindowGroup;
import com.hikvision.shipin7sdk.Shipin7NetSDK;

public class ConfigurePreference {

    /**
     * Name of the main settings file; most methods and the first-run check in init use it.
     */
    public static final String PREFERENCE_FILE_STRING = "system_config";

    /**
     * Null until init runs, and every accessor dereferences it.
     */
    private Context mContext;
    private static ConfigurePreference singleton;

    /**
     * Stays null when its construction in init throws.
     */
    private StringEncrypUtil mStringEncrypter = null;

    /**
     * Set only in init. It is true when the language key has never been saved, and only
     * saveCurLanguageState writes that key. After the first save, the next init reads false.
     */
    private boolean isFirstRunningApp = false;

    private boolean mIsNewVersion = false;

    public static ConfigurePreference getInstance() {
        if (singleton == null) {
            singleton = new ConfigurePreference();
        }
        return singleton;
    }

    /**
     * The encrypter is built before the first-run check in the same try block. If construction
     * throws, the check is skipped and isFirstRunningApp keeps its value from before the call,
     * false on a new instance.
     */
    public void init(Context context) {
        mContext = context;

        try {
            // 加密使用
            mStringEncrypter = new StringEncrypUtil(
                    "DESede",
                    "ENCRYPTION_KEY_PLACEHOLDER");
            // 判断是否第一次运行
            isFirstRunningApp = !mContext.getSharedPreferences(PREFERENCE_FILE_STRING, Context.MODE_PRIVATE).contains(IS_LAST_LANGUAGE_CHINESE);
        } catch (StringEncrypUtil.EncryptionException e) {
            // The failure is only printed, so init returns normally either way.
            e.printStackTrace();
        }
    }


    // 以下方法获取当前添加的设备信息
    public static String PREFERENCE_FILE_DEVICEMANAGER = "devicemanager";
    /**
     * Of the devicemanager keys, this class writes only the last registration mode; the others are
     * only read here.
     */
    public static String PREFERENCE_KEY_DEVICE_LASTREGMODE = "device_lastregmode";
    public static String PREFERENCE_KEY_IS_ADDDEVICE = "adddevice";
    public static String PREFERENCE_KEY_DEVICE_SERIALNO = "device_serialno";
    public static String PREFERENCE_KEY_DEVICE_ID = "device_id";
    public static String PREFERENCE_KEY_DEVICE_NAME = "device_name";
    public static String PREFERENCE_KEY_DEVICE_REGMODE = "device_regmode";
    public static String PREFERENCE_KEY_DEVICE_IP = "device_ip";
    public static String PREFERENCE_KEY_DEVICE_DDNSADDRESS = "device_ddnsaddress";
    public static String PREFERENCE_KEY_DEVICE_DDNSMARKER = "device_ddnsmarker";
    public static String PREFERENCE_KEY_DEVICE_PORT = "device_port";
    public static String PREFERENCE_KEY_DEVICE_DDNSPORT = "device_ddnsport";
    public static String PREFERENCE_KEY_DEVICE_SUERNAME = "device_username";
    public static String PREFERENCE_KEY_DEVICE_PASSWORD = "device_password";
    public static String PREFERENCE_KEY_DEVICE_CHANNELCOUNT = "device_channelcount";
    public static String PREFERENCE_KEY_DEVICE_IPCHANNELCOUNT = "device_ipchannelcount";
    public static String PREFERENCE_KEY_DEVICE_ZEROCHANNELCOUNT = "device_zerochannelcount";

    /**
     * Records the registration mode in the devicemanager file; getLastRegMode reads it back.
     */
    public void saveThisRegMode(int regMode) {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREFERENCE_KEY_DEVICE_LASTREGMODE, regMode);
        editor.commit();
    }

    public int getLastRegMode() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);

        // If no value has been saved, the result is REG_MODE_IP_DOMAIN, the same default that getInt
        // would give.
        return sp.contains(PREFERENCE_KEY_DEVICE_LASTREGMODE) ? sp.getInt(PREFERENCE_KEY_DEVICE_LASTREGMODE, DeviceConstant.REG_MODE_IP_DOMAIN) : DeviceConstant.REG_MODE_IP_DOMAIN;
    }

    /**
     * 获取当前是否添加了设备
     *
     * @return
     */
    public boolean isAddDevice() {
        // Reads false until something stores true under this key.
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        return sp.getBoolean(PREFERENCE_KEY_IS_ADDDEVICE, false);
    }

    public String getDeviceSerialNo() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        // This getter and the other string getters of the device file return "" when the key is
        // absent.
        return sp.getString(PREFERENCE_KEY_DEVICE_SERIALNO, "");
    }

    public long getDeviceID() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        // Returns -1 when no device id has been stored.
        return sp.getLong(PREFERENCE_KEY_DEVICE_ID, -1);
    }

    public String getDeviceName() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        return sp.getString(PREFERENCE_KEY_DEVICE_NAME, "");
    }

    public int getDeviceRegMode() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        // Defaults to REG_MODE_IP_DOMAIN, matching the default in getLastRegMode.
        return sp.getInt(PREFERENCE_KEY_DEVICE_REGMODE, DeviceConstant.REG_MODE_IP_DOMAIN);
    }

    public String getDeviceIP() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        return sp.getString(PREFERENCE_KEY_DEVICE_IP, "");
    }

    public String getDDNSAddress() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        return sp.getString(PREFERENCE_KEY_DEVICE_DDNSADDRESS, "");
    }

    public String getDDNSMarker() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        return sp.getString(PREFERENCE_KEY_DEVICE_DDNSMARKER, "");
    }

    /**
     * The port getters and the three channel-count getters all return 0 when nothing is stored.
     */
    public int getDevicePort() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        return sp.getInt(PREFERENCE_KEY_DEVICE_PORT, 0);
    }

    public int getDDNSPort() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        return sp.getInt(PREFERENCE_KEY_DEVICE_DDNSPORT, 0);
    }

    public String getDeviceUsername() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        return sp.getString(PREFERENCE_KEY_DEVICE_SUERNAME, "");
    }

    public String getDevicePassword() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        // Returned as stored, without the decryption that getLoginPassword applies to the account
        // password.
        return sp.getString(PREFERENCE_KEY_DEVICE_PASSWORD, "");
    }

    public int getChannelCount() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        return sp.getInt(PREFERENCE_KEY_DEVICE_CHANNELCOUNT, 0);
    }

    public int getIPChannelCount() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        return sp.getInt(PREFERENCE_KEY_DEVICE_IPCHANNELCOUNT, 0);
    }

    public int getZeroChannelCount() {
        SharedPreferences sp = mContext.getSharedPreferences(
                PREFERENCE_FILE_DEVICEMANAGER, Context.MODE_PRIVATE);
        return sp.getInt(PREFERENCE_KEY_DEVICE_ZEROCHANNELCOUNT, 0);
    }




    // 以下方法保存检查默认通道的设置
    public static final String PREFERENCE_GUIDE_CHECK_CHANNEL_FIRST = "check_channel";

    /**
     * Stored in the main settings file, not in the devicemanager file.
     */
    public void saveFirstCheckChannelState(boolean isFirst) {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(PREFERENCE_GUIDE_CHECK_CHANNEL_FIRST, isFirst);
        editor.commit();
    }

    public boolean getFirstCheckChannelState() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // Reads true until saveFirstCheckChannelState stores a value.
        return preferences.getBoolean(PREFERENCE_GUIDE_CHECK_CHANNEL_FIRST, true);
    }


    // 以下方法获取/保存开始直播指导状态
    public static final String PREFERENCE_GUIDE_START_LIVE_FIRST = "start_live";

    public boolean getFirstStartLiveState() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // Reads true until saveFirstStartLiveState stores a value.
        return preferences.getBoolean(PREFERENCE_GUIDE_START_LIVE_FIRST, true);
    }

    public void saveFirstStartLiveState(boolean isFirst) {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(PREFERENCE_GUIDE_START_LIVE_FIRST, isFirst);
        editor.commit();
    }


    // 以下内容保存播放指导状态
    public static final String PREFERENCE_GUIDE_REALPLAY_FIRST = "real_play";

    public boolean getFirstRealPlayState() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // Reads true until saveFirstRealPlayState stores a value.
        return preferences.getBoolean(PREFERENCE_GUIDE_REALPLAY_FIRST, true);
    }

    public void saveFirstRealPlayState(boolean isFirst) {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(PREFERENCE_GUIDE_REALPLAY_FIRST, isFirst);
        editor.commit();
    }



    // 以下方法保存获取密码信息
    public static final String PREFERENCE_PASSWORD = "password";

    /**
     * **
     * 获取配置密码
     * @return
     *
     */
    public String getConfigPassword() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // The config password is kept as given, with no encryption, and reads "" when absent.
        return preferences.getString(PREFERENCE_PASSWORD, "");
    }

    /**
     * **
     * 保存配置密码
     * @param password
     */
    public void saveConfigPassword(String password) {
        SharedPreferences preferences = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCE_PASSWORD, password);
        editor.commit();
    }

    /**
     * **
     * 删除配置密码
     */
    public void removeConfigPassword() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // After removal getConfigPassword returns "" again, the same as before any save.
        editor.remove(PREFERENCE_PASSWORD);
        editor.commit();
    }


    // 以下方法保存萤石云账号登入信息(用户名/密码/自动登入状态)
    public static final String IS_SP7_ACCOUNT_AUTO_LOGIN = "is_sp7_account_auto_login";
    public static final String SP7_ACCOUNT_USENAME = "sp7_account_username";
    public static final String SP7_ACCOUNT_PASSWORD = "sp7_account_password";

    /**
     * **
     * 保存自动登入状态
     * @param isAutoLogin
     */
    public void saveAutoLoginState(boolean isAutoLogin) {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // getAutoLoginState reads this back, defaulting to false.
        editor.putBoolean(IS_SP7_ACCOUNT_AUTO_LOGIN, isAutoLogin);
        editor.commit();
    }

    /**
     * **
     * 保存萤石云登入帐号密码
     * @param username
     * @param password
     */
    public void saveAccountInfo(String username, String password) {

        // The default "" is what gets stored when the password is null or empty, or when
        // encryption throws. Any earlier saved password is overwritten in those cases too.
        String pwd = "";
        if (!TextUtils.isEmpty(password)) {
            try {
                // Only the encrypted form is kept; getLoginPassword reverses it with the same
                // encrypter.
                pwd = mStringEncrypter.encrypt(password);
            } catch (StringEncrypUtil.EncryptionException e) {
                e.printStackTrace();
            }
        }

        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // The username is written even when no password is stored with it.
        editor.putString(SP7_ACCOUNT_USENAME, username);
        editor.putString(SP7_ACCOUNT_PASSWORD, pwd);
        editor.commit();
    }

    public static final String IS_LAST_LANGUAGE_CHINESE = "is_last_language_chinese";

    /**
     * The Boolean is unboxed for putBoolean, so a null argument throws NullPointerException.
     */
    public void saveCurLanguageState(Boolean isChinese) {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // This is the key that init checks, so once it is written, later runs are not treated as
        // first runs.
        editor.putBoolean(IS_LAST_LANGUAGE_CHINESE, isChinese);
        editor.commit();
    }

    /**
     * **
     * 判断是否上次语言为中文
     * @return
     */
    public boolean getLastLanguageState() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // Reads true when no language has been saved yet.
        return preference.getBoolean(IS_LAST_LANGUAGE_CHINESE, true);
    }

    /**
     * **
     * 获取萤石云账号自动登入状态
     * @return
     *
     */
    public boolean getAutoLoginState() {

        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        return preference.getBoolean(IS_SP7_ACCOUNT_AUTO_LOGIN, false);
    }

    /**
     * **
     * 获取萤石云登入用户名
     * @return
     */
    public String getLoginUsername() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // Stored in plain form, unlike the password next to it.
        return preference.getString(SP7_ACCOUNT_USENAME, "");
    }

    /**
     * **
     * 获取萤石云登入帐号密码
     * @return
     */
    public String getLoginPassword() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // An absent value reads as "" and skips decryption.
        String password = preference.getString(SP7_ACCOUNT_PASSWORD, "");
        //解密
        String pwd = "";
        if (!TextUtils.isEmpty(password)) {
            try {
                // If decryption throws, the method still returns "", so callers cannot tell a
                // failed decryption from an empty saved value.
                pwd = mStringEncrypter.decrypt(password);
            } catch (StringEncrypUtil.EncryptionException e) {
                e.printStackTrace();
            }
        }
        return pwd;
    }


    // 以下方法获取硬件码
    private static final String HARDWARE_CODE = "hardware_code";

    /**
     * **
     * 获取硬件码
     * @return
     */
    public String getHardwareCode() {

        // The hardware code is computed once and then cached in the main settings file.
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        String hardwareCode = preference.getString(HARDWARE_CODE, "");
        if (hardwareCode == null || "".equals(hardwareCode)) {
            // The SDK is asked using the application instance rather than mContext.
            hardwareCode = Shipin7NetSDK.getHarewareCode(CustomApplication.getInstance());
            SharedPreferences.Editor editor = preference.edit();
            // If the SDK gives back an empty string, the cached value stays empty and the next
            // call asks the SDK again.
            editor.putString(HARDWARE_CODE, hardwareCode);
            editor.commit();
        }

        return hardwareCode;
    }

    // 以下方法获取/保存SP7更新版本信息
    public static final String PREFERENCE_CURRENT_VERSION_CODE = "current_version_code";
    public static final String PREFERENCE_UPDATE_VERSION_CODE = "update_version_code";
    public static final String PREFERENCE_UPDATE_VERSION = "update_version";
    public static final String PREFERENCE_UPDATE_RECENT_CHANGES = "update_recent_changes";

    /**
     * Writes the update version code, name and change notes in one commit; the current version
     * code is left alone.
     */
    public void saveVersionInfo(int versionCode, String version,
                                String recentChanges) {

        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(PREFERENCE_UPDATE_VERSION_CODE, versionCode);
        editor.putString(PREFERENCE_UPDATE_VERSION, version);
        editor.putString(PREFERENCE_UPDATE_RECENT_CHANGES, recentChanges);
        editor.commit();
    }

    public int getLastVersionCode() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // Reads 0 before saveCurVersionCode has run. On a fresh install this is 0 against an
        // update code of 1.
        return preference.getInt(PREFERENCE_CURRENT_VERSION_CODE, 0);
    }

    public void saveCurVersionCode(int curVersionCode) {
        SharedPreferences preferences = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCE_CURRENT_VERSION_CODE, curVersionCode);
        editor.commit();
    }

    public int getUpdateVersionCode() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);

        // Reads 1 when saveVersionInfo has never run, one above the 0 default of
        // getLastVersionCode.
        return preferences.getInt(PREFERENCE_UPDATE_VERSION_CODE, 1);
    }

    public String getUpdateVersion() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        return preference.getString(PREFERENCE_UPDATE_VERSION, "");
    }

    public String getUpdateRecentChanges() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        return preference.getString(PREFERENCE_UPDATE_RECENT_CHANGES, "");
    }


    // 以下方法是为了实现用户取消软件升级
    public static final String PREFERENCE_UPDATE_CANCEL = "update_set_cancel";

    public boolean isUpdateCancel() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // Reads false when the key is absent, so removeUpdateCancel and saving false give the same
        // result here.
        return preference.getBoolean(PREFERENCE_UPDATE_CANCEL, false);
    }

    public void saveUpdateCancelState(boolean isUpdateCancel) {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(PREFERENCE_UPDATE_CANCEL, isUpdateCancel);
        editor.commit();
    }

    public void removeUpdateCancel() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Deletes the key outright, which makes isUpdateCancel fall back to its false default.
        editor.remove(PREFERENCE_UPDATE_CANCEL);
        editor.commit();
    }


    // 以下方法保存流量统计信息
    public static final String PREFERENCE_CURRENT_TIME = "current_time";
    public static final String PREFERENCE_MOBILE_TODAY_TRAFFIC = "mobile_today_traffic";
    public static final String PREFERENCE_MOBILE_MONTH_TRAFFIC = "mobile_month_traffic";
    public static final String PREFERENCE_MOBILE_HISTORY_TRAFFIC = "mobile_history_traffic";
    public static final String PREFERENCE_WIFI_TODAY_TRAFFIC = "wifi_today_traffic";
    public static final String PREFERENCE_WIFI_MONTH_TRAFFIC = "wifi_month_traffic";
    public static final String PREFERENCE_WIFI_HISTORY_TRAFFIC = "wifi_history_traffic";

    /**
     * **
     * 获取最后一次记录时间
     *
     * @return
     *
     */
    public String getLastTime() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // The time string is stored exactly as passed to saveTrafficData; its format is set by the
        // caller.
        return preference.getString(PREFERENCE_CURRENT_TIME, "");
    }

    /***
     * 获取流量信息
     *
     * @return
     */
    public long getMobileTodayTraffic() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // Each traffic getter returns 0 when saveTrafficData has never run.
        return preference.getLong(PREFERENCE_MOBILE_TODAY_TRAFFIC, 0);
    }

    public long getMobileMonthTraffic() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        return preference.getLong(PREFERENCE_MOBILE_MONTH_TRAFFIC, 0);
    }

    public long getMobileHistoryTraffic() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        return preference.getLong(PREFERENCE_MOBILE_HISTORY_TRAFFIC, 0);
    }

    public long getWifiTodayTraffic() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        return preference.getLong(PREFERENCE_WIFI_TODAY_TRAFFIC, 0);
    }

    public long getWifiMonthTraffic() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        return preference.getLong(PREFERENCE_WIFI_MONTH_TRAFFIC, 0);
    }

    public long getWifiHistoryTraffic() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        return preference.getLong(PREFERENCE_WIFI_HISTORY_TRAFFIC, 0);
    }

    /***
     * 保存流量数据
     *
     * @param mMobileToday
     * @param mMobileMonth
     * @param mMobileTotal
     * @param mWifiToday
     * @param mWifiMonth
     * @param mWifiTotal
     * @param convertDateToStr
     */
    public void saveTrafficData(long mMobileToday, long mMobileMonth,
                                long mMobileTotal, long mWifiToday, long mWifiMonth,
                                long mWifiTotal, String convertDateToStr) {
        // All six counters and the time string go into one editor and one commit, so they are
        // saved as a set.
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong(PREFERENCE_MOBILE_TODAY_TRAFFIC, mMobileToday);
        editor.putLong(PREFERENCE_MOBILE_MONTH_TRAFFIC, mMobileMonth);
        editor.putLong(PREFERENCE_MOBILE_HISTORY_TRAFFIC, mMobileTotal);
        editor.putLong(PREFERENCE_WIFI_TODAY_TRAFFIC, mWifiToday);
        editor.putLong(PREFERENCE_WIFI_MONTH_TRAFFIC, mWifiMonth);
        editor.putLong(PREFERENCE_WIFI_HISTORY_TRAFFIC, mWifiTotal);
        editor.putString(PREFERENCE_CURRENT_TIME, convertDateToStr);
        editor.commit();
    }


    public boolean isFirstRunning() {
        return isFirstRunningApp;
    }



    /**
     * One key serves both saveGCMRegisterTime and getGCMExpirationTime.
     */
    private static final String GCM_PROPERTY_ON_SERVER_EXPIRATION_TIME =
            "onServerExpirationTimeMs";
    /**
     * Default lifespan (6 days) of a registration until it is considered expired.
     */
    public static final long GCM_REGISTRATION_EXPIRY_TIME_MS = 1000L * 3600 * 24 * 6;
    /**
     * **
     * 保存GCM注册时间
     *
     * @param time
     */
    public void saveGCMRegisterTime(long time) {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Whatever time the caller passes is stored as given; nothing is added here.
        editor.putLong(GCM_PROPERTY_ON_SERVER_EXPIRATION_TIME, time);
        editor.commit();
    }

    /**
     * **
     * 获取GCM注册时间
     *
     * @return
     */
    public long getGCMExpirationTime() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // Returns the value last passed to saveGCMRegisterTime, or -1 if none was saved.
        return preference.getLong(GCM_PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
    }


    public static final String PREFERENCE_WINDOW_MODE = "window_mode";

    public void saveLastWindow(int windowMode) {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // getWindowMode reads this back.
        editor.putInt(PREFERENCE_WINDOW_MODE, windowMode);
        editor.commit();
    }

    public int getWindowMode() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // Defaults to WINDOW_MODE_TWO when none has been saved.
        return preference.getInt(PREFERENCE_WINDOW_MODE, WindowGroup.WINDOW_MODE_TWO);
    }

    public static final String GCM_REGISTER_ID = "gcmRegisterID";

    public void saveGCMRegisterID(String registerID) {

        // A null or empty id is ignored, so the earlier saved id stays.
        if (!TextUtils.isEmpty(registerID)) {
            SharedPreferences preference = mContext.getSharedPreferences(
                    PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(GCM_REGISTER_ID, registerID);
            editor.commit();
        }
    }

    public String getGCMRegisterID() {
        SharedPreferences preference = mContext.getSharedPreferences(
                PREFERENCE_FILE_STRING, Context.MODE_PRIVATE);
        // Reads "" until a non-empty id has been saved.
        return preference.getString(GCM_REGISTER_ID, "");
    }


}
