/*
 * Base state shared by device channels: identity (device DB id, serial number, channel number,
 * type, name), stream type, live-play and recording flags, a playback time range and a list of
 * remote recording files. Live playing is reference-counted, so each setPlaying(true) needs a
 * matching setPlaying(false), and isChannelPlaying reads the derived flag under the same lock. The
 * remaining fields use plain accessors without locking, and subclasses may override getStreamType
 * and setStreamType.
 */
package com.ixnomex.dinox.entity.channel;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.entity.FileInfo;

import java.util.Calendar;
import java.util.LinkedList;

/**
 * 设备通道抽象基类
 */
public abstract class BaseChannel
{
    /**
     * The channel counts as playing while it is above 0.
     */
    private int mLivePlayingCount = 0;                   //该通道的直播播放数，当这个数大于0时channel为播放状态
    private long mDeviceDBId = -1;                        //通道对应的设备DBID
    private String mDeviceSerialNo = null;               //通道对应的设备序列号
    private String mChannelName = "";                    //通道名称
    private int mChannelNo = -1;                          //通道号
    private int mChannelType = 0;                        //通道类型
    private int mStreamType = DeviceConstant.SUBSTREAM;  //0：主码流 1：子码流
    private boolean mIsSearchFileAbort = false;          //是否停止查询录像文件
    /**
     * One list is kept across searches and addRemoteFileList appends to it, so clearRemoteFileList
     * has to run before a new search or earlier results stay in the list.
     */
    private final LinkedList<FileInfo> mFileList = new LinkedList<>(); //设备录像文件列表
    /**
     * The two Calendars are owned here and never replaced; the setters copy only the millisecond
     * value, so later changes to the caller's Calendar do not show up here.
     */
    private final Calendar mPlayBackStartTime = Calendar.getInstance();
    private final Calendar mPlaybackEndTime = Calendar.getInstance();
    private boolean mIsRecording = false;
    private boolean mIsAudioOpen = true;
    /**
     * Derived from mLivePlayingCount in setPlaying and read under the same lock.
     */
    private boolean mIsPlaying = false;
    private long mCurrentPlayTime = 0;

    public BaseChannel()
    {

    }

    public BaseChannel(long deviceDBID, String channelName, int channelType, int channelNo)
    {
        this.mDeviceDBId = deviceDBID;
        this.mChannelName = channelName;
        this.mChannelType = channelType;
        this.mChannelNo = channelNo;
    }

    /**
     * 设置当前播放状态(多线程)
     *
     * @param isPlaying 播放状态
     */
    synchronized public void setPlaying(boolean isPlaying)
    {
        // Each start adds one and each stop removes one; e.g. two live views start (count 2), one
        // stops (count 1), and the channel still reports playing.
        if (isPlaying)
        {
            mLivePlayingCount++;
        }
        else
        {
            mLivePlayingCount--;
        }
        // An unmatched stop would push the count below zero; clamping to 0 means the next start
        // marks the channel as playing again.
        if (mLivePlayingCount < 0)
        {
            mLivePlayingCount = 0;
        }
        if (mLivePlayingCount > 0)
        {
            mIsPlaying = true;
        }
        else
        {
            mIsPlaying = false;
        }
    }

    synchronized public boolean isChannelPlaying()
    {
        // Read under the same monitor as setPlaying, so it sees the flag last written there.
        return mIsPlaying;
    }

    public void setRecording(boolean isRecording)
    {
        this.mIsRecording = isRecording;
    }

    public boolean isRecording()
    {
        return mIsRecording;
    }

    public void setIsAudioOpen(boolean isAudioOpen)
    {
        this.mIsAudioOpen = isAudioOpen;
    }

    public boolean isAudioOpen()
    {
        return this.mIsAudioOpen;
    }

    public void setPlaybackStartTime(Calendar startTime)
    {
        mPlayBackStartTime.setTimeInMillis(startTime.getTimeInMillis());
    }

    public long getPlaybackStartTime()
    {
        return mPlayBackStartTime.getTimeInMillis();
    }

    public void setPlaybackEndTime(Calendar endTime)
    {
        mPlaybackEndTime.setTimeInMillis(endTime.getTimeInMillis());
    }

    public long getPlaybackEndTime()
    {
        return mPlaybackEndTime.getTimeInMillis();
    }


    public void setDeviceDBId(long dbId)
    {
        this.mDeviceDBId = dbId;
    }

    public long getDeviceDBId()
    {
        return mDeviceDBId;
    }

    public void setDeviceSerialNo(String serialNo)
    {
        this.mDeviceSerialNo = serialNo;
    }

    public String getDeviceSerialNo()
    {
        return mDeviceSerialNo;
    }

    public void setChannelName(String channelName)
    {
        this.mChannelName = channelName;
    }

    public String getChannelName()
    {
        return mChannelName;
    }

    public void setChannelNo(int channelNo)
    {
        this.mChannelNo = channelNo;
    }

    public int getChannelNo()
    {
        return mChannelNo;
    }

    public void setChannelType(int channelType)
    {
        this.mChannelType = channelType;
    }

    public int getChannelType()
    {
        return mChannelType;
    }

    public void setStreamType(int streamType)
    {
        this.mStreamType = streamType;
    }

    public int getStreamType()
    {
        return mStreamType;
    }

    public void abortSearchFile(boolean isTrue)
    {
        // Only stores the flag; nothing in this class stops a search, and the value is read back
        // through isSearchFileAbout.
        this.mIsSearchFileAbort = isTrue;
    }

    public boolean isSearchFileAbout()
    {
        return mIsSearchFileAbort;
    }

    public void addRemoteFileList(LinkedList<FileInfo> fileList)
    {
        this.mFileList.addAll(fileList);
    }

    @SuppressWarnings("unchecked")
    public LinkedList<FileInfo> getRemoteFileListWithClone()
    {
        // Returns a shallow copy: callers can add or remove entries without changing this list,
        // but the FileInfo objects are shared.
        return (LinkedList<FileInfo>) this.mFileList.clone();
    }

    public void clearRemoteFileList()
    {
        this.mFileList.clear();
    }

    public void setCurrentPlaybackTime(long currentPlayTime)
    {
        // Kept apart from the range set by setPlaybackStartTime and setPlaybackEndTime; it holds
        // whatever position a caller last stored.
        this.mCurrentPlayTime = currentPlayTime;
    }

    public long getCurrentPlaybackTime()
    {
        return mCurrentPlayTime;
    }
}
