/*
 * Initialises the network SDK from the constructor. It initialises the SDK, points the ability
 * paths at the APK file and external storage, and does a read-modify-write of the local SDK config
 * that enables ability parsing and fills the protect key. It then sets an 8-second connect
 * timeout. Calling init again repeats the whole sequence.
 */
package com.ixnomex.dinox.app.init;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import com.hikvision.keyprotect.KeyProtect;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_SDKLOCAL_CFG;

public class NetSDKInitControl {
    private Context mContext;

    public NetSDKInitControl(Context context) {
        mContext = context;

        init();
    }

    public void init() {
        // 初始化SDK资源
        HCNetSDK.getInstance().NET_DVR_Init();
        // 获取apk文件路径
        String ptah = ((ContextWrapper) mContext).getPackageResourcePath();
        HCNetSDK.getInstance().NET_DVR_SetSimAbilityPath(ptah, Environment.getExternalStorageDirectory().getPath());
        // 读取sdk配置信息
        NET_DVR_SDKLOCAL_CFG struSdkCfg = new NET_DVR_SDKLOCAL_CFG();
        // The current config is read first, so only the fields changed below differ when it is
        // written back.
        HCNetSDK.getInstance().NET_DVR_GetSDKLocalConfig(struSdkCfg);
        //开启解密能力集解析
        struSdkCfg.byEnableAbilityParse = 1;
        //设置配置信息
        byte[] byScrkey = new byte[21]; // protect key placeholder
        // Fills the 128-byte byProtectKey field of the config before the config is written back.
        KeyProtect.getInstance().ENCRYPT_GetKey(byScrkey, 21, struSdkCfg.byProtectKey, 128);
        //设置sdk配置信息
        HCNetSDK.getInstance().NET_DVR_SetSDKLocalConfig(struSdkCfg);

        //参数设置接口
        HCNetSDK.getInstance().NET_DVR_SetConnectTime(8 * 1000);
    }
}
