package com.ixnomex.dinox.business.interfaces;

import com.hikvision.shipin7sdk.bean.resp.SearchDevice;

/**
 * 萤石云账号添加的设备管理业务逻辑接口
 */
public interface IEZVIZAccountDeviceBusiness {

    /**
     * 从服务器查询设备信息
     *
     * @param deviceID 设备ID
     * @return SearchDevice 设备信息
     */
    SearchDevice searchDeviceWithServer(String deviceID);

    /**
     * 添加萤石设备
     *
     * @param deviceID  deviceID
     * @param operation operation
     * @return boolean true:成功; false:失败
     */
    boolean addDeviceWithServer(String deviceID, String operation);

    /**
     * 删除萤石设备
     *
     * @param deviceID deviceID
     * @return boolean true:成功; false:失败
     */
    boolean deleteDeviceWithServer(String deviceID);

    /**
     * 获取全部萤石设备
     *
     * @param isRefresh true:远程刷新，获取全部Device。false:本地获取
     * @param account   萤石账号用户名
     */
    void getAllDevicesWithServer(boolean isRefresh, String account);
}
