package com.ixnomex.dinox.business.interfaces;

import com.ixnomex.dinox.entity.LocalDevice;

/**
 * 报警输出业务逻辑接口
 */
public interface IOutputAlarmBusiness {
    /**
     * 获取报警输出参数配置
     *
     * @param mDevice 设备类实体
     * @return boolean true:成功;false:失败
     */
    boolean requestTogetOutPutAlarm(LocalDevice mDevice);

    /**
     * 设置报警输出参数
     *
     * @param mDevice         设备类实体
     * @param mOutPutalaramCf OutPutalaramConfig
     * @return boolean true:成功;false:失败
     */
    boolean requestToSetOutPutAlarm(LocalDevice mDevice, LocalDevice.OutputAlarmConfig mOutPutalaramCf);
}
