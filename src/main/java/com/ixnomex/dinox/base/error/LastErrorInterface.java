package com.ixnomex.dinox.base.error;

/**
 * @Desc 错误码接口
 */
public interface LastErrorInterface {
    /**
     * 设置错误码
     * @param error 错误码
     */
    public void setLastError(int error);

    /**
     * 设置CAS错误码
     * @param error 错误码
     */
    public void setLastErrorCAS(int error);

    /**
     * 设置RTSP错误码
     * @param error 错误码
     */
    public void setLastErrorRTSP(int error);

    /**
     * 设置PlaySDK错误码
     * @param error 错误码
     */
    public void setLastErrorPlaySDK(int error);

    /**
     * 获取错误码
     * @return 返回错误码
     */
    public int getLastError();
}
