package com.ixnomex.dinox.business.component.play.param.p;

/**
 * 本地设备视频通道信息
 * <p>
 * 包括：
 * 视频通道类型
 */
public class LocalPCChannel extends BasePCChannel
{
    /**
     * 视频通道类型
     */
    private int mChannelType = -1;
    
    /**
     * Description: 初始化本地设备通道视频数据 <br>
     * 
     * @param channelType
     *            通道类型。
     *            可选项：无。
     * @param channelNo
     *            通道号。
     *            可选项：无。
     * @param channelStreamType
     *            通道码流类型。
     *            可选项：无。
     */
    public LocalPCChannel(int channelType, int channelNo, int channelStreamType)
    {
        // The channel number and stream type go to the base class, and only the channel type is
        // kept here.
        super(channelNo, channelStreamType);
        this.mChannelType = channelType;
    }
    
    /**
     * Description: 获取通道类型 <br>
     * 
     * @return 通道类型 <br>
     */
    public int getChannelType()
    {
        // Returns -1 if the caller passed -1. No other default applies, because the constructor
        // always sets it.
        return mChannelType;
    }

}
