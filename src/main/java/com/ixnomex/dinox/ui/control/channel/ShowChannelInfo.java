/*
 * A child row for a channel of a locally added device. Its device type is fixed to
 * DEVICE_TYPE_LOCAL, so ChannelSelectedUtil matches it by device id, channel type and channel
 * number.
 */
package com.ixnomex.dinox.ui.control.channel;

import com.ixnomex.dinox.base.constant.DeviceConstant;

/**
 * ShowChannelInfo.
 */
public class ShowChannelInfo extends BaseShowChildInfo {

    public ShowChannelInfo(String deviceSerial, long deviceID, int channelType, int channelNo,
                           String name, boolean isOnline) {
        super(DeviceConstant.DEVICE_TYPE_LOCAL, deviceSerial, deviceID,
                channelType, channelNo, name, isOnline);
    }
}
