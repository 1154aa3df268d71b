package com.ixnomex.dinox.manager.interfaces;

import com.ixnomex.dinox.entity.MemoryChannel;

import java.util.ArrayList;

/**
 * Contract for the memory channel store. EZVIZ channels are keyed by serial number and local
 * channels by device database id.
 */
public interface IMemoryChannelManager {
    boolean addChannel(MemoryChannel memoryChannel);

    boolean updateChannel(MemoryChannel channel);

    boolean deleteChannel(MemoryChannel memoryChannel);

    /**
     * delete EZVIZ's Channel
     */
    boolean deleteDeviceEZVIZ(String deviceSerialNo);

    /**
     * Removes channels that belong to the local device with this database id.
     */
    boolean deleteDeviceLocal(long deviceDBId);

    boolean deleteAllEZVIZChannel();

    /**
     * get Channel with clone
     */
    ArrayList<MemoryChannel> getAllChannelWithClone();

    /**
     * when found returned same channel in Manager not param memoryChannel
     */
    MemoryChannel isMemoryChannelExist(MemoryChannel memoryChannel);

    MemoryChannel queryChannel(long channelId);

    int channelSize();

    boolean clean();

    /**
     * Sets the managed channel list from the given list.
     */
    boolean setChannel(ArrayList<MemoryChannel> listChannel);
}
