/*
 * Keeps an in-memory list of saved memory channels that mirrors database rows, created once
 * through the synchronized getInstance. The constructor loads every stored row into the list, then
 * subscribes to local channel enable changes so that a disabled local channel is dropped from the
 * list. Every list read or write holds the list's monitor, and most mutators call the database
 * before changing the list. updateChannel writes only the database, and the disable path changes
 * only the list. Local entries are keyed by device id, channel type and channel number; EZVIZ
 * entries are keyed by serial number and channel number.
 */
package com.ixnomex.dinox.manager.memoryChannel;

import android.text.TextUtils;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.database.DBManager;
import com.ixnomex.dinox.database.bean.DBMemoryChannel;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.interfaces.ILocalDeviceManager;
import com.ixnomex.dinox.manager.interfaces.IMemoryChannelManager;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;

import java.util.ArrayList;
import java.util.Iterator;

public class MemoryChannelManager implements IMemoryChannelManager {
    private static MemoryChannelManager mSingleton = null;
    /**
     * Cache of stored memory channels. It is also the monitor for every list access in this class,
     * and because Java monitors are reentrant, locked methods can call each other.
     */
    private final ArrayList<MemoryChannel> mMemoryChannelList;

    private MemoryChannelManager() {
        mMemoryChannelList = new ArrayList<MemoryChannel>();
        // Loading runs before the listener is registered, so a disable event cannot reach the list
        // before the stored rows are in it.
        getAllChannelFromDB();

        LocalDeviceManager.getInstance().registerOnChannelEnableListener(new ILocalDeviceManager.OnChannelEnableListener() {
            @Override
            public void onChannelEnableChange(LocalChannel localChannel) {
                // Only disable events act here; enabling a channel again does not restore an entry
                // that was removed earlier.
                if (localChannel != null && !localChannel.isEnable()) {
                    channelDisable(localChannel);
                }
            }
        });
    }

    /**
     * Creates the single instance lazily; the class lock stops two threads from running the
     * constructor and its database load twice.
     */
    public static synchronized IMemoryChannelManager getInstance() {
        if (mSingleton == null) {
            mSingleton = new MemoryChannelManager();
        }

        return mSingleton;
    }

    /**
     * 清空内存和数据库中的记录后逐个添加
     * @param channelList 需要保存的内存视频列表
     * @return 是否设置成功
     */
    @Override
    public boolean setChannel(ArrayList<MemoryChannel> channelList) {
        // Both stores are emptied first, so a null or empty argument leaves nothing saved and
        // still returns true.
        synchronized (mMemoryChannelList) {
            mMemoryChannelList.clear();
            DBManager.getInstance().deleteAllMemoryChannel();
            if (channelList == null || channelList.isEmpty()) {
                return true;
            }

            // Adding stops at the first failure and returns false, but the channels added before
            // it stay saved in both the list and the database. A duplicate inside the argument
            // fails when its second copy is reached.
            for (MemoryChannel memoryChannel : channelList) {
                if (!addChannel(memoryChannel)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * 单个添加内存中的视频的方法
     * @param memoryChannel 需要添加的内存视频
     * @return 是否添加成功
     */
    @Override
    public boolean addChannel(MemoryChannel memoryChannel) {
        synchronized (mMemoryChannelList) {
            if (memoryChannel == null) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
                return false;
            }
            // Rejects a channel whose key already matches a cached entry, so the list holds at
            // most one entry per device and channel key.
            if (isMemoryChannelExist(memoryChannel) != null) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
                return false;
            }

            DBMemoryChannel dbMemoryChannel = memoryChannel.getDBMemoryChannel();
            long row = DBManager.getInstance().insertMemoryChannel(dbMemoryChannel);
            // A negative row id from the insert means the database write failed; the list stays
            // unchanged and no error code is set here.
            if (row < 0) {
                return false;
            }

            // The new row id becomes the key that queryChannel and deleteChannel look up.
            memoryChannel.setMemoryDBId(row);
            mMemoryChannelList.add(memoryChannel);
            return true;
        }
    }

    @Override
    public MemoryChannel queryChannel(long memoryDBId) {
        synchronized (mMemoryChannelList) {
            // Negative ids set a parameter error. A valid id that is not in the list returns null
            // without setting an error.
            if (memoryDBId < 0) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
                return null;
            }

            for (MemoryChannel channel : mMemoryChannelList) {
                if (channel.getMemoryDBId() == memoryDBId) {
                    return channel;
                }
            }
            return null;
        }
    }

    @Override
    public boolean updateChannel(MemoryChannel memoryChannel) {
        if (memoryChannel == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
            return false;
        }
        // Only the database row is written and the cached entry is not replaced, so the list
        // matches the database only when the caller passed the same cached object.
        return DBManager.getInstance().updateMemoryChannel(memoryChannel.getDBMemoryChannel());
    }

    @Override
    public int channelSize() {
        synchronized (mMemoryChannelList) {
            return mMemoryChannelList.size();
        }
    }

    @Override
    public boolean deleteChannel(MemoryChannel memoryChannel) {
        synchronized (mMemoryChannelList) {
            if (memoryChannel == null || memoryChannel.getMemoryDBId() < 0) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
                return false;
            }

            MemoryChannel deleteChannel = null;
            for (MemoryChannel channel : mMemoryChannelList) {
                if (channel.getMemoryDBId() == memoryChannel.getMemoryDBId()) {
                    deleteChannel = channel;
                }
            }

            // Returns true once a cached entry with the same row id is found and removed. An id
            // that is not in the list returns false and no database call is made.
            if (deleteChannel != null) {
                DBManager.getInstance().deleteMemoryChannel(deleteChannel.getMemoryDBId());
                mMemoryChannelList.remove(deleteChannel);
                return true;
            }

            return false;
        }
    }

    @Override
    public boolean clean() {
        synchronized (mMemoryChannelList) {
            // The list is cleared only when the database delete reports success; on failure the
            // cached entries are kept.
            if (DBManager.getInstance().deleteAllMemoryChannel()) {
                mMemoryChannelList.clear();
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public ArrayList<MemoryChannel> getAllChannelWithClone() {
        synchronized (mMemoryChannelList) {
            // ArrayList.clone is shallow: callers get a separate list they can iterate or change,
            // but its elements are the cached MemoryChannel objects themselves.
            return (ArrayList<MemoryChannel>) mMemoryChannelList.clone();
        }
    }

    // device type 0: local device, 1: EZVIZ device
    @Override
    public MemoryChannel isMemoryChannelExist(MemoryChannel temp) {
        // temp must be non-null. Entries of a different device type are skipped, and types other
        // than local and EZVIZ never match. The cached entry is returned, not temp.
        synchronized (mMemoryChannelList) {
            for (MemoryChannel channel : mMemoryChannelList) {
                if (channel.getDeviceType() != temp.getDeviceType()) {
                    continue;
                }
                if (channel.getDeviceType() == DeviceConstant.DEVICE_TYPE_LOCAL) {
                    if (channel.getDeviceID() == temp.getDeviceID()
                            && channel.getChannelType() == temp.getChannelType()
                            && channel.getChannelNo() == temp.getChannelNo()) {
                        return channel;
                    }
                } else if (DeviceConstant.DEVICE_TYPE_EZVIZ == channel.getDeviceType()) {
                    // EZVIZ entries match on serial number and channel number only; channel type
                    // is not compared.
                    if (channel.getDeviceSerialNo().equals(temp.getDeviceSerialNo())
                            && channel.getChannelNo() == temp.getChannelNo()) {
                        return channel;
                    }
                }
            }

            return null;
        }
    }

    @Override
    public boolean deleteDeviceLocal(long deviceDBId) {
        synchronized (mMemoryChannelList) {
            if(deviceDBId < 0){
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
                return false;
            }

            // The database rows are deleted first; if that delete fails, false is returned and the
            // list is left as it was.
            if(!DBManager.getInstance().deleteMemoryChannelWithDeviceDBIdLocal (deviceDBId)){
                return false;
            }

            // Matches are collected and removed after the loop, because removing from an ArrayList
            // inside a for-each over it throws ConcurrentModificationException.
            ArrayList<MemoryChannel> deleteChannel = new ArrayList<MemoryChannel>();
            for (MemoryChannel channel : mMemoryChannelList) {
                // For local entries the device id is compared with the device database id, the
                // same value the disable listener compares through getDeviceDBId.
                if (channel.getDeviceType()==DeviceConstant.DEVICE_TYPE_LOCAL && channel.getDeviceID() == deviceDBId) {
                     deleteChannel.add(channel);
                }
            }
            if(deleteChannel.size()>0){
                mMemoryChannelList.removeAll(deleteChannel);
            }
            return true;
        }
    }

    @Override
    public boolean deleteDeviceEZVIZ(String deviceSerialNo) {
        synchronized (mMemoryChannelList) {
            if(TextUtils.isEmpty(deviceSerialNo)){
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
                return false;
            }

            if(!DBManager.getInstance().deleteMemoryChannelWithDeviceSerialNoEZVIZ(deviceSerialNo)){
                return false;
            }

            ArrayList<MemoryChannel> deleteChannel = new ArrayList<MemoryChannel>();
            for (MemoryChannel channel : mMemoryChannelList) {
                if (channel.getDeviceType() ==DeviceConstant.DEVICE_TYPE_EZVIZ && deviceSerialNo.equals(channel.getDeviceSerialNo())) {
                    deleteChannel.add(channel);
                }
            }
            if(deleteChannel.size()>0){
                mMemoryChannelList.removeAll(deleteChannel);
            }
            return true;
        }
    }

    @Override
    public boolean deleteAllEZVIZChannel() {
        synchronized (mMemoryChannelList){
            // EZVIZ entries are pruned from the list only if this database call succeeds.
            if(!DBManager.getInstance().deleteAllDeviceEZVIZ()){
                return false;
            }
            ArrayList<MemoryChannel> deleteChannel = new ArrayList<MemoryChannel>();
            for (MemoryChannel channel : mMemoryChannelList) {
                if(channel.getDeviceType() ==DeviceConstant.DEVICE_TYPE_EZVIZ){
                    deleteChannel.add(channel);
                }
            }
            if(deleteChannel.size()>0){
                mMemoryChannelList.removeAll(deleteChannel);
            }
        }
        return true;
    }

    private void getAllChannelFromDB() {
        synchronized (mMemoryChannelList) {
            ArrayList<DBMemoryChannel> dbMemoryChannelArrayList = DBManager.getInstance().queryAllMemoryChannel();
            // This method is called only from the constructor, so an early return leaves the list
            // empty.
            if (dbMemoryChannelArrayList == null || dbMemoryChannelArrayList.isEmpty()) {
                return;
            }
            mMemoryChannelList.clear();
            for (DBMemoryChannel dbMemoryChannel : dbMemoryChannelArrayList) {
                MemoryChannel memoryChannel = new MemoryChannel();
                memoryChannel.valuedChannel(dbMemoryChannel);
                mMemoryChannelList.add(memoryChannel);
            }
        }
    }

    private void channelDisable(LocalChannel disableChannel){
        synchronized (mMemoryChannelList)
        {
            // Removes only the first local entry with the same device database id, channel type
            // and channel number, and only from the list; no database row is deleted here.
            MemoryChannel channel = null;
            for (int i = 0; i < mMemoryChannelList.size(); i++) {
                 MemoryChannel tempChannel = mMemoryChannelList.get(i);
                if (tempChannel.getDeviceType() ==DeviceConstant.DEVICE_TYPE_LOCAL && tempChannel.getDeviceID() == disableChannel.getDeviceDBId()) {
                    if (tempChannel.getChannelType() == disableChannel.getChannelType() && tempChannel.getChannelNo() == disableChannel.getChannelNo()) {
                        channel = tempChannel;
                        break;
                    }
                }
            }

            if(channel != null){
                mMemoryChannelList.remove(channel);
            }
        }
    }
}
