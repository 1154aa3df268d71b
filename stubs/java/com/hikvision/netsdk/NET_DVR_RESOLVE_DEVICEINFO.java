// Stand-in for the recorder SDK (com.hikvision.netsdk): device address resolved through a DDNS server.
package com.hikvision.netsdk;

public class NET_DVR_RESOLVE_DEVICEINFO {
    public byte[] sGetIP = new byte[64];
    public int dwPort;
}
