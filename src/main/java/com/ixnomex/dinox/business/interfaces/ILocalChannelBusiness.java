package com.ixnomex.dinox.business.interfaces;

import com.ixnomex.dinox.entity.channel.LocalChannel;

import java.util.Calendar;

/**
 * 本地通道业务逻辑接口
 */
public interface ILocalChannelBusiness {
    /**
     * 搜索回放文件操作
     *
     * @param deviceUserID 设备登录返回的用户ID
     * @param mChannel  Channel实体类
     * @param startTime 搜索录像的起始时间
     * @param stopTime  搜索录像的停止时间
     * @return boolean true:成功,false:失败
     */
    boolean searchFile(int deviceUserID, LocalChannel mChannel, Calendar startTime, Calendar stopTime);

    /**
     * 终止搜索文件线程
     *
     * @param mChannel mChannel
     */
    void abortSearchFile(LocalChannel mChannel);
}
