// Stand-in for the recorder SDK (com.hikvision.netsdk): UPnP port mapping state of a device.
package com.hikvision.netsdk;

public class NET_DVR_UPNP_NAT_STATE {
    public NET_DVR_UPNP_PORT_STATE[] strUpnpPort = {new NET_DVR_UPNP_PORT_STATE(), new NET_DVR_UPNP_PORT_STATE()};

    public static class NET_DVR_UPNP_PORT_STATE {
        /** 3 = mapping active */
        public int dwStatus;
        public int wExternalPort;
    }
}
