// Stand-in for the recorder SDK (com.hikvision.netsdk): common type of the structs read with NET_DVR_GetDVRConfig.
package com.hikvision.netsdk;

public abstract class NET_DVR_CONFIG {
}
