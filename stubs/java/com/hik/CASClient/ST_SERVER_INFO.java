// Stand-in for the cloud stream client's (CAS) server address.
package com.hik.CASClient;

public class ST_SERVER_INFO {
    public String szServerIP;
    public int nServerPort;
}
