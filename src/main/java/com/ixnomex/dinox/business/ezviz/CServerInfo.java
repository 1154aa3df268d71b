/*
 * Read-only wrapper over the SDK's ServerInfo response. Each getter forwards unchanged to the
 * wrapped object, giving the auth and push addresses, the push HTTP and HTTPS ports, and the
 * address and port pairs for two STUN servers, TTS and VTM. EZVIZAccountBusiness.getServerInfo
 * creates it and caches it.
 */
package com.ixnomex.dinox.business.ezviz;

import com.hikvision.shipin7sdk.bean.resp.ServerInfo;

public class CServerInfo {
    /**
     * Set only by the constructor and never checked, so a null ServerInfo makes every getter throw
     * NullPointerException.
     */
    private ServerInfo mServerInfo = null;

    public CServerInfo(ServerInfo server) {
        mServerInfo = server;
    }

    /**
     * @return authAddr
     */
    public String getAuthAddr() {
        return mServerInfo.getAuthAddr();
    }

    /**
     * @return pushAddr
     */
    public String getPushAddr() {
        return mServerInfo.getPushAddr();
    }

    /**
     * @return pushHttpPort
     */
    public int getPushHttpPort() {
        return mServerInfo.getPushHttpPort();
    }

    /**
     * @return pushHttpsPort
     */
    public int getPushHttpsPort() {
        return mServerInfo.getPushHttpsPort();
    }

    /**
     * @return stun1Addr
     */
    public String getStun1Addr() {
        return mServerInfo.getStun1Addr();
    }

    /**
     * @return stun1Port
     */
    public int getStun1Port() {
        return mServerInfo.getStun1Port();
    }

    /**
     * @return stun2Addr
     */
    public String getStun2Addr() {
        return mServerInfo.getStun2Addr();
    }

    /**
     * @return stun2Port
     */
    public int getStun2Port() {
        return mServerInfo.getStun2Port();
    }

    /**
     * @return ttsAddr
     */
    public String getTtsAddr() {
        return mServerInfo.getTtsAddr();
    }

    /**
     * @return ttsPort
     */
    public int getTtsPort() {
        return mServerInfo.getTtsPort();
    }

    /**
     * @return vtmAddr
     */
    public String getVtmAddr() {
        return mServerInfo.getVtmAddr();
    }

    /**
     * @return vtmPort
     */
    public int getVtmPort() {
        return mServerInfo.getVtmPort();
    }
}
