/*
 * Holds the channel shown in one playback window pane: device identity, channel number and type,
 * pane index, plus an alarm time window and the current play position. Instances are filled by the
 * constructors, from a DBMemoryChannel via valuedChannel, or from another instance via cloneValue,
 * and they sort by pane index through compareTo. Parcel support writes six identity fields in a
 * fixed order, and the private Parcel constructor reads them back in that same order, so the two
 * must change together. The alarm times and play position are not written, so an instance rebuilt
 * from a parcel holds 0 for them.
 */
package com.ixnomex.dinox.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnomex.dinox.database.bean.DBMemoryChannel;

/**
 * 录像回放窗格里存放的通道数据
 */
public class PlaybackMemoryChannel implements Comparable<PlaybackMemoryChannel>, Parcelable
{
    /**
     * -1 marks device type, device id, channel type, channel number and pane index as unset until
     * a constructor or setter assigns them.
     */
    private int mDeviceType = -1;
    private long mDeviceID = -1;
    private int mChannelType = -1;
    private int mChannelNo = -1;
    private String mDeviceSerialNo = null;
    private int mWindowIndex = -1;
    //当前通道回放画面播放时间
    private long currentPlayMilliseconds = 0;
    //告警开始时间
    private long mAlarmStartTime = 0;
    //告警结束时间
    private long mAlarmEndTime = 0;

    public PlaybackMemoryChannel(int deviceType, long deviceID, String deviceSerialNo, int channelType,
                                 int channelNo, int windowIndex)
    {
        mDeviceType = deviceType;
        mDeviceID = deviceID;
        mDeviceSerialNo = deviceSerialNo;
        mChannelType = channelType;
        mChannelNo = channelNo;
        mWindowIndex = windowIndex;
    }

    /**
     * Same as the six-argument constructor, plus the alarm start and end times, which have no
     * setters and can only be set here.
     */
    public PlaybackMemoryChannel(int deviceType, long deviceID, String deviceSerialNo, int channelType,
                                 int channelNo, int windowIndex, long alarmStartTime, long alarmEndTime)
    {
        mDeviceType = deviceType;
        mDeviceID = deviceID;
        mDeviceSerialNo = deviceSerialNo;
        mChannelType = channelType;
        mChannelNo = channelNo;
        mWindowIndex = windowIndex;
        mAlarmStartTime = alarmStartTime;
        mAlarmEndTime = alarmEndTime;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (int, long, int, int,
     * String, int); reordering either side shifts every later value.
     */
    private PlaybackMemoryChannel(Parcel source)
    {
        mDeviceType = source.readInt();
        mDeviceID = source.readLong();
        mChannelType = source.readInt();
        mChannelNo = source.readInt();
        mDeviceSerialNo = source.readString();
        mWindowIndex = source.readInt();
    }

    public void setDeviceType(int deviceType)
    {
        this.mDeviceType = deviceType;
    }

    public int getDeviceType()
    {
        return this.mDeviceType;
    }

    public String getDeviceSerialNo()
    {
        return mDeviceSerialNo;
    }

    public void setDeviceSerialNo(String deviceSerialNo)
    {
        this.mDeviceSerialNo = deviceSerialNo;
    }

    public void setDeviceID(long deviceID)
    {
        this.mDeviceID = deviceID;
    }

    public long getDeviceID()
    {
        return this.mDeviceID;
    }

    public void setChannelNo(int channelNo)
    {
        this.mChannelNo = channelNo;
    }

    public int getChannelNo()
    {
        return this.mChannelNo;
    }

    public void setChannelType(int channelType)
    {
        this.mChannelType = channelType;
    }

    public int getChannelType()
    {
        return this.mChannelType;
    }

    public void setWindowIndex(int windowIndex)
    {
        this.mWindowIndex = windowIndex;
    }

    public int getWindowIndex()
    {
        return this.mWindowIndex;
    }

    /**
     * Copies the six identity fields from the stored record; the alarm times and play position
     * keep their current values.
     */
    public void valuedChannel(DBMemoryChannel dbMemoryChannel)
    {
        setChannelNo(dbMemoryChannel.getChannelNo());
        setChannelType(dbMemoryChannel.getChannelType());
        setDeviceID(dbMemoryChannel.getDeviceID());
        setDeviceSerialNo(dbMemoryChannel.getDeviceSerialNo());
        setDeviceType(dbMemoryChannel.getDeviceType());
        setWindowIndex(dbMemoryChannel.getWindowIndex());
    }

    /**
     * Copies this instance's six identity fields into the argument, the reverse direction of
     * valuedChannel; the target's alarm times and play position are not touched.
     */
    public void cloneValue(PlaybackMemoryChannel playbackMemoryChannel)
    {
        playbackMemoryChannel.setChannelNo(this.getChannelNo());
        playbackMemoryChannel.setChannelType(this.getChannelType());
        playbackMemoryChannel.setDeviceID(this.getDeviceID());
        playbackMemoryChannel.setDeviceSerialNo(this.getDeviceSerialNo());
        playbackMemoryChannel.setDeviceType(this.getDeviceType());
        playbackMemoryChannel.setWindowIndex(this.getWindowIndex());
    }

    /**
     * Orders by pane index only, so two channels in the same pane compare as 0 even if device or
     * channel differ; e.g. panes 3 and 1 give 1, which puts pane 1 first in a sort.
     */
    @Override
    public int compareTo(PlaybackMemoryChannel other)
    {
        if (this.getWindowIndex() > other.getWindowIndex())
        {
            return 1;
        }
        else if (this.getWindowIndex() == other.getWindowIndex())
        {
            return 0;
        }
        else
        {
            return -1;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mDeviceType);
        dest.writeLong(mDeviceID);
        dest.writeInt(mChannelType);
        dest.writeInt(mChannelNo);
        dest.writeString(mDeviceSerialNo);
        dest.writeInt(mWindowIndex);
    }

    /**
     * Android looks this static field up by name to rebuild instances; it delegates to the private
     * Parcel constructor.
     */
    public static final Creator<PlaybackMemoryChannel> CREATOR = new ParcelableCreator();

    /**
     * Kept only in memory; it is neither parcelled nor copied by cloneValue.
     */
    public void setCurrentPlayTime(long currentPlayTime)
    {
        currentPlayMilliseconds = currentPlayTime;
    }

    public long getCurrentPlayTime()
    {
        return currentPlayMilliseconds;
    }

    private static class ParcelableCreator implements Creator<PlaybackMemoryChannel>
    {
        @Override
        public PlaybackMemoryChannel createFromParcel(Parcel source)
        {
            return new PlaybackMemoryChannel(source);
        }

        @Override
        public PlaybackMemoryChannel[] newArray(int size)
        {
            return new PlaybackMemoryChannel[size];
        }
    }

    public long getAlarmStartTime()
    {
        return mAlarmStartTime;
    }

    public long getAlarmEndTime()
    {
        return mAlarmEndTime;
    }
}
