package com.ixnomex.dinox.business.component.play.param.p;

/**
 * 本地设备
 * <p>
 * 包含：
 * 用户信息，码流加密开关，码流加密密码
 */
public class LocalPCDevice extends BasePCDevice
{
    /**
     * 用户信息
     */
    private int mUserID = -1;
    
    /**
     * Description: 初始化本地设备信息数据 <br>
     * 
     * @param userID
     *            用户信息
     * @param isStreamEncryptOpen
     *            码流加密开关
     * @param streamEncryptPassword
     *            码流加密密码
     */
    public LocalPCDevice(int userID, boolean isStreamEncryptOpen, String streamEncryptPassword)
    {
        super(isStreamEncryptOpen, streamEncryptPassword);
        // The user ID is fixed at construction and has no setter. -1 is only the field default and
        // is always overwritten by the constructor.
        this.mUserID = userID;
    }
    
    /**
     * Description: 获取用户ID <br>
     * 
     * @return sdk用户标识 <br>
     */
    public int getUserID()
    {
        // Returns whatever ID the caller supplied, with no validity check.
        return mUserID;
    }
}
