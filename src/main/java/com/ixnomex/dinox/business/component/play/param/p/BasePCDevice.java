package com.ixnomex.dinox.business.component.play.param.p;

/**
 * 基本设备信息，包含：
 * 码流加密开关、码流加密密码
 */
public class BasePCDevice
{
    /**
     * 码流加密开关
     */
    private boolean mIsStreamEncryOpen = false;
    
    /**
     * 码流加密密码
     */
    private String mStreamEncryptPwd = null;
    
    /**
     * Description: 初始化基本设备信息数据 <br>
     * 
     * @param isStreamEncryptOpen
     *            码流加密开关
     *            可选项：无。
     * @param streamEncryptPassword
     *            码流加密密码。
     *            可选项：无。
     */
    public BasePCDevice(boolean isStreamEncryptOpen, String streamEncryptPassword)
    {
        super();
        // The switch and the password are stored on their own, so the switch can be on while the
        // password is null or empty.
        this.mIsStreamEncryOpen = isStreamEncryptOpen;
        this.mStreamEncryptPwd = streamEncryptPassword;
    }
    
    /**
     * Description: 设置码流加密开关 <br>
     * 
     * @param streamEncrypt
     *            码流加密开关
     *            可选项：无。
     */
    public void setStreamEncryptOpen(boolean streamEncrypt)
    {
        // Changing the switch leaves the stored password as it is.
        this.mIsStreamEncryOpen = streamEncrypt;
    }

    /**
     * Description: 获取码流加密开关 <br>
     * 
     * @return 码流加密开关 <br>
     */
    public boolean isStreamEncryptOpen()
    {
        return mIsStreamEncryOpen;
    }

    /**
     * Description: 设置码流加密密码 <br>
     * 
     * @param streamEncryptPwd
     *            码流加密密码。
     *            可选项：无。
     */
    public void setStreamEncryptPwd(String streamEncryptPwd)
    {
        // The password is kept as a plain String reference with no copying or checking, so null is
        // accepted.
        this.mStreamEncryptPwd = streamEncryptPwd;
    }

    /**
     * Description: 获取码流加密密码 <br>
     * 
     * @return 码流加密密码 <br>
     */
    public String getStreamEncryptPwd()
    {
        // May return null when no password was given.
        return mStreamEncryptPwd;
    }
}
