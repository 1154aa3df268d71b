/*
 * Channel backed by a DBLocalChannel record, with an enable flag, a name-updated flag, its
 * StreamConfig and the ChannelAbility and ChannelCompress pair used to resolve stream settings.
 * valuedChannel fills the channel from a record, and getDBChannel builds a new record from it;
 * both carry the same seven fields. A counter tracks stream configuration requests: addConfigCount
 * raises it, and subConfigCount lowers it but never below zero.
 */
package com.ixnomex.dinox.entity.channel;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.database.bean.DBLocalChannel;
import com.mobile.streamconfig.StreamConfig;

public class LocalChannel extends BaseChannel
{
    private static final String TAG = "LocalChannel";
    private boolean mIsNameUpdated = false;
    private boolean mEnable = true;
    private StreamConfig mStreamConfig = null;
    /**
     * Created once and never replaced, so callers can keep the returned objects;
     * ChannelCompress.valued takes this ability as its input.
     */
    private final ChannelAbility mChannelAbility = new ChannelAbility();                //通道码流能力
    private final ChannelCompress mChannelCompress = new ChannelCompress();           //通道码流参数
    private int mStreamConfigCount = 0;

    public LocalChannel()
    {

    }

    public LocalChannel(long deviceDBID, String channelName, int channelType, int channelNo, boolean isEnable)
    {
        super(deviceDBID, channelName, channelType, channelNo);
        this.mEnable = isEnable;
    }

    public void setEnable(boolean enable)
    {
        mEnable = enable;
    }

    public boolean isEnable()
    {
        return mEnable;
    }

    public void setIsNameUpdated(boolean isNameUpdated)
    {
        this.mIsNameUpdated = isNameUpdated;
    }

    public boolean isNameUpdated()
    {
        return mIsNameUpdated;
    }

    /**
     * 设置通道配置信息
     *
     * @param streamConfig 通道配置信息
     */
    public void setStreamConfig(StreamConfig streamConfig)
    {
        this.mStreamConfig = streamConfig;
    }

    public StreamConfig getStreamConfig()
    {
        return this.mStreamConfig;
    }

    public void valuedChannel(DBLocalChannel dbChannel)
    {
        // The record's device ID goes into the device DB id; the serial number, playing state and
        // stream config are not read from the record.
        setDeviceDBId(dbChannel.getDeviceID());
        setChannelType(dbChannel.getChannelType());
        setChannelNo(dbChannel.getChannelNo());
        setChannelName(dbChannel.getName());
        setStreamType(dbChannel.getStreamType());
        setEnable(dbChannel.isEnable());
        setIsNameUpdated(dbChannel.isNameUpdated());
    }

    public DBLocalChannel getDBChannel()
    {
        // A fresh record is built on each call, so later changes to it do not affect this channel.
        DBLocalChannel dbChannel = new DBLocalChannel();
        dbChannel.setChannelNo(this.getChannelNo());
        dbChannel.setChannelType(this.getChannelType());
        dbChannel.setStreamType(this.getStreamType());
        dbChannel.setDeviceID(this.getDeviceDBId());
        dbChannel.setName(this.getChannelName());
        dbChannel.setEnable(this.isEnable());
        dbChannel.setIsNameUpdated(this.isNameUpdated());
        return dbChannel;
    }

    /**
     * 获取通道码流能力
     *
     * @return 码流能力
     */
    public ChannelAbility getChannelAbility()
    {
        return mChannelAbility;
    }

    /**
     * 获取通道码流信息
     *
     * @return 通道码流信息
     */
    public ChannelCompress getChannelCompress()
    {
        return mChannelCompress;
    }

    /**
     * 码流配置信息加1
     *
     * @return 当前码流配置个数
     */
    public int addConfigCount()
    {
        // Pre-increment returns the new count: 0 becomes 1 and 1 is returned.
        return ++mStreamConfigCount;
    }

    /**
     * StreamConfigCount减1
     *
     * @return 当前码流配置个数
     */
    public int subConfigCount()
    {
        // E.g. with count 1 the first call returns 0; a second call logs the error and returns 0
        // without going negative.
        if (mStreamConfigCount <= 0)
        {
            CustomLog.e(TAG, "LocalChannel StreamConfigCount 计数不正确");
            return 0;
        } else
        {
            return --mStreamConfigCount;
        }
    }
}
