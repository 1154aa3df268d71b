/*
 * Lazily fetches the ConnectivityManager and PackageManager from the application and caches them
 * in one shared instance, with synchronized getters so the lazy fetch runs once.
 */
package com.ixnomex.dinox.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

public class SystemManager {
    private static SystemManager mSingleton = null;
    private ConnectivityManager mConnectivityManager;
    private PackageManager mPackageManager;

    /**
     * 单例
     */
    public static synchronized SystemManager getInstance() {
        if (mSingleton == null) {
            mSingleton = new SystemManager();
        }

        return mSingleton;
    }

    public synchronized ConnectivityManager getConnectivityManager() {
        if (mConnectivityManager == null) {
            // Fetched on first call through CustomApplication.getInstance, so this must not run
            // before CustomApplication.onCreate.
            mConnectivityManager = (ConnectivityManager) CustomApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return mConnectivityManager;
    }

    public synchronized PackageManager getPackageManager() {
        if (mPackageManager == null) {
            // Cached like the connectivity manager above, under the same precondition.
            mPackageManager = CustomApplication.getInstance().getPackageManager();
        }

        return mPackageManager;
    }
}
