/*
 * A child row fixed to DEVICE_TYPE_EZVIZ, so ChannelSelectedUtil matches it by device serial and
 * channel number and ignores its device id and channel type.
 */
package com.ixnomex.dinox.ui.control.channel;

import com.ixnomex.dinox.base.constant.DeviceConstant;

/**
 * ShowEzvizChannelInfo.
 */
public class ShowEzvizChannelInfo extends BaseShowChildInfo {

    public ShowEzvizChannelInfo(String deviceSerial, long deviceID, int channelType, int channelNo,
            String channelName, boolean isOnLine) {
        super(DeviceConstant.DEVICE_TYPE_EZVIZ, deviceSerial, deviceID,
                channelType, channelNo, channelName, isOnLine);
    }

}
