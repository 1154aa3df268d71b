// Stand-in for the recorder SDK (com.hikvision.netsdk): local SDK settings.
package com.hikvision.netsdk;

public class NET_DVR_SDKLOCAL_CFG {
    public byte byEnableAbilityParse;
    public byte[] byProtectKey = new byte[128];
}
