package com.ixnomex.dinox.ui.control.channel;

/**
 * ShowChannelInfo.
 */
public class ShowChannelInfo extends BaseShowChildInfo {

    public ShowChannelInfo(String deviceSerial, long deviceID, int channelType, int channelNo,
                           String name, boolean isOnline) {
        // Device type 0 marks a local-device channel. ChannelSelectedUtil matches these on device
        // id.
        super(0, deviceSerial, deviceID,
                channelType, channelNo, name, isOnline);
    }
}
