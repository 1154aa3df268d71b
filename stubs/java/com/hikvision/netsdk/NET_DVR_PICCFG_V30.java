// Stand-in for the recorder SDK (com.hikvision.netsdk): picture config of a channel, its name (command 1002).
package com.hikvision.netsdk;

public class NET_DVR_PICCFG_V30 extends NET_DVR_CONFIG {
    public byte[] sChanName = new byte[32];
}
