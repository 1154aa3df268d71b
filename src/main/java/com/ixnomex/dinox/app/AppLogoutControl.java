/*
 * Lazily created singleton whose logout step signs out of the EZVIZ account only, passing false to
 * that call.
 */
package com.ixnomex.dinox.app;

import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;

public class AppLogoutControl {

    private static AppLogoutControl mSingleton = null;

    public static synchronized AppLogoutControl getInstance() {
        if (mSingleton == null)
            mSingleton = new AppLogoutControl();
        return mSingleton;
    }

    public void logoutApp() {
        //注销萤石云
        EZVIZAccountBusiness.getInstance().logout(false);
    }
}
