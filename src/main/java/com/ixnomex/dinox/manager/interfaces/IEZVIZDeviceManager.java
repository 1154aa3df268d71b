/*
 * Declares a store for EZVIZDevice entries. It supports single or batch adds, updating a device or
 * one of its channels, deletion by serial number or of everything, lookup by serial number, a
 * cloned snapshot and a count.
 */
package com.ixnomex.dinox.manager.interfaces;

import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;

import java.util.ArrayList;

public interface IEZVIZDeviceManager {
    boolean addDevice(EZVIZDevice ezvizDevice);

    boolean addDevice(ArrayList<EZVIZDevice> deviceList);

    /**
     * update device
     */
    boolean updateDevice(EZVIZDevice ezvizDevice);

    /**
     * update channel
     */
    boolean updateChannel(EZVIZChannel ezvizChannel);

    boolean deleteDevice(String deviceSerialNo);

    boolean deleteAllDevice();

    /**
     * get Device with clone
     */
    ArrayList<EZVIZDevice> getAllDeviceWithClone();

    EZVIZDevice queryDeviceWithDeviceSerialNo(String deviceSerialNo);

    int deviceSize();
}
