package com.ixnomex.dinox.business.component.play.param.p;

/**
 * 萤石云设备信息
 */
public class EZVIZPCDevice extends BasePCDevice
{
    /**
     * Possible values for mVideoType. A new device starts as VIDEO_TYPE_CAS until setVideoType
     * changes it.
     */
    public static final int VIDEO_TYPE_CAS = 0;

    public static final int VIDEO_TYPE_UPNP = 1;

    public static final int VIDEO_TYPE_RTSP = 2;
    
    /**
     * 信令加密类型
     */
    private int mSignalEncryptType = -1;
    
    /**
     * 信令加密密钥
     */
    private String mSignalEncryptKey = null;

    /**
     * 级联Ip
     */
    private String mCasIp = null;

    /**
     * 级联端口
     */
    private int mCasPort = -1;

    /**
     * 公网设备Ip
     */
    private String mDeviceIp = null;

    /**
     * 公网设备端口
     */
    private int mDevicePort = -1;

    /**
     * 公网设备流端口
     */
    private int mStreamPort = -1;

    /**
     * 本地设备Ip
     */
    private String mLocalDeviceIp = null;

    /**
     * 本地设备端口
     */
    private int mLocalDevicePort = -1;

    /**
     * 本地设备流端口
     */
    private int mLocalStreamPort = -1;

    /**
     * 是否局域网
     */
    private boolean mIsLan = false;

    /**
     * UPnP映射状态
     */
    private int mUpnpValue = -1;

    /**
     * 设备序列号
     */
    private String mSerialNo = null;

    /**
     * 取流视频类型
     */
    private int mVideoType = VIDEO_TYPE_CAS;

    /**
     * 操作码
     */
    private String mOperationCode = null;

    /**
     * 用户名
     */
    private String mUserName = "admin";

    /**
     * VTM IP
     */
    private String mVtmIp = null;

    /**
     * VTM 端口
     */
    private int mVtmPort = -1;

    /**
     * Description: 初始化萤石云设备数据 <br>
     * 
     * @param isStreamEncryptOpen
     *            码流加密开关
     *            可选项：无。
     * @param streamEncryptPassword
     *            码流加密密码。
     *            可选项：无。
     */
    public EZVIZPCDevice(boolean isStreamEncryptOpen, String streamEncryptPassword)
    {
        // Only the stream encryption data is set here. Every other field keeps its default (-1,
        // null, false, or "admin" for the user name) until its setter is called.
        super(isStreamEncryptOpen, streamEncryptPassword);
    }

    public int getSignalEncryptType()
    {
        return mSignalEncryptType;
    }
    
    /**
     * Description: 设置信令加密类型 <br>
     * 
     * @param signalEncryptType
     * 			  信令加密类型。
     * 			  可选项：无。
     */
    public void setSignalEncryptType(int signalEncryptType)
    {
        // Any int is accepted. -1 remains the unset value.
        this.mSignalEncryptType = signalEncryptType;
    }
    
    /**
     * Description: 设置操作码 <br>
     * 
     * @param operationCode
     *            操作码。
     *            可选项：无。
     */
    public void setOperationCode(String operationCode)
    {
        this.mOperationCode = operationCode;
    }

   /**
     * Description: 获取操作码 <br>
     * 
     * @return
     *            操作码。 <br>
     */
    public String getOperationCode()
    {
        return mOperationCode;
    }

    /**
     * Description: 设置级联Ip <br>
     * 
     * @param ip
     *            级联Ip。
     *            可选项：无。
     */
    public void setCasIp(String ip){
        this.mCasIp = ip;
    }

    /**
     * Description: 获取级联Ip <br>
     * 
     * @return 级联Ip。 <br>
     */
    public String getCasIp()
    {
        return mCasIp;
    }

    /**
     * Description: 获取级联端口 <br>
     * 
     * @return 级联端口。 <br>
     */
    public int getCasPort(){ return mCasPort; }

    /**
     * Description: 设置级联端口 <br>
     * 
     * @param port
     *            级联端口。
     *            可选项：无。
     */
    public void setCasPort(int port){
        this.mCasPort = port;
    }

    /**
     * Description: 设置公网设备Ip <br>
     * 
     * @param deviceIp
     *            公网设备Ip。
     *            可选项：无。
     */
    public void setDeviceIp(String deviceIp)
    {
        this.mDeviceIp = deviceIp;
    }

    /**
     * Description: 获取公网设备Ip <br>
     * 
     * @return 公网设备Ip。 <br>
     */
    public String getDeviceIp()
    {
        return mDeviceIp;
    }

    /**
     * Description: 设置公网设备端口 <br>
     * 
     * @param devicePort
     *            公网设备端口。
     *            可选项：无。
     */
    public void setDevicePort(int devicePort){
        // Ports are stored without range checks, so values outside 0 to 65535 and -1 all pass
        // through.
        this.mDevicePort = devicePort;
    }

    /**
     * Description: 获取公网设备端口 <br>
     * 
     * @return 公网设备端口。 <br>
     */
    public int getDevicePort(){
        return mDevicePort;
    }

    /**
     * Description: 设置流端口 <br>
     * 
     * @param streamPort
     *            流端口。
     *            可选项：无。
     */
    public void setStreamPort(int streamPort){
        this.mStreamPort = streamPort;
    }

    /**
     * Description: 获取流端口 <br>
     * 
     * @return 流端口。 <br>
     */
    public int getStreamPort(){
        return mStreamPort;
    }

    /**
     * Description: 设置本地设备Ip <br>
     * 
     * @param deviceIp
     *            本地设备Ip。
     *            可选项：无。
     */
    public void setLocalDeviceIp(String deviceIp)
    {
        this.mLocalDeviceIp = deviceIp;
    }

    /**
     * Description: 获取本地设备Ip <br>
     * 
     * @return 本地设备Ip。 <br>
     */
    public String getLocalDeviceIp()
    {
        return mLocalDeviceIp;
    }

    /**
     * Description: 设置本地设备端口 <br>
     * 
     * @param devicePort
     *            本地设备端口。
     *            可选项：无。
     */
    public void setLocalDevicePort(int devicePort){
        // The local and public address fields are independent. isLan does not choose between them
        // here, so callers must read the matching pair themselves.
        this.mLocalDevicePort = devicePort;
    }
    
    /**
     * Description: 获取本地设备端口 <br>
     * 
     * @return 本地设备端口。 <br>
     */
    public int getLocalDevicePort()
    {
        return mLocalDevicePort;
    }


    /**
     * Description: 设置本地流端口 <br>
     *
     * @param streamPort
     *            流端口。
     *            可选项：无。
     */
    public void setLocalStreamPort(int streamPort){
        this.mLocalStreamPort = streamPort;
    }

    /**
     * Description: 获取本地流端口 <br>
     *
     * @return 流端口。 <br>
     */
    public int getLocalStreamPort(){
        return mLocalStreamPort;
    }

    /**
     * Description: 设置UPnP映射值 <br>
     * 
     * @param upnpValue
     *            UPnP映射值。
     *            可选项：无。
     */
    public void setUpnpValue(int upnpValue){
        // Any int is stored as given. -1 means the UPnP state was never set.
        this.mUpnpValue = upnpValue;
    }
    
    /**
     * Description: 获取UPnP映射值 <br>
     * 
     * @return UPnP映射值。 <br>
     */
    public int getUpnpValue()
    {
        return mUpnpValue;
    }
    
    /**
     * Description: 设置是否局域网 <br>
     * 
     * @param isLan
     *            是否局域网：FALSE：公网；TRUE：局域网
     *            可选项：无。
     */
    public void setIsLan(boolean isLan)
    {
        // false means public network and true means LAN, as stated in the setter's documentation.
        this.mIsLan = isLan;
    }

    /**
     * Description: 获取是否局域网 <br>
     * 
     * @return 是否局域网：FALSE：公网；TRUE：局域网。<br>
     */
    public boolean isLan()
    {
        return mIsLan;
    }

    /**
     * Description: 设置视频类型 <br>
     *
     * @param videoType
     *            视频类型。
     *            可选项：无。
     */
    public void setVideoType(int videoType){
        // Meant to hold one of the VIDEO_TYPE_* constants, but it is not checked, so any int is
        // kept.
        this.mVideoType = videoType;
    }

    /**
     * Description: 获取视频类型 <br>
     *
     * @return 视频类型。 <br>
     */
    public int getVideoType()
    {
        return mVideoType;
    }
    
    /**
     * Description: 设置信令加密密钥 <br>
     * 
     * @param encryptKey
     *            信令加密密钥
     *            可选项：无。
     */
    public void setSignalEncryptKey(String encryptKey)
    {
        // Stored as a plain reference. It stays null until set.
        this.mSignalEncryptKey = encryptKey;
    }
    
    /**
     * Description: 获得信令加密密钥 <br>
     * 
     * @return 信令加密密钥 <br>
     */
    public String getSignalEncryptKey()
    {
        return mSignalEncryptKey;
    }

    /**
     * Description: 获取设备序列号 <br>
     *
     * @return 设备序列号。 <br>
     */
    public String getSerialNo(){ return mSerialNo; }

    /**
     * Description: 设置设备序列号 <br>
     *
     * @param serialNo
     *            设备序列号。
     *            可选项：无。
     */
    public void setSerialNo(String serialNo){ this.mSerialNo = serialNo; }

    /**
     * 设置用户名
     * @param userName 用户名
     */
    public void setUserName(String userName)
    {
        // Replaces the default "admin". Passing null clears it.
        mUserName = userName;
    }

    /**
     * 获取用户名
     * @return 用户名
     */
    public String getUserName()
    {
        return mUserName;
    }

    /**
     * 获取VTM Ip
     * @return    VTM Ip。
     */
    public String getVtmIp() {
        return mVtmIp;
    }

    /**
     * 设置 VTM Ip
     * @param mVtmIp VTM Ip。
     */
    public void setVtmIp(String mVtmIp) {
        this.mVtmIp = mVtmIp;
    }

    /**
     * 获取 VTM Port
     * @return VTM端口
     */
    public int getVtmPort() {
        return mVtmPort;
    }

    /**
     * 设置VTM Port
     * @param mVtmPort VTM端口。
     */
    public void setVtmPort(int mVtmPort) {
        // The per-device VTM port starts at -1, unlike EZVIZPCServer, where the default is 1.
        this.mVtmPort = mVtmPort;
    }


}
