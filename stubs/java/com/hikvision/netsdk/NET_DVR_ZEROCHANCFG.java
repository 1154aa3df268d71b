// Stand-in for the recorder SDK (com.hikvision.netsdk): zero channel config (command 1102).
package com.hikvision.netsdk;

public class NET_DVR_ZEROCHANCFG extends NET_DVR_CONFIG {
    public byte byEnable;
}
