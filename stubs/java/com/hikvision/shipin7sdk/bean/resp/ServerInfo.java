// Stand-in for the cloud account SDK's (Shipin7) server addresses: every service sits on the host of the configured server URL.
package com.hikvision.shipin7sdk.bean.resp;

public class ServerInfo {
    private final String mAuthAddr;
    private final String mHost;

    public ServerInfo(String authAddr, String host) {
        mAuthAddr = authAddr;
        mHost = host;
    }

    public String getAuthAddr() {
        return mAuthAddr;
    }

    public String getPushAddr() {
        return mHost;
    }

    public int getPushHttpPort() {
        return 80;
    }

    public int getPushHttpsPort() {
        return 443;
    }

    public String getStun1Addr() {
        return mHost;
    }

    public int getStun1Port() {
        return 6002;
    }

    public String getStun2Addr() {
        return mHost;
    }

    public int getStun2Port() {
        return 6003;
    }

    public String getTtsAddr() {
        return mHost;
    }

    public int getTtsPort() {
        return 8664;
    }

    public String getVtmAddr() {
        return mHost;
    }

    public int getVtmPort() {
        return 8554;
    }
}
