package com.ixnomex.dinox.business.interfaces;

import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.LocalChannel;

 /**
 * 码流参数业务逻辑接口
 */
public interface IStreamConfigBusiness {

    /**
     * 4500设备请求获得设备码流能力
     *
     * @param mDevice mDevice
     * @param mChannel mChannel
     * @return boolean true:成功,false:失败
     */
    boolean getAbility(LocalDevice mDevice, LocalChannel mChannel);

    /**
     * 创建用于获取通道Stream的线程
     *
     * @param mDevice mDevice
     * @param mChannel mChannel
     */
    void createChannelStreamConfig(LocalDevice mDevice, LocalChannel mChannel);

    /**
     * 销毁用于获取通道Stream的线程
     *
     * @param mChannel mChannel
     */
    void destroyChannelStreamConfig(LocalChannel mChannel);

    /**
     * 销毁全部的通道Stream线程
     */
    void destroyAllChannelStreamConfig();

    /**
     * 设置通道不支持子码流
     *
     * @param mChannel mChannel
     */
    void setNotSupportSubStream(LocalChannel mChannel);

    /**
     * 获取视频参数
     *
     * @param mChannel mChannel
     * @return boolean true:成功,false:失败
     */
    boolean getStreamParameter(LocalChannel mChannel);

    /**
     * 更改主副码流设置
     * @param mChannel       通道
     * @param streamType      码流类型
     *
     * @return boolean true:成功;false:失败
     */
    boolean switchStreamType(LocalChannel mChannel, int streamType);

    /**
     * 视频参数向服务器发送命令
     *
     * @param mChannel mChannel
     * @return boolean true:成功;false:失败
     */
    boolean setStreamParameter(LocalChannel mChannel);
}
