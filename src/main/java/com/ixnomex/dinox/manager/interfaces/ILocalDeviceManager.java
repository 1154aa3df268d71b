package com.ixnomex.dinox.manager.interfaces;

import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.LocalChannel;

import java.util.ArrayList;

/**
 * Contract for the local device store. It keeps devices in memory and in the database, and
 * notifies listeners when a device name, channel name or channel enable flag changes.
 */
public interface ILocalDeviceManager {
    interface OnChannelNameListener {
        void onChannelNameChange(LocalChannel ch);
    }

    interface OnDeviceNameListener {
        void onDeviceNameChange(LocalDevice device);
    }

    interface OnChannelEnableListener {
        void onChannelEnableChange(LocalChannel ch);
    }

    boolean addDevice(LocalDevice device);

    /**
     * handle error in this function
     * note: multi devices was added in this function,
     *       when name was invalid this function will try to get a valid name for device
     */
    ArrayList<LocalDevice> addDevice(ArrayList<LocalDevice> deviceList);

    /**
     * only adds the channel into the database
     */
    boolean addChannel(LocalChannel localChannel);

    /**
     * Listeners for device name changes are notified only when isDeviceNameUpdate is true.
     */
    boolean updateDevice(LocalDevice device, boolean isDeviceNameUpdate);

    boolean updateChannel(LocalChannel ch);

    /**
     * Like updateChannel, but also notifies the channel name listeners on success.
     */
    boolean updateChannelWithName(LocalChannel ch);

    /**
     * Like updateChannel, but also notifies the channel enable listeners on success.
     */
    boolean updateChannelWithEnable(LocalChannel ch);

    boolean deleteDevice(long deviceDBId);

    /**
     * get Device with clone
     */
    ArrayList<LocalDevice> getAllDeviceWithClone();

    LocalDevice queryDeviceWithDeviceDBId(long deviceDBId);

    LocalDevice queryDeviceWithDeviceSerialNo(String deviceSerialNo);

    /**
     * True when at least one local device has cloud messages switched on.
     */
    boolean isExistDeviceOpenCloudMessage();

    int deviceSize();

    boolean isDeviceCanAdd(LocalDevice addDevice);

    void registerOnChannelNameListener(OnChannelNameListener listener);

    void unregisterOnChannelNameListener(OnChannelNameListener listener);

    void registerOnDeviceNameListener(OnDeviceNameListener listener);

    void unregisterOnDeviceNameListener(OnDeviceNameListener listener);

    void registerOnChannelEnableListener(OnChannelEnableListener listener);

    void unregisterOnChannelEnableListener(OnChannelEnableListener listener);
}
