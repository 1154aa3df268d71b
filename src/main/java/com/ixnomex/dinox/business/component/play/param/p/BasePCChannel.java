package com.ixnomex.dinox.business.component.play.param.p;

/**
 * 视频通道信息
 * <p>
 * 包含：
 *  通道号、通道码流类型
 */
public class BasePCChannel
{
    /**
     * 通道号
     */
    private int mChannelNo = -1;

    /**
     * 通道码流类型
     */
    private int mChannelStreamType = -1;

    /**
     * Description: 初始化视频通道信息数据 <br>
     * 
     * @param channelNo
     *            通道号。
     *            可选项：无。
     * @param channelStreamType
     *            通道码流类型。
     *            可选项：无。
     */
    public BasePCChannel(int channelNo, int channelStreamType)
    {
        super();
        // Both values are stored as given with no range check, so -1 or any other int passes
        // through unchanged.
        this.mChannelNo = channelNo;
        this.mChannelStreamType = channelStreamType;
    }
    
    /**
     * Description: 设置码流类型 <br>
     * 
     * @param channelStreamType
     *            码流类型
     *            可选项：无
     */
    public void setStreamType(int channelStreamType)
    {
        // The stream type can change after construction while the channel number cannot, because
        // there is no setter for it.
        this.mChannelStreamType = channelStreamType;
    }
    
    /**
     * Description: 获取码流类型 <br>
     * 
     * @return 返回码流类型 <br>
     */
    public int getStreamType()
    {
        return mChannelStreamType;
    }
    
    /**
     * Description: 获取视频通道号 <br>
     */
    public int getChannelNo()
    {
        // Fixed at construction, so switching to another channel means building a new channel
        // object.
        return mChannelNo;
    }
}
