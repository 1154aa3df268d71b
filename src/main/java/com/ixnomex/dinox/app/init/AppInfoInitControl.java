/*
 * Works out at construction whether this launch is a fresh install or a version change. It
 * compares the version code stored in preferences with the installed one and saves the installed
 * code when they differ. The class also answers app name, version and foreground queries, caches a
 * WiFi flag that updateWiFiStatus refreshes, and reads the app password from preferences. It keeps
 * a running flag that only its setter changes.
 */
package com.ixnomex.dinox.app.init;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.NetStatusUtil;

import java.util.List;

public class AppInfoInitControl {
    private Context mContext = null;

    /**
     * Cached by updateWiFiStatus; because the field is public, other code can also read or
     * overwrite it directly.
     */
    public boolean mIsWifiConnect = false;

    // 是否是一次版本更新
    private boolean mIsNewVersion = false;

    /** 是否是刚安装程序的标识 */
    private boolean mIsNewInstall = false;

    private int mLastVersionCode = 0;

    private boolean mIsProgressRunning = false;

    public AppInfoInitControl(Context context) {
        mContext = context;

        init();
    }

    private void init() {
        // A stored value of 0 is taken to mean no version was ever saved.
        mLastVersionCode = ConfigurePreference.getInstance().getLastVersionCode();

        // For example, stored 0 and installed 12 make both isNewInstall and isNewVersion true;
        // stored 11 and installed 12 make only isNewVersion true; stored 12 and installed 12 make
        // neither true.
        if (mLastVersionCode == 0) {
            mIsNewInstall = true;
        }

        int curVersionCode = getCurVersionCode();

        if (mLastVersionCode != curVersionCode) {
            // Saving here means the next launch compares against the current code, so both flags
            // hold only for this process.
            ConfigurePreference.getInstance().saveCurVersionCode(curVersionCode);

            mIsNewVersion = true;
        }
    }

    public String getAppVersion() {
        // Returned unchanged if the package lookup fails.
        String version = "4.1.0";

        try {
            // 获取packagemanager的实例
            PackageManager packageManager = mContext.getPackageManager();
            // getPackageName()是当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public int getCurVersionCode() {
        // Stays 0 if the package lookup fails.
        int versionCode = 0;

        try {
            // 获取packagemanager的实例
            PackageManager packageManager = mContext.getPackageManager();
            // getPackageName()是当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public int getLastVersionCode() {
        return mLastVersionCode;
    }

    /**
     * 判断本次登陆是否是新更新版本登陆
     */
    public boolean isNewVersion() {
        return mIsNewVersion;
    }

    /**
     * 判断本次登陆是否是新成功安装后登陆
     */
    public boolean isNewInstall() {
        return mIsNewInstall;
    }

    /**
     * 获取应用程序名称
     */
    public String getAppName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;

        try {
            packageManager = mContext.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * 判断本程序是否处于前台
     */
    public boolean isTopActivity() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the single most recent task and compares its top activity's package with
        // ours, ignoring case and surrounding whitespace.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);

        if (tasksInfo.size() > 0) {
            if (mContext.getPackageName().trim().equalsIgnoreCase(tasksInfo.get(0).topActivity.getPackageName().trim())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 更新wifi连接状态
     */
    public void updateWiFiStatus() {
        // With no connectivity at all the flag is forced to false without checking WiFi.
        if (!NetStatusUtil.isNetConnectivity()) {
            mIsWifiConnect = false;
        } else {
            mIsWifiConnect = NetStatusUtil.isWifiConnect();
        }
    }

    /**
     * 判断连接状态是否是Wifi
     */
    public boolean isWiFiConnect() {
        return mIsWifiConnect;
    }


    /**
     * 判断程序是否设置了密码
     */
    public boolean isSetPassword() {
        // A password counts as set only when it is non-null and non-empty.
        return !TextUtils.isEmpty(ConfigurePreference.getInstance().getConfigPassword());
    }


    /**
     * 获取程序密码
     */
    public String getAppPassword() {
        return ConfigurePreference.getInstance().getConfigPassword();
    }

    /**
     * 标识进程是否运行中
     *
     * @param isRunning true 运行中  false 没运行中
     */
    public void setProcessRunning(boolean isRunning) {
        // Only stored here; isPorcessRunning returns it.
        mIsProgressRunning = isRunning;
    }

    public boolean isPorcessRunning() {
        return mIsProgressRunning;
    }

}
