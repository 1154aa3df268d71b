package com.ixnomex.dinox.business.interfaces;

import android.content.Context;

/**
 * 推送端：Google GCM push server IP协议接口
 */
public interface IGCMBusiness {

    /**
     * 推送通知可用性监测<br>
     * 该方法检测移动设备是否支持GCM服务
     *
     * @param context context
     * @return boolean true:成功,false:失败
     */
    public boolean isMobileDeviceSupportGCM(Context context);
}
