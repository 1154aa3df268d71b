package com.ixnomex.dinox.business.interfaces;

import android.content.Context;
import android.content.Intent;

import com.ixnomex.dinox.entity.CloudMessage;

/**
 * 推送端：Google GCM等其他方式提供的IP协议接口和回调接口中解析返回值
 */
public interface ICloudMsgParseBusiness {

    // MARK: 处理Google GCM回调的协议

    /**
     * 处理Google GCM回调
     * @param action String类型数据
     * @return Intent类型数据
     */
    public Intent gcmErrorToIntent(String action);

    /**
     * 处理推送func<br>
     * 1、区别对待push的消息是【回复确认】型还是【正常push】型
     * 2、本地缓存获得【最新版本号】处理
     * @param context  上下文对象
     * @param intent   从GooglePlay返回数据
     * @return CloudMessage 接收到的CloudMessage
     */
    public CloudMessage parseLocalMessage(Context context, Intent intent);

    /**
     * 推送作为Notification进行处理处理<br>
     * 写入并保存到数据库中，对未读数字进行更新<br>
     * 在Notification上进行push提示
     * @param intent Google GCM返回数据
     */
    public void setMessageToNotification(Intent intent);
}
