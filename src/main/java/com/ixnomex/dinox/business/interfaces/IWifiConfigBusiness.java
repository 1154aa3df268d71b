package com.ixnomex.dinox.business.interfaces;

import android.graphics.Bitmap;

import com.ixnomex.dinox.entity.WiFi;

/**
 * WiFi相关业务逻辑接口
 */
public interface IWifiConfigBusiness {

    /**
     * 创建quick Setup 图片
     *
     * @param mWiFi WiFi参数
     * @param width 宽
     * @param height 高
     * @return Bitmap 图片
     */
    Bitmap createImage(WiFi mWiFi, int width, int height);
}
