/*
 * Channel type that adds alarm count, thumbnail URLs, camera serial, capability string, defence
 * settings, location, permission, status and video level to BaseChannel. The stream type is not
 * stored: setStreamType is empty, and getStreamType works out main or sub from the capability
 * string and the video level. updateValue refreshes this object from another instance of the same
 * type, copying the display and defence fields while leaving the identity and playback state from
 * BaseChannel as they are.
 */
package com.ixnomex.dinox.entity.channel;

import android.text.TextUtils;

public class EZVIZChannel extends BaseChannel
{
    /**
     * Codes returned by getStreamType: 1 for the main stream, 2 for the sub stream.
     */
    private static final int EZVIZ_STREAM_MAIN = 1;
    private static final int EZVIZ_STREAM_SUB = 2;

    /**
     * Video level values matched in getStreamType, using the same numbering as mVideoLevel.
     */
    private static final int EZVIZ_QUALITY_FLUENT = 0;
    private static final int EZVIZ_QUALITY_BALANCE = 1;
    private static final int EZVIZ_QUALITY_CLEAR = 2;

    private int mAlarmCount = 0;                 //告警数量
    private String mBigThumbnailUrl = null;      //通道封面的大图Url
    private String mCameraID = null;             //设备通道的序列号
    private String mCapability = null;           //设备能力集
    private int mDefence = -1;                   //布防状态
    private String mPeriod = null;               //布防时间段
    private int mDefencePlanEnable = 0;          //通道定时全局布防开关状态
    private String mDefenceStartTime = null;     //布防开始时间
    private String mDefenceStopTime = null;      //布防结束时间
    private String mFullModel = null;            //完整或简单模式
    private int mGPSDefence = -1;                //GPS布防状态
    private double mLatitude = -1;               //通道纬度
    private double mLongitude = -1;              //通道经度
    private String mMidThumbnailUrl = null;      //通道封面的中图Url
    private int mPermission = -1;                //设备通道的分享权限
    private int mRadius = -1;                    //布防半径
    private String mSmallThumbnailUrl = null;    //通道封面的小图Url
    private int mStatus = -1;                    //通道状态
    private String mSupportExt = null;           //附加信息
    private int mVideoLevel = -1;                //视频质量信息0-流畅，1-均衡，2-高清

    public void setAlarmCount(int alarmCount)
    {
        this.mAlarmCount = alarmCount;
    }

    public int getAlarmCount()
    {
        return mAlarmCount;
    }

    public void setBigThumbnailUrl(String bigThumbnailUrl)
    {
        this.mBigThumbnailUrl = bigThumbnailUrl;
    }

    public String getBigThumbnailUrl()
    {
        return mBigThumbnailUrl;
    }

    public void setChannelSerialNo(String cameraID)
    {
        this.mCameraID = cameraID;
    }

    public String getChannelSerialNo()
    {
        return mCameraID;
    }

    public void setCapability(String capability)
    {
        this.mCapability = capability;
    }

    public String getCapability()
    {
        return mCapability;
    }

    public void setDefence(int defence)
    {
        this.mDefence = defence;
    }

    public int getDefence()
    {
        return mDefence;
    }

    public void setDefencePeriod(String period)
    {
        this.mPeriod = period;
    }

    public String getDefencePeriod()
    {
        return mPeriod;
    }

    public void setDefencePlanEnable(int planEnable)
    {
        this.mDefencePlanEnable = planEnable;
    }

    public int getDefencePlanEnable()
    {
        return mDefencePlanEnable;
    }

    public void setDefenceStartTime(String startTime)
    {
        this.mDefenceStartTime = startTime;
    }

    public String getDefenceStartTime()
    {
        return mDefenceStartTime;
    }

    public void setDefenceStopTime(String stopTime)
    {
        this.mDefenceStopTime = stopTime;
    }

    public String getDefenceStopTime()
    {
        return mDefenceStopTime;
    }

    public void setFullModel(String fullModel)
    {
        this.mFullModel = fullModel;
    }

    public String getFullMode()
    {
        return mFullModel;
    }

    public void setGpsDefence(int gpsDefence)
    {
        this.mGPSDefence = gpsDefence;
    }

    public int getGpsDefence()
    {
        return mGPSDefence;
    }

    public void setLatitude(double latitude)
    {
        this.mLatitude = latitude;
    }

    public double getLatitude()
    {
        return mLatitude;
    }

    public void setLongitude(double longitude)
    {
        this.mLongitude = longitude;
    }

    public double getLongitude()
    {
        return mLongitude;
    }

    public void setMidThumbnailUrl(String midThumbnailUrl)
    {
        this.mMidThumbnailUrl = midThumbnailUrl;
    }

    public String getMideThumbnailUrl()
    {
        return mMidThumbnailUrl;
    }

    public void setPermission(int permission)
    {
        this.mPermission = permission;
    }

    public int getPermission()
    {
        return mPermission;
    }

    public void setRadius(int radius)
    {
        this.mRadius = radius;
    }

    public int getRadius()
    {
        return mRadius;
    }

    public void setSmallThumbnailUrl(String smallThumbnailUrl)
    {
        this.mSmallThumbnailUrl = smallThumbnailUrl;
    }

    public String getSmallThumbnailUrl()
    {
        return mSmallThumbnailUrl;
    }

    public void setStatus(int status)
    {
        this.mStatus = status;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public void setSupportExt(String supportExt)
    {
        this.mSupportExt = supportExt;
    }

    public String getSupportExt()
    {
        return mSupportExt;
    }

    public void setVideLevel(int videoLevel)
    {
        this.mVideoLevel = videoLevel;
    }

    public int getVideoLevel()
    {
        return mVideoLevel;
    }

    /**
     * Ignores its argument: the stream type is always derived in getStreamType, so nothing set
     * here is kept.
     */
    @Override
    public void setStreamType(int streamType)
    {
    }

    /**
     * 根据能力集(以"-"分隔)和视频质量推算码流类型
     */
    @Override
    public int getStreamType()
    {
        String capability = getCapability();
        int videoLevel = getVideoLevel();
        // The sub stream is the default and is returned when the capability is empty or the level
        // is negative.
        int result = EZVIZ_STREAM_SUB;
        if (TextUtils.isEmpty(capability) || (videoLevel < 0))
        {
            return result;
        }

        // Segment 1 is checked for level 1 and segment 2 for level 2; the string must have enough
        // integer segments for the chosen level, or the array access or parseInt throws.
        String[] array = capability.split("-");
        switch (videoLevel)
        {
            case EZVIZ_QUALITY_FLUENT:
                // The fluent level always maps to the sub stream.
                result = EZVIZ_STREAM_SUB;
                break;
            case EZVIZ_QUALITY_BALANCE:
                // E.g. capability "a-1-2" with level 1: segment 1 is "1", which equals balance, so
                // main (1) is returned; "2" or any other value leaves sub.
                if (Integer.parseInt(array[1]) == EZVIZ_QUALITY_CLEAR)
                {
                    result = EZVIZ_STREAM_SUB;
                } else if (Integer.parseInt(array[1]) == EZVIZ_QUALITY_BALANCE)
                {
                    result = EZVIZ_STREAM_MAIN;
                }
                break;
            case EZVIZ_QUALITY_CLEAR:
                // E.g. "a-1-1" with level 2: segment 2 is "1", so main is returned; any other
                // value keeps sub.
                if (Integer.parseInt(array[2]) == EZVIZ_QUALITY_BALANCE)
                {
                    result = EZVIZ_STREAM_MAIN;
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Copies the name, the type and every field of this class except the camera serial;
     * BaseChannel's device DB id, serial number, channel number and playing and recording state
     * are kept.
     */
    public void updateValue(EZVIZChannel channel)
    {
        setAlarmCount(channel.getAlarmCount());
        setBigThumbnailUrl(channel.getBigThumbnailUrl());
        setCapability(channel.getCapability());
        setChannelName(channel.getChannelName());
        setChannelType(channel.getChannelType());
        setDefence(channel.getDefence());
        setDefencePeriod(channel.getDefencePeriod());
        setDefencePlanEnable(channel.getDefencePlanEnable());
        setDefenceStartTime(channel.getDefenceStartTime());
        setDefenceStopTime(channel.getDefenceStopTime());
        setFullModel(channel.getFullMode());
        setGpsDefence(channel.getGpsDefence());
        setLatitude(channel.getLatitude());
        setLongitude(channel.getLongitude());
        setMidThumbnailUrl(channel.getMideThumbnailUrl());
        setPermission(channel.getPermission());
        setRadius(channel.getRadius());
        setSmallThumbnailUrl(channel.getSmallThumbnailUrl());
        setStatus(channel.getStatus());
        setSupportExt(channel.getSupportExt());
        setVideLevel(channel.getVideoLevel());
    }
}
