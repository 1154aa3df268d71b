package com.ixnomex.dinox.business.interfaces;

import com.ixnomex.dinox.entity.EZVIZDevice;

/**
 * 萤石设备业务接口
 */
public interface IEZVIZDeviceOperateBusiness {

    /**
     * 校验局域网中的设备状态
     *
     * @param mEZVIZDevice 萤石设备
     */
    void checkLan(EZVIZDevice mEZVIZDevice);

    /**
     * 获取操作验证码
     *
     * @param mEZVIZDevice 萤石设备
     * @return boolean 设置成功true;设置失败false;
     */
    boolean getOperationCode(EZVIZDevice mEZVIZDevice);

    /**
     * 请求萤石视频流的回调接口，使用萤石接口获取到加密密码后传入
     */
    interface IRequestDeviceStreamPwdListener {
        /**
         * Returns the stream encryption password for the given device. getDeviceStreamPwd depends
         * on this listener having been set first through setRequestPwdListener.
         */
        String requestPwd(EZVIZDevice device);
    }

    /**
     * 设置提供的获取设备加密流密码的监听器
     *
     * @param listener 提供的获取设备加密流密码的监听器
     */
    void setRequestPwdListener(IRequestDeviceStreamPwdListener listener);


    /**
     * 获取设备对应的加密流Key<br>
     * 注意：需要先设置密码获取的监听器，然后获取!!!
     *
     * @param mEZVIZDevice 萤石设备
     * @return boolean true:成功;false:失败
     */
    boolean getDeviceStreamPwd(EZVIZDevice mEZVIZDevice);
}
