package com.ixnomex.dinox.ui.control.channel;

/**
 * ShowEzvizChannelInfo.
 */
public class ShowEzvizChannelInfo extends BaseShowChildInfo {

    public ShowEzvizChannelInfo(String deviceSerial, long deviceID, int channelType, int channelNo,
            String channelName, boolean isOnLine) {
        // Device type 1 marks an EZVIZ channel. ChannelSelectedUtil matches these on device
        // serial.
        super(1, deviceSerial, deviceID,
                channelType, channelNo, channelName, isOnLine);
    }

}
