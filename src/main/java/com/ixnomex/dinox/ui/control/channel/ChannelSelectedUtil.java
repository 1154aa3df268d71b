/*
 * Checks whether a channel row matches a stored channel record, and keeps duplicate rows of the
 * same channel in step. Two channels are the same when their device types agree and then either
 * device id, channel type and channel number agree (DEVICE_TYPE_LOCAL) or device serial and
 * channel number agree (DEVICE_TYPE_EZVIZ). Any other device type never matches. The live-view
 * check takes its record list from the caller, while the playback check reads
 * PlaybackMemoryChannelManager itself.
 */
package com.ixnomex.dinox.ui.control.channel;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.entity.PlaybackMemoryChannel;
import com.ixnomex.dinox.manager.memoryChannel.PlaybackMemoryChannelManager;

import java.util.ArrayList;
import java.util.List;

public class ChannelSelectedUtil {

    /**
     * Returns true at the first matching record; an empty list gives false. For example, a local
     * child with device id 5, channel type 1 and channel 3 matches only a local record with those
     * same three values.
     */
    public static boolean checkChannelSelected(BaseShowChildInfo child, ArrayList<MemoryChannel> arrayList) {
        boolean isSelected = false;
        for (MemoryChannel memory : arrayList) {
            if (child.getDeviceType() == DeviceConstant.DEVICE_TYPE_LOCAL) {
                if (child.getDeviceType() == memory.getDeviceType()
                        && child.getDeviceID() == memory.getDeviceID()
                        && child.getChannelType() == memory.getChannelType()
                        && child.getChannelNo() == memory.getChannelNo()) {
                    isSelected = true;
                    break;
                }
            } else if (child.getDeviceType() == DeviceConstant.DEVICE_TYPE_EZVIZ) {
                // Serials are compared by calling equals on the child's value, so the child needs
                // a non-null serial. Channel type plays no part in this branch.
                if (child.getDeviceType() == memory.getDeviceType()
                        && child.getDeviceSerial().equals(memory.getDeviceSerialNo())
                        && child.getChannelNo() == memory.getChannelNo()) {
                    isSelected = true;
                    break;
                }
            }
        }
        return isSelected;
    }

    public static boolean checkChannelSelectedPlayBack(BaseShowChildInfo child) {
        // Uses the same matching rule as checkChannelSelected, but against the playback list held
        // by the manager singleton.
        ArrayList<PlaybackMemoryChannel> arrayList = PlaybackMemoryChannelManager.getInstance()
                .getMemoryChannelList();
        boolean isSelected = false;
        for (PlaybackMemoryChannel memory : arrayList) {
            if (child.getDeviceType() == DeviceConstant.DEVICE_TYPE_LOCAL) {
                if (child.getDeviceType() == memory.getDeviceType()
                        && child.getDeviceID() == memory.getDeviceID()
                        && child.getChannelType() == memory.getChannelType()
                        && child.getChannelNo() == memory.getChannelNo()) {
                    isSelected = true;
                    break;
                }
            } else if (child.getDeviceType() == DeviceConstant.DEVICE_TYPE_EZVIZ) {
                if (child.getDeviceType() == memory.getDeviceType()
                        && child.getDeviceSerial().equals(memory.getDeviceSerialNo())
                        && child.getChannelNo() == memory.getChannelNo()) {
                    isSelected = true;
                    break;
                }
            }
        }
        return isSelected;
    }

    /**
     * Copies curChild's selected flag to every other child, in any group, that stands for the same
     * channel. A channel listed both under its device and in a favorites group therefore shows one
     * state in both places. curChild itself is skipped by reference.
     */
    public static void updateAllItemSelectedStatus(BaseShowChildInfo curChild, List<ShowGroupInfo> groupList) {
        for (ShowGroupInfo group : groupList) {
            for (BaseShowChildInfo child : group.getChild()) {
                if (child != curChild && child.getDeviceType() == curChild.getDeviceType()) {
                    switch (child.getDeviceType()) {
                        case DeviceConstant.DEVICE_TYPE_LOCAL:
                            // This device type check repeats the outer one and always holds here.
                            if (child.getDeviceType() == curChild.getDeviceType()
                                    && child.getDeviceID() == curChild.getDeviceID()
                                    && child.getChannelType() == curChild.getChannelType()
                                    && child.getChannelNo() == curChild.getChannelNo()) {
                                child.setItemSelected(curChild.isItemSelected());
                            }
                            break;
                        case DeviceConstant.DEVICE_TYPE_EZVIZ:
                            if (child.getDeviceType() == curChild.getDeviceType()
                                    && child.getDeviceSerial().equals(curChild.getDeviceSerial())
                                    && child.getChannelNo() == curChild.getChannelNo()) {
                                child.setItemSelected(curChild.isItemSelected());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
