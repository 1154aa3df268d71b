// Stand-in for the cloud account SDK's (Shipin7) camera (channel) entry of an account's camera list.
package com.hikvision.shipin7sdk.bean.resp;

public class CameraItem {
    public String cameraName;
    public String cameraID;
    public int channelNo;
    public String deviceSerialNo;
    public String fullModel;
    public int status;

    public String getCameraName() {
        return cameraName;
    }

    public String getCameraID() {
        return cameraID;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public String getDeviceSerialNo() {
        return deviceSerialNo;
    }

    public String getFullModel() {
        return fullModel;
    }

    public int getStatus() {
        return status;
    }

    public int getAlarmCount() {
        return 0;
    }

    public String getBigThumbnailUrl() {
        return "";
    }

    public String getMidThumbnailUrl() {
        return "";
    }

    public String getSmallThumbnailUrl() {
        return "";
    }

    public String getCapability() {
        return "";
    }

    public int getType() {
        return 0;
    }

    public int getDefence() {
        return 0;
    }

    public String getDefencePeriod() {
        return "";
    }

    public int getDefencePlanEnable() {
        return 0;
    }

    public String getDefenceStartTime() {
        return "";
    }

    public String getDefenceStopTime() {
        return "";
    }

    public int getGpsDefence() {
        return 0;
    }

    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }

    public int getPermission() {
        return 0;
    }

    public int getRadius() {
        return 0;
    }

    public String getSupportExt() {
        return "";
    }

    public int getVideoLevel() {
        return 0;
    }
}
