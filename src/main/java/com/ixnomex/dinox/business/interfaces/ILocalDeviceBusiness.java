package com.ixnomex.dinox.business.interfaces;

import android.content.Context;

import com.ixnomex.dinox.entity.LocalDevice;

/**
 * 本地设备业务逻辑接口
 */
public interface ILocalDeviceBusiness {

    /**
     * 4500相关业务逻辑初始化
     *
     * @param context context
     */
    void init(Context context);

    /**
     * 在线情况下请求更新通道名字<br>
     * 此时必须处于登录狀态 本方法无登录
     *
     * @param mDevice mDevice
     * @return boolean true:成功;false:失败
     */
    boolean requestToUpdateChannelNameBG(LocalDevice mDevice);

    /**
     * 向服务器请求修改的Http端口
     *
     * @param mDevice mDevice
     * @return boolean true:成功;false:失败
     */
    boolean requestToGetHttpPort(LocalDevice mDevice);

    /**
     * 登录业务逻辑处理<br>
     * 更新通道名<br>
     * 获取能力<br>
     * 初始化新增设备通道图片<br>
     * 获取通道Stream<br>
     * 获取通道连接状态<br>
     * 获取抓拍能力<br>
     *
     * @param mDevice LocalDevice
     * @return boolean true:成功;false:失败
     */
    boolean login(LocalDevice mDevice);

    /**
     * 登出业务逻辑，需要进入等待界面
     *
     * @param mDevice LocalDevice
     */
    void logoutDelay(LocalDevice mDevice);

    /**
     * 删除推送和删除在线用户时不用进入等待界面，直接登出
     *
     * @param mDevice LocalDevice
     */
    void logoutImmediately(LocalDevice mDevice);

    /**
     * 云端删除已绑定Google Cloud Device<br>
     *
     * @param mDevice LocalDevice
     * @return boolean true:成功,false:失败
     */
    boolean deleteDeviceWithCloseGCM(LocalDevice mDevice);

    /**
     * 版本更新
     *
     * @param isFirstInstall true:首次安装（添加Demo设备），false:升级
     * @param oldVersionCode 升级前的版本号
     */
    void versionUpdate(boolean isFirstInstall, int oldVersionCode);
}
