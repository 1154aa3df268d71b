// Stand-in for the cloud account SDK's (Shipin7) device entry of an account's device list.
package com.hikvision.shipin7sdk.bean.resp;

public class DeviceItem {
    public String name;
    public String encryptPwd;
    public String deviceSerialNo;
    public int isEncrypt;
    public boolean online;
    public String casIp;
    public int casPort;
    public String deviceIP;
    public int devicePort;
    public int streamPort;
    public String localIp;
    public int localCmdPort;
    public int localStreamPort;
    public int upnp;
    public int belongNo;
    public String belongSerial;
    public String vtmDomain;
    public int vtmPort;

    public String getName() {
        return name;
    }

    public String getEncryptPwd() {
        return encryptPwd;
    }

    public String getDeviceSerialNo() {
        return deviceSerialNo;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public boolean isOnline() {
        return online;
    }

    public String getCasIp() {
        return casIp;
    }

    public int getCasPort() {
        return casPort;
    }

    public String getDeviceIP() {
        return deviceIP;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public int getStreamPort() {
        return streamPort;
    }

    public String getLocalIp() {
        return localIp;
    }

    public int getLocalCmdPort() {
        return localCmdPort;
    }

    public int getLocalStreamPort() {
        return localStreamPort;
    }

    public int getUpnp() {
        return upnp;
    }

    public int getBelongNo() {
        return belongNo;
    }

    public String getBelongSerial() {
        return belongSerial;
    }

    public String getVtmDomain() {
        return vtmDomain;
    }

    public int getVtmPort() {
        return vtmPort;
    }
}
