/*
 * Checks once at construction whether the device supports GCM and caches the answer. loginInit
 * runs GCM registration and then device initialisation on a new background thread.
 */
package com.ixnomex.dinox.app.init;

import android.content.Context;

import com.ixnomex.dinox.business.cloudmessage.CloudMsgBusiness;
import com.ixnomex.dinox.business.cloudmessage.GCMUtils;

public class GCMInitControl {
    private Context mContext;

    /**
     * 是否支持GCM移动服务
     */
    private boolean mIsSupportGCM = false;

    public GCMInitControl(Context _context) {
        mContext = _context;

        // Computed only here, so later changes in device support are not seen.
        mIsSupportGCM = GCMUtils.isMobileDeviceSupportGCM(mContext);
    }

    /**
     * 判断是否支持GCM移动服务
     */
    public boolean isSupportGCM() {
        return mIsSupportGCM;
    }

    /**
     * 登陆初始化GCM服务
     */
    public void loginInit() {
        // Each call starts a new unjoined thread, so repeated calls run concurrently, and
        // registration happens before initAllDevice within each thread.
        new Thread() {
            @Override
            public void run() {
                GCMUtils.registerToGoogle();
                CloudMsgBusiness.getInstance().initAllDevice();
            }
        }.start();
    }
}
