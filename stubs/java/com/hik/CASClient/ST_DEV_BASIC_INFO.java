// Stand-in for the cloud stream client's (CAS) answer of a device probed on the local network.
package com.hik.CASClient;

public class ST_DEV_BASIC_INFO {
    public String szDevSerial;
}
