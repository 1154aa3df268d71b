/*
 * Holds, in memory only, the channels shown in playback windows, each tagged with a window index
 * and a playback time to resume from; nothing here is written to a database. Local entries are
 * matched by device id, channel type and channel number, and EZVIZ entries by serial number and
 * channel number. queryMemoryChannel also requires the window index of the WindowStruct's
 * container, and both setCurrentPlaybackTime and deleteMemoryChannel go through it. Bulk setting
 * and the device deletes lock the list, while the window methods, the playback-time methods and
 * the getters use it without the lock.
 */
package com.ixnomex.dinox.manager.memoryChannel;

import android.text.TextUtils;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.constant.PlaybackConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.entity.FileInfo;
import com.ixnomex.dinox.entity.PlaybackMemoryChannel;
import com.ixnomex.dinox.entity.channel.BaseChannel;
import com.ixnomex.dinox.ui.control.liveview.WindowStruct;

import java.util.ArrayList;
import java.util.LinkedList;

public class PlaybackMemoryChannelManager {
    private static PlaybackMemoryChannelManager mSingleton = null;
    /**
     * Entry list, which also serves as the monitor for the locked methods.
     */
    private final ArrayList<PlaybackMemoryChannel> mPlaybackMemoryChannelList = new ArrayList<PlaybackMemoryChannel>();

    /**
     * There is no explicit constructor, so the instance starts empty and is created once under the
     * class lock.
     */
    public static synchronized PlaybackMemoryChannelManager getInstance() {
        if (mSingleton == null) {
            mSingleton = new PlaybackMemoryChannelManager();
        }

        return mSingleton;
    }

    public boolean setMemoryChannelList(ArrayList<PlaybackMemoryChannel> playbackMemoryChannelList) {
        synchronized (mPlaybackMemoryChannelList) {
            // The list is cleared before the argument is checked, so a null or empty argument
            // leaves it empty, records a parameter error and returns false.
            mPlaybackMemoryChannelList.clear();
            if(playbackMemoryChannelList == null || playbackMemoryChannelList.isEmpty()){
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
                return false;
            }
            // Copies the references only, so later changes to the argument list do not affect this
            // list, but the entry objects are shared.
            mPlaybackMemoryChannelList.addAll(playbackMemoryChannelList);
            return true;
        }
    }

    public ArrayList<PlaybackMemoryChannel> getMemoryChannelList() {
        // Returns the live list rather than a copy, so callers read and can change the manager's
        // state directly.
        return mPlaybackMemoryChannelList;
    }

    public void clearMemoryChannel() {
        mPlaybackMemoryChannelList.clear();
    }

    public int getMemoryChannelSize() {
        return mPlaybackMemoryChannelList.size();
    }

    /**
     * True if any entry is assigned to this window index, whatever its channel.
     */
    public boolean isWindowInMemory(int windowSerial){
        for (PlaybackMemoryChannel memoryChannel : mPlaybackMemoryChannelList) {
            if(memoryChannel.getWindowIndex() == windowSerial){
                return true;
            }
        }
        return false;
    }

    // device type 0: local device, 1: EZVIZ device
    public void updateOrAddChannel(PlaybackMemoryChannel tempchannel){
        // The branch is chosen by the stored entry's type. On a key match, only the window index
        // moves to the new value; the stored playback time is kept and tempchannel is not stored.
        // If nothing matches, tempchannel is appended.
        for (PlaybackMemoryChannel channel : mPlaybackMemoryChannelList) {
            if(channel.getDeviceType() == DeviceConstant.DEVICE_TYPE_LOCAL) {
                if (channel.getDeviceID() == tempchannel.getDeviceID() && channel.getChannelType() == tempchannel.getChannelType() &&
                        channel.getChannelNo() == tempchannel.getChannelNo()) {
                    channel.setWindowIndex(tempchannel.getWindowIndex());
                    return;
                }
            } else {
                if (channel.getDeviceType() == DeviceConstant.DEVICE_TYPE_EZVIZ && channel.getDeviceSerialNo().equals(tempchannel.getDeviceSerialNo()) &&
                        channel.getChannelNo() == tempchannel.getChannelNo()) {
                    channel.setWindowIndex(tempchannel.getWindowIndex());
                    return;
                }
            }
        }
        mPlaybackMemoryChannelList.add(tempchannel);
    }

    /**
     * Swaps window indices between two windows. With 1 and 3, an entry at 1 moves to 3 and an
     * entry at 3 moves to 1. The else stops an entry from being moved back in the same pass, and
     * entries on other windows are left alone.
     */
    public void replaceChannel(int switchOne, int switchTwo){
        for (PlaybackMemoryChannel channel : mPlaybackMemoryChannelList) {
            if(channel.getWindowIndex() == switchOne){
                channel.setWindowIndex(switchTwo);
            } else if(channel.getWindowIndex() == switchTwo){
                channel.setWindowIndex(switchOne);
            }
        }
    }

    public void setCurrentPlaybackTime(WindowStruct windowStruct){
        // Does nothing unless the window already has a memory entry for its last channel.
        PlaybackMemoryChannel memoryChannel = queryMemoryChannel(windowStruct);
        if (memoryChannel == null){
            return;
        }
        BaseChannel baseChannel=windowStruct.getLastChannel();
        if(baseChannel==null){
            return;
        }

        // Works from a clone of the channel's remote file list; with no files, the saved time is
        // left unchanged.
        LinkedList<FileInfo> remoteFileList = baseChannel.getRemoteFileListWithClone();
        if (remoteFileList == null || remoteFileList.size() == 0) {
            return;
        }
        // The resume point is the current playback time stepped back by PLAYBACK_MOVE_BACK_TIME,
        // but never earlier than the first listed file's start. For example, with a start of
        // 10,000 ms, a current time of 12,000 ms and a step back of 5,000 ms, the result of 7,000
        // is raised to 10,000.
        long _startTime = remoteFileList.getFirst().getStartTime().getTimeInMillis();
        long _currentPlaybackTime = windowStruct.getLastChannel().getCurrentPlaybackTime() - PlaybackConstant.PLAYBACK_MOVE_BACK_TIME;
        if (_currentPlaybackTime < _startTime) {
            _currentPlaybackTime = _startTime;
        }
        memoryChannel.setCurrentPlayTime(_currentPlaybackTime);
    }

    public PlaybackMemoryChannel queryMemoryChannel(WindowStruct windowStruct){
        // windowStruct must be non-null. Without a last channel there is nothing to match, so null
        // is returned.
        BaseChannel baseChannel = windowStruct.getLastChannel();
        if (baseChannel == null) {
            return null;
        }
        // Unlike updateOrAddChannel, a match here also needs the entry's window index to equal
        // this window's serial, so an entry for the same channel on another window is not
        // returned.
        int windowIndex = windowStruct.getPlayViewItemContainer().getWindowSerial();
        for (PlaybackMemoryChannel channel : mPlaybackMemoryChannelList){
            if(channel.getDeviceType() == DeviceConstant.DEVICE_TYPE_LOCAL){
                if(channel.getDeviceID() == baseChannel.getDeviceDBId() &&
                        channel.getChannelType() == baseChannel.getChannelType() &&
                        channel.getChannelNo() == baseChannel.getChannelNo() &&
                        channel.getWindowIndex() == windowIndex){
                    return channel;
                }
            } else {
                if(channel.getDeviceType() == DeviceConstant.DEVICE_TYPE_EZVIZ &&
                        channel.getDeviceSerialNo().equals(baseChannel.getDeviceSerialNo()) &&
                        channel.getChannelNo() == baseChannel.getChannelNo() &&
                        channel.getWindowIndex() == windowIndex){
                    return channel;
                }
            }
        }
        return null;
    }

    /**
     * Removes only the entry for this window's last channel; entries for other windows stay.
     */
    public void deleteMemoryChannel(WindowStruct windowStruct){
        PlaybackMemoryChannel channel = queryMemoryChannel(windowStruct);
        if(channel != null){
            mPlaybackMemoryChannelList.remove(channel);
        }
    }

    /**
     * Only the in-memory list changes. After the non-negative check this returns true even when
     * nothing matched.
     */
    public boolean deleteDeviceLocal(long deviceDBId) {
        synchronized (mPlaybackMemoryChannelList) {
            if(deviceDBId < 0){
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
                return false;
            }

            // Matches are collected first and removed afterwards, so the list is not modified
            // during the for-each.
            ArrayList<com.ixnomex.dinox.entity.PlaybackMemoryChannel> deleteChannel = new ArrayList<PlaybackMemoryChannel>();
            for (PlaybackMemoryChannel channel : mPlaybackMemoryChannelList) {
                if (channel.getDeviceType()==DeviceConstant.DEVICE_TYPE_LOCAL && channel.getDeviceID() == deviceDBId) {
                    deleteChannel.add(channel);
                }
            }
            if(deleteChannel.size()>0){
                mPlaybackMemoryChannelList.removeAll(deleteChannel);
            }
            return true;
        }
    }

    public boolean deleteDeviceEZVIZ(String deviceSerialNo) {
        synchronized (mPlaybackMemoryChannelList) {
            // An empty or null serial sets a parameter error; otherwise the method returns true
            // whether or not any entry matched.
            if(TextUtils.isEmpty(deviceSerialNo)){
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
                return false;
            }

            ArrayList<PlaybackMemoryChannel> deleteChannel = new ArrayList<PlaybackMemoryChannel>();
            for (PlaybackMemoryChannel channel : mPlaybackMemoryChannelList) {
                if (channel.getDeviceType() ==DeviceConstant.DEVICE_TYPE_EZVIZ && deviceSerialNo.equals(channel.getDeviceSerialNo())) {
                    deleteChannel.add(channel);
                }
            }
            if(deleteChannel.size()>0){
                mPlaybackMemoryChannelList.removeAll(deleteChannel);
            }
            return true;
        }
    }

    /**
     * Removes every EZVIZ entry from memory and always returns true.
     */
    public boolean deleteAllEZVIZChannel() {
        synchronized (mPlaybackMemoryChannelList){
            ArrayList<PlaybackMemoryChannel> deleteChannel = new ArrayList<PlaybackMemoryChannel>();
            for (PlaybackMemoryChannel channel : mPlaybackMemoryChannelList) {
                if(channel.getDeviceType() ==DeviceConstant.DEVICE_TYPE_EZVIZ){
                    deleteChannel.add(channel);
                }
            }
            if(deleteChannel.size()>0){
                mPlaybackMemoryChannelList.removeAll(deleteChannel);
            }
        }
        return true;
    }
}
