package com.ixnomex.dinox.business.component.play.param.p;

/**
 * 视频通道信息
 */
public class EZVIZPCChannel extends BasePCChannel
{
    /**
     * 视频通道数据添加初始化
     * @param channelNo 通道号
     * @param channelStreamType 通道码流类型
     */
    public EZVIZPCChannel(int channelNo, int channelStreamType)
    {
        // Adds no fields, so it behaves exactly like the base channel.
        super(channelNo, channelStreamType);
    }
}
