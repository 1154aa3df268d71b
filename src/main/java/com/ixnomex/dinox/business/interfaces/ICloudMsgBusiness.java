package com.ixnomex.dinox.business.interfaces;

import com.ixnomex.dinox.entity.LocalDevice;

/**
 * 推送端：Google GCM push server IP协议接口
 */
public interface ICloudMsgBusiness {

    // MARK: 本地push server IP协议

    /**
     * 初始化所有设备的方法
     */
    public void initAllDevice();

    /**
     * 打开设备的消息推送业务的方法
     *
     * @param device 设备实体类
     * @return boolean true：成功;false：失败
     */
    public boolean openDeviceCloudMessage(LocalDevice device);

    /**
     * 关闭设备的消息推送业务的方法
     *
     * @param device 设备实体类
     * @return boolean true：成功;false：失败
     */
    public boolean closeDeviceCloudMessage(LocalDevice device);


    // MARK: ##### 云服务器IP协议

    /**
     * 注册手机设备推送服务的方法
     *
     * @param deviceToken deviceToken
     * @return boolean true：成功;false：失败
     */
    public boolean registerMobileDeviceWithPushServer(String deviceToken);

    /**
     * 终止手机设备推送服务的方法
     *
     * @param deviceToken deviceToken
     * @return boolean true：成功;false：失败
     */
    public boolean unregisterMobileDeviceWithPushServer(String deviceToken);

    /**
     * 云端删除绑定Google Device
     *
     * @param device 设备实体类
     * @return boolean true:成功,false:失败
     */
    public boolean deleteDeviceWithDDNSServer(LocalDevice device);

    /**
     * 云端删除已绑定Google Device
     *
     * @return boolean true:成功,false:失败
     */
    public boolean cleanAllDeviceFromMobileDeviceWithDDNSServer();
}
