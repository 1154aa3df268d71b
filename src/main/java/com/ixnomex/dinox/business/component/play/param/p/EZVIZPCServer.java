package com.ixnomex.dinox.business.component.play.param.p;

/**
 * 萤石服务器信息，包括：
 * 认证地址、推送地址、推送http端口、推送https端口、P2P协议地址1、P2P协议端口1、P2P协议地址2、P2P协议端口2、TTS地址、TTS端口、VTM地址、VTM端口
 *
 */
public class EZVIZPCServer {

    /**
     * 认证地址
     */
    private String mAuthAddr = null;

    /**
     * 推送地址
     */
    private String mPushAddr = null;

    /**
     * 推送服务 HTTP 端口
     */
    private int mPushHttpPort = -1;

    /**
     * 推送服务 HTTPS 端口
     */
    private int mPushHttpsPort = -1;

    /**
     * P2P 协议地址 1
     */
    private String mStun1Addr = null;

    /**
     * P2P 协议端口 1
     */
    private int mStun1Port = -1;

    /**
     * P2P 协议地址 2
     */
    private String mStun2Addr = null;

    /**
     * P2P 协议端口 2
     */
    private int mStun2Port = -1;

    /**
     * TTS 服务器地址
     */
    private String mTtsAddr = null;

    /**
     * TTS 服务器端口
     */
    private int mTtsPort = -1;

    /**
     * VTM 服务器地址
     */
    private String mVtmAddr = null;

    /**
     * VTM 端口号
     */
    private int mVtmPort = 1;


    /**
     * Description: 设置认证地址 <br>
     *
     * @param authAddr 认证地址
     */
    public void setAuthAddr(String authAddr)
    {
        // Every field on this holder is only a stored value. Addresses start as null and most
        // ports start as -1.
        this.mAuthAddr = authAddr;
    }

    /**
     * Description: 获取认证地址 <br>
     *
     * @return 认证地址 <br>
     */
    public String getAuthAddr()
    {
        return mAuthAddr;
    }

    /**
     * Description: 设置推送地址 <br>
     *
     * @param pushAddr 推送地址
     */
    public void setPushAddr(String pushAddr)
    {
        this.mPushAddr = pushAddr;
    }

    /**
     * Description: 获取推送地址 <br>
     *
     * @return 推送地址 <br>
     */
    public String getPushAddr()
    {
        return mPushAddr;
    }

    /**
     * Description: 设置推送服务 HTTP 端口 <br>
     *
     * @param pushHttpPort 推送服务 HTTP 端口
     */
    public void setPushHttpPort(int pushHttpPort)
    {
        this.mPushHttpPort = pushHttpPort;
    }

    /**
     * Description: 获取推送服务 HTTP 端口 <br>
     *
     * @return 推送服务 HTTP 端口 <br>
     */
    public int getPushHttpPort()
    {
        return mPushHttpPort;
    }

    /**
     * Description: 设置推送服务 HTTPS 端口 <br>
     *
     * @param pushHttpsPort 推送服务 HTTPS 端口
     */
    public void setPushHttpsPort(int pushHttpsPort)
    {
        this.mPushHttpsPort = pushHttpsPort;
    }

    /**
     * Description: 获取推送服务 HTTPS 端口 <br>
     *
     * @return 推送服务 HTTPS 端口 <br>
     */
    public int getPushHttpsPort()
    {
        return mPushHttpsPort;
    }

    /**
     * Description: 设置 P2P 协议地址 1 <br>
     *
     * @param stunAddr P2P 协议地址 1
     */
    public void setStun1Addr(String stunAddr)
    {
        this.mStun1Addr = stunAddr;
    }

    /**
     * Description: 获取 P2P 协议地址 1 <br>
     *
     * @return P2P 协议地址 1 <br>
     */
    public String getStun1Addr()
    {
        return mStun1Addr;
    }

    /**
     * Description: 设置 P2P 协议端口 1 <br>
     *
     * @param stunPort P2P 协议端口 1
     */
    public void setStun1Port(int stunPort)
    {
        this.mStun1Port = stunPort;
    }

    /**
     * Description: 获取 P2P 协议端口 1 <br>
     *
     * @return P2P 协议端口 1 <br>
     */
    public int getStun1Port()
    {
        return mStun1Port;
    }

    /**
     * Description: 设置 P2P 协议地址 2 <br>
     *
     * @param stunAddr P2P 协议地址 2
     */
    public void setStun2Addr(String stunAddr)
    {
        this.mStun2Addr = stunAddr;
    }

    /**
     * Description: 获取 P2P 协议地址 2 <br>
     *
     * @return P2P 协议地址 2 <br>
     */
    public String getStun2Addr()
    {
        return mStun2Addr;
    }

    /**
     * Description: 设置 P2P 协议端口 2 <br>
     *
     * @param stunPort P2P 协议端口 2
     */
    public void setStun2Port(int stunPort)
    {
        // The second P2P address and port pair is independent of the first, and either pair can be
        // left unset.
        this.mStun2Port = stunPort;
    }

    /**
     * Description: 获取 P2P 协议端口 2 <br>
     *
     * @return P2P 协议端口 2 <br>
     */
    public int getStun2Port()
    {
        return mStun2Port;
    }

    /**
     * Description: 设置 TTS 服务器地址 <br>
     *
     * @param ttsAddr TTS 服务器地址
     */
    public void setTtsAddr(String ttsAddr)
    {
        this.mTtsAddr = ttsAddr;
    }

    /**
     * Description: 获取 TTS 服务器地址 <br>
     *
     * @return TTS 服务器地址 <br>
     */
    public String getTtsAddr()
    {
        return mTtsAddr;
    }

    /**
     * Description: 设置 TTS 服务器端口 <br>
     *
     * @param ttsPort TTS 服务器端口
     */
    public void setTtsPort(int ttsPort)
    {
        this.mTtsPort = ttsPort;
    }

    /**
     * Description: 获取 TTS 服务器端口 <br>
     *
     * @return TTS 服务器端口 <br>
     */
    public int getTtsPort()
    {
        return mTtsPort;
    }

    /**
     * 设置VTM服务器地址
     * @param vtmAddr VTM服务器地址
     */
    public void setVtmAddr(String vtmAddr) {
        this.mVtmAddr = vtmAddr;
    }

    /**
     * 获取VTM服务器地址
     * @return VTM服务器地址
     */
    public String getVtmAddr() {
        return mVtmAddr;
    }

    /**
     * 设置VTM端口号
     * @param vtmPort VTM端口号
     */
    public void setVtmPort(int vtmPort) {
        // The VTM port starts at 1, not -1, so an unset port looks like a valid value. Callers
        // cannot use -1 to detect it.
        this.mVtmPort = vtmPort;
    }

    /**
     * 获取VTM端口号
     * @return VTM端口号
     */
    public int getVtmPort() {
        return mVtmPort;
    }

}
