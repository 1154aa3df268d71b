// Stand-in for the recorder SDK (com.hikvision.netsdk): states of the alarm outputs (1 on).
package com.hikvision.netsdk;

public class NET_DVR_ALARMOUTSTATUS_V30 {
    public byte[] Output = new byte[96];
}
