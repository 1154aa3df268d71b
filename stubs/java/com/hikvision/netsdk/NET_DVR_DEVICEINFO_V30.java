// Stand-in for the recorder SDK (com.hikvision.netsdk): device information filled by a login.
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
    public byte[] sSerialNumber = new byte[48];
    public byte byChanNum;
    public byte byStartChan;
    public byte byIPChanNum;
    public byte byHighDChanNum;
    public byte byStartDChan;
    public byte byZeroChanNum;
    public byte byAlarmOutPortNum;
}
