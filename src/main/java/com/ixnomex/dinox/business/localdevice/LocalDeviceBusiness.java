/*
 * Logs in to and out of network video devices through HCNetSDK and keeps the stored device and
 * channel records in step with what each device reports. login and loginNetSDK find the address,
 * either the stored one or one resolved through a DDNS server, then log in and rebuild the analog,
 * IP and zero channel list, writing changes through LocalDeviceManager. Logins are counted under
 * each device's login lock: each full loginNetSDK success adds one, logoutDelay removes one, and
 * at zero a background thread waits three seconds and logs out only if no new login arrived.
 * requestToGetHttpPort and updateChannel follow the same login, query, logoutDelay pattern. init
 * must run before any path that names channels, since names come from the stored Context's
 * resources.
 */
package com.ixnomex.dinox.business.localdevice;

import android.content.Context;
import android.text.TextUtils;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.ByteArrayUtil;
import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.NetStatusUtil;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.cloudmessage.CloudMsgBusiness;
import com.ixnomex.dinox.business.interfaces.ILocalDeviceBusiness;
import com.ixnomex.dinox.database.DBManager;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.NET_DVR_NETCFG_V30;
import com.hikvision.netsdk.NET_DVR_PICCFG_V30;
import com.hikvision.netsdk.NET_DVR_RESOLVE_DEVICEINFO;
import com.hikvision.netsdk.NET_DVR_UPNP_NAT_STATE;
import com.hikvision.netsdk.NET_DVR_ZEROCHANCFG;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 主要负责网络设备的登录、登出、状态检测。
 *
 */
public class LocalDeviceBusiness implements ILocalDeviceBusiness {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static LocalDeviceBusiness mSingleton = null;			// 单例
	/**
	 * Milliseconds the logout thread sleeps before logoutAfterDelay rechecks the login count.
	 */
	private final static long LOGOUT_TIMEOUT = 1000 * 3;    			// 延时登出的等待时间
	private final static String TAG = "LocalDeviceBusiness";
	
	/**
	 * Set by init; read by loginNetSDK and addDefaultChannel to load the kCamera and kZeroChannel
	 * strings.
	 */
	private Context mContext = null;										// 全局Context
	
	private LocalDeviceBusiness(){}
	
	public static ILocalDeviceBusiness getInstance(){
		if(mSingleton == null){
			mSingleton = new LocalDeviceBusiness();
		}
		return mSingleton;
	}

	/**
	 * 初始化
	 */
	@Override
	public void init(Context context) {
		mContext = context;
	}
	
	/**
	 *  登录设备
	 * @param device 需要登录的设备
	 * @return 登录是否成功
	 */
	@Override
	public boolean login(LocalDevice device) {
		boolean succ = false;
		// With no network no SDK call is made and the result stays false; a device with no
		// channels still gets one default camera channel so it has something to list.
		if (!NetStatusUtil.isNetConnectivity()) {
			if(device.getAllChannelWithClone().size() < 1){
				addDefaultChannel(device);
			}
			ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
		} else {
			// The login lock makes the userID and login count change together with logouts and
			// other logins on the same device.
			synchronized(device.getLoginLock()){
				succ = loginNetSDK(device);
				if((!succ) && (device.getAllChannelWithClone().size() < 1)){
					addDefaultChannel(device);
				}
				LocalDeviceManager.getInstance().updateDevice(device, false);
			}
		}
		return succ;
	}

	/**
	 * 延时登出设备
	 * @param device 需要登出的设备
	 */
	@Override
	public void logoutDelay(final LocalDevice device) {
		synchronized (device.getLoginLock()) {
			// A count already at zero means there is nothing to release, so extra calls do nothing
			// instead of driving it negative.
			if (device.getLoginCount() > 0) {

				device.subLoginCount();
				if (device.getLoginCount() == 0) {
					// The thread sleeps outside the lock, so a login can come in meanwhile.
					// Example: count 1, logoutDelay drops it to 0 and starts the thread; a login 2
					// s later sees userID >= 0 and raises the count to 1; at 3 s logoutAfterDelay
					// sees 1 and keeps the session.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(LOGOUT_TIMEOUT);
							} catch (InterruptedException e) {
								// An interrupt only shortens the wait; logoutAfterDelay still runs
								// and still checks the count.
								e.printStackTrace();
							}
							logoutAfterDelay(device);
						}
					}).start();
				}			
			}
		}
	}

	/**
	 * 立即登出设备
	 * @param device 需要登出的设备
	 */
	@Override
	public void logoutImmediately(LocalDevice device) {
		synchronized (device.getLoginLock()) {
			// A userID of -1 marks the device as logged out, so the SDK logout is skipped.
			if (device.getUserID() >= 0) {
				CustomLog.i(TAG, "logoutImmediately() 正执行登出操作" + device.getName()
							+ " 登陆计数：" + device.getLoginCount());
				HCNetSDK.getInstance().NET_DVR_Logout_V30(device.getUserID());
				// Resetting the count here means any pending delayed logout finds userID -1 and
				// does nothing.
				device.resetLoginCount();
				device.setUserID(-1);		
			}
		}
	}

	/**
	 * 后台更新通道名称
	 * @param device 需要更新通道名称的设备
	 * @return 操作是否成功
	 */
	@Override
	public boolean requestToUpdateChannelNameBG(LocalDevice device) {
		// Returns true at once; whether updateChannel succeeds is not reported to the caller.
		new Thread(new UpdateRunnable(device)).start();
		return true;
	}

	/**
	 * 获取HTTP端口
	 * @param device 要获取的设备
	 * @return 操作是否成功
	 */
	@Override
	public boolean requestToGetHttpPort(LocalDevice device) {	
		synchronized (device.getLoginLock()) {
			// A failed login adds no count, so it returns false without the matching logoutDelay
			// at the end.
			if (!loginNetSDK(device)) {
				return false;
			}
		}
		
		NET_DVR_NETCFG_V30 deviceNetCfg = new NET_DVR_NETCFG_V30();
		// The device keeps its stored port until the request answers, so a failed request changes
		// nothing and the comparison below sees the stored port.
		int getHttpPort = 80;
		
		// Command 1000 fills the network configuration. If it fails, the stored port is left alone
		// and the method still returns true.
		boolean getConfigRet = HCNetSDK.getInstance().NET_DVR_GetDVRConfig(device.getUserID(), 1000, 0, deviceNetCfg);
		if (getConfigRet) {
			// A port of zero in the configuration is treated as 80.
			if(deviceNetCfg.wHttpPortNo == 0) {
				getHttpPort = 80;
			} else {
				getHttpPort = deviceNetCfg.wHttpPortNo;
			}
			
			byte eth0Byte[] = ByteArrayUtil.getValidByte(deviceNetCfg.struEtherNet[0].struDVRIP.sIpV4);
			String eth0IP = new String(eth0Byte);
			byte eth1Byte[] = ByteArrayUtil.getValidByte(deviceNetCfg.struEtherNet[1].struDVRIP.sIpV4);
			String eth1IP = new String(eth1Byte);
			byte pppoeByte[] = ByteArrayUtil.getValidByte(deviceNetCfg.struPPPoE.struPPPoEIP.sIpV4);
			String pppoeIP = new String(pppoeByte);
			// When the address used to reach the device matches one of its own eth0, eth1 or PPPoE
			// addresses, the configured port is kept; otherwise the UPnP external port may replace
			// it.
			if ((null != device.getIpDomainAddress()) && 
				(device.getIpDomainAddress().equals(eth0IP) || 
				device.getIpDomainAddress().equals(eth1IP) ||
				device.getIpDomainAddress().equals(pppoeIP))) {
				// 直接访问设备地址时使用设备配置的HTTP端口
			} else {
				NET_DVR_UPNP_NAT_STATE Struupnp = new NET_DVR_UPNP_NAT_STATE(); 
				if (HCNetSDK.getInstance().NET_DVR_GetUpnpNatState(device.getUserID(), Struupnp)) {
					// Only the first UPnP port entry is read, and only when its dwStatus is 3; any
					// other status leaves the configured port.
					if (Struupnp.strUpnpPort[0].dwStatus == 3) {
						if (Struupnp.strUpnpPort[0].wExternalPort == 0) {
							getHttpPort = 80;
						} else {
							getHttpPort = Struupnp.strUpnpPort[0].wExternalPort;
						}
					}
				}			
			} 
			CustomLog.i(TAG, "LocalDeviceBusiness 之前的HTTP PORT : " + device.getHTTPPort() + " 新的HTTP PORT： " + getHttpPort);
			// The database is written only when the port actually changed.
			if (device.getHTTPPort() != getHttpPort) {
				device.setHTTPPort(getHttpPort);
				DBManager.getInstance().updateDeviceLocal(device.getDBDevice());
			}
		}
		// Releases the login count added by loginNetSDK above.
		logoutDelay(device);
		return true;
	}

	/**
	 * 升级后更新Demo设备IP
	 */
	@Override
	public void versionUpdate(boolean isFirstInstall, int oldVersionCode) {
		// On upgrade from below CHANGE_DEMO_VERSION, only the first device matching the old demo
		// address and port is rewritten, because of the break.
		if (!isFirstInstall) {
			ArrayList<LocalDevice> devices = LocalDeviceManager.getInstance().getAllDeviceWithClone();
			
			for (LocalDevice d : devices) {
				if ((oldVersionCode < DeviceConstant.CHANGE_DEMO_VERSION) && d.getIpDomainAddress().equals("203.0.113.18") && d.getPort() == DeviceConstant.OLD_DEMO_PORT) {
					//升级后修改Demo设备的IP
					d.setName("Demo");
					d.setIpDomainAddress("203.0.113.5");
					d.setPort(DeviceConstant.DEMO_PORT);
					d.setUserName("guest");
					d.setPassword("DEMO_PASSWORD_PLACEHOLDER");
					LocalDeviceManager.getInstance().updateDevice(d, false);
					break;
				}
			}
		} else {
			//安装后添加Demo设备
			LocalDevice demoDevice = new LocalDevice("Demo", null, -1L, "guest", "DEMO_PASSWORD_PLACEHOLDER", DeviceConstant.REG_MODE_IP_DOMAIN);
			demoDevice.setIpDomainAddress("203.0.113.5");
			demoDevice.setPort(DeviceConstant.DEMO_PORT);
			LocalDeviceManager.getInstance().addDevice(demoDevice);
		}
	}
	
	/**
	 * 删除设备  同时关闭推送（GCM消息到http服务器）
	 */
	@Override
	public boolean deleteDeviceWithCloseGCM(LocalDevice device) {
		boolean ret = false;
		// Each failure sets its own last error and returns false; the device is deleted only when
		// push is open and the DDNS server unregistration succeeded.
		if (null == device) {
			ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
		} 
		else if (DeviceConstant.CLOUD_MESSAGE_OPEN != device.getMsgPushRcvFlag()) {
			ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_CONSECUTION_ERROR);
		}
		else if (!CloudMsgBusiness.getInstance().deleteDeviceWithDDNSServer(device)) {
			ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NOTIFICATION_DDNS_SERVER_UNREG_DEVICE);
		} 
		else { // http服务器删除 GCM设备登录信息
			ret = LocalDeviceManager.getInstance().deleteDevice(device.getDBId());
		} 
			
		return ret;
	}	
	
	/*
	 * LocalDeviceBusiness类的私有方法。
	 */
	
	/**
	 * 登录设备
	 * @param device 需要登录的设备
	 * @return 登录是否成功
	 */
	private boolean loginNetSDK(LocalDevice device) {	
		
		// 已经登录的不再登录
		if (device.getUserID() >= 0) {
			device.addLoginCount();
			return true;
		}
		
		//通过DDNS方式注册的设备，需要首先解析出来设备IP地址、端口号
		if ((device.getRegMode() == DeviceConstant.REG_MODE_IP_DOMAIN) || getDDNSDeviceIp(device)) {
			String ip = device.getIpDomainAddress();
			int port = device.getPort();			
			
			String user = device.getUserName();
			String password = device.getPassword();
			
			NET_DVR_DEVICEINFO_V30 device_info = new NET_DVR_DEVICEINFO_V30();
			int userID = HCNetSDK.getInstance().NET_DVR_Login_V30(ip, port, user, password, device_info);
			
			// A negative userID means the login failed, and the SDK's own error code becomes the
			// last error.
			if (userID < 0) {
				device.setOnline(false);
				ErrorsManager.getInstance().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
				return false;
			} else {
				device.setOnline(true);
				device.setUserID(userID);
				device.setOutPutAlarmCount(device_info.byAlarmOutPortNum);
				byte[] valid = ByteArrayUtil.getValidByte(device_info.sSerialNumber);
				String SerialNo = new String(valid);
				// A changed serial closes push messages, clears the push flag and deletes the old
				// record; the isDeviceAdded check below then decides whether to add the device
				// again.
				if (isNewDevice(device.getSerialNo(), SerialNo)) {
					CloudMsgBusiness.getInstance().closeDeviceCloudMessage(device);
					device.setMsgPushRcvFlag(DeviceConstant.CLOUD_MESSAGE_CLOSE);
					LocalDeviceManager.getInstance().deleteDevice(device.getDBId());	//将以前的数据库里的设备删除
				}
				
				//检查如果设备没有在数据库出现过将数据库添加
				if (!isDeviceAdded(device)) {
					LocalDeviceManager.getInstance().addDevice(device);
				}
				
				// Stored only after the comparison above, so isNewDevice sees the previous serial.
				device.setSerialNo(SerialNo);
				CustomLog.i(TAG, "设备名称： " + device.getName() + " serialNo: " + SerialNo);
				
				// -----------------模拟通道-------------------
				
				//获取本地所有通道
				ArrayList<LocalChannel> channels = device.getAllChannelWithClone();
				// Every stored channel starts disabled and is re-enabled only when the device
				// reports it, so channels beyond the reported counts stay in the list but
				// disabled.
				for (LocalChannel c : channels) {
					c.setEnable(false); 
				}
				
				int localChanCount = channels.size();
				// Analog channel i sits at list position i with number byStartChan + i. Example:
				// byStartChan 1, byChanNum 4, two stored channels: positions 0 and 1 get numbers 1
				// and 2; channels 3 and 4 are added as "<kCamera> 03" and "<kCamera> 04".
				for (int i = 0; i < device_info.byChanNum; i++) {
					// 如果需要更新的通道号在数据库内存在，则更新
					if (i < localChanCount) {
						LocalChannel c = channels.get(i);
						c.setChannelType(DeviceConstant.LOCAL_CHANNEL_TYPE_ANALOG);
						c.setChannelNo(device_info.byStartChan + i);
						c.setEnable(true);
						LocalDeviceManager.getInstance().updateChannelWithEnable(c);
					}else{
						//如果数据库没有需要更新的通道号则重新添加
						String na = mContext.getResources().getString(R.string.kCamera);
						String name = String.format(na + " " +"%02d", i + 1);					
						int channelNo = i + device_info.byStartChan;
						LocalChannel channel = new LocalChannel(device.getDBId(),
																name, 
																DeviceConstant.LOCAL_CHANNEL_TYPE_ANALOG, 
																channelNo, 
																true);
						channels.add(channel);
						LocalDeviceManager.getInstance().addChannel(channel);
					}
				}
				device.setAnalogStartChannelNo(device_info.byStartChan);
				device.setAnalogChannelCount(device_info.byChanNum);
				// -------------------------------------------
			    // 数字通道
				int inputChannel=device_info.byIPChanNum+device_info.byHighDChanNum*256;
				// Channels are queried in groups of 64, rounded up. Example: 4 analog gives 1
				// group; 264 IP gives remainder 8 and 264/64 + 1 = 5 groups; TotalGroup is the
				// larger, 5.
				int LocalNum=device_info.byChanNum%64;
				int IPCamNum=inputChannel%64;
				int AnalogGroup = 0;
				int IPGroup = 0;
				if(LocalNum==0)
					AnalogGroup=device_info.byChanNum/64;
				else
					AnalogGroup=device_info.byChanNum/64+1;
				if(IPCamNum==0)
					IPGroup=inputChannel/64;
				else
					IPGroup=inputChannel/64+1;
				int TotalGroup = AnalogGroup>IPGroup?AnalogGroup:IPGroup;
				for(int i = 0; i< TotalGroup; i++)
				{
					int channelNum = 64;
					//get ip camera inf
					NET_DVR_IPPARACFG_V40 m_struIpAccess = new NET_DVR_IPPARACFG_V40();
					// Command 1062 with index i fills the IP settings for group i; a failed group
					// is skipped, so its channels keep the state set above.
					if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(userID, 1062, i ,m_struIpAccess))
					{
						continue;
					}
					else
					{
						if (device_info.byChanNum > 0)
						{
							
							// Only the last analog group holds the remainder rather than a full
							// 64.
							if(0 != LocalNum && i==(AnalogGroup-1))
							{
								channelNum = LocalNum;
							}
							// Analog enable flags are applied only while i is an analog group
							// index, setting channels.get(j) from byAnalogChanEnable[j].
							for(int j = 0; i < AnalogGroup && j < channelNum; j++)
							{
								LocalChannel c = channels.get(j);
								c.setEnable(m_struIpAccess.byAnalogChanEnable[j] == 0 ? false : true);
								LocalDeviceManager.getInstance().updateChannelWithEnable(c);
							}
						}
						channelNum = 64;	
						// Recounted because the analog loop may have added channels to the list.
						localChanCount = channels.size();
						if (inputChannel > 0) {
							// 协议接入的IP通道
							if (0 != IPCamNum && i == (IPGroup - 1)) {
								channelNum = IPCamNum;
							}
							
							for (int j = 0; j < channelNum; j++) {
								//IP通道的开始位置是模拟通道数目，如果数据库内储存该通道，则更新
								if (j + i * 64 + device_info.byChanNum < localChanCount) {
									LocalChannel c = channels.get(i * 64 + j + device_info.byChanNum);
									c.setChannelType(DeviceConstant.LOCAL_CHANNEL_TYPE_DIGIT);
										c.setChannelNo(device_info.byStartDChan + j + i * 64);
									c.setEnable(m_struIpAccess.struIPChanInfo[j].byEnable == 0 ?false : true);
									LocalDeviceManager.getInstance().updateChannelWithEnable(c);
									
								} else {
									String na = mContext.getResources().getString(R.string.kCamera);
									String name = String.format("IP" + na + " " +"%02d", i * 64 + j + 1);					
									boolean enable = (m_struIpAccess.struIPChanInfo[j].byEnable == 0) ? false : true;
									
									
									int channelNo = device_info.byStartDChan + i*64 + j;
									
									LocalChannel c = new LocalChannel(device.getDBId(),
																		name, 
																		DeviceConstant.LOCAL_CHANNEL_TYPE_DIGIT, 
																		channelNo,
																		enable);
									channels.add(c);		
									LocalDeviceManager.getInstance().addChannel(c);
								}
								
							}
							// Set inside each successful group with the same values; if no group
							// query succeeds, the earlier stored count remains.
							device.setIPChannelCount(inputChannel);
							device.setIPStartChannelNo(device_info.byStartDChan);							
						}
					}
				}
				
				//零通道 
				if(device_info.byZeroChanNum > 0) {
					boolean enable = true;
					NET_DVR_ZEROCHANCFG zeroChanCfg = new NET_DVR_ZEROCHANCFG();
					if(HCNetSDK.getInstance().NET_DVR_GetDVRConfig(device.getUserID(), 1102, 1, zeroChanCfg)) {																					
						enable = zeroChanCfg.byEnable == 0 ? false : true;
					}
					localChanCount = channels.size();
					
					// The zero channel's list position comes after the analog channels and the IP
					// channels. Its type is LOCAL_CHANNEL_TYPE_ZERO and its number is always 1.
					int zeroChannelNo = device.getIPChannelCount()+ device_info.byChanNum;
					if(zeroChannelNo < localChanCount) {
						LocalChannel c = channels.get(zeroChannelNo);
						c.setChannelType(DeviceConstant.LOCAL_CHANNEL_TYPE_ZERO);
						c.setChannelNo(1);
						c.setEnable(enable);
						String strZero = mContext.getResources().getString(R.string.kZeroChannel);
						c.setChannelName(strZero);
						// The zero channel is always set to the main stream, whether updated or
						// newly added.
						c.setStreamType(DeviceConstant.MAINSTREAM);
						LocalDeviceManager.getInstance().updateChannelWithEnable(c);
					}else {
						String strZero = mContext.getResources().getString(R.string.kZeroChannel);
						LocalChannel c = new LocalChannel(device.getDBId(),
								strZero, DeviceConstant.LOCAL_CHANNEL_TYPE_ZERO, 1, enable);
						c.setStreamType(DeviceConstant.MAINSTREAM);
						channels.add(c);
						LocalDeviceManager.getInstance().addChannel(c);
					}
					
					device.setZeroChannelCount(1);
				}	
				
				//用新的通道列表替换设备通道
				device.deleteAllChannel();
				device.addChannel(channels);
				device.addLoginCount();
			}
		} else {
			return false;
		}
			
		return true;
	}

	/**
	 * 登出设备
	 * @param device 需要登出的设备
	 */
	private void logoutAfterDelay(LocalDevice device) {
		// The count is checked again under the lock because a login may have arrived during the
		// sleep; it is already zero here, so no reset is needed.
		synchronized (device.getLoginLock()) {
			if (device.getLoginCount() == 0) {
				if (device.getUserID() >= 0) {
					CustomLog.i(TAG, "logoutAfterDelay() 正执行登出操作" + device.getName()
							+ " 登陆计数：" + device.getLoginCount());
					HCNetSDK.getInstance().NET_DVR_Logout_V30(device.getUserID());
					device.setUserID(-1);			
				}
			} else {
				CustomLog.i(TAG, "logoutAfterDelay() 还不需要执行登出操作");
			}
		}
	}
	
	/**
	 * 通过DDNS获取设备的IP地址、端口号
	 * @param device 需要获取地址的设备
	 * @return 操作是否成功
	 */
	private boolean getDDNSDeviceIp(LocalDevice device) {
			String ddnsIp = device.getDDNSAddress();		// DDNS服务器ip地址
			int ddnsPort = device.getDDNSPort();				// DDNS服务器端口号
			String ddnsMarker = device.getDDNSMarker();		// DDNS服务器特征码	
			
			NET_DVR_RESOLVE_DEVICEINFO DDnsInfo = new NET_DVR_RESOLVE_DEVICEINFO();
			// The marker's length is taken directly, so the marker must not be null; the port and
			// length are cast to short.
			boolean getDNRet = HCNetSDK.getInstance().NET_DVR_GetDVRIPByResolveSvr_EX(ddnsIp, (short)ddnsPort, ddnsMarker, (short)ddnsMarker.length(), null, (short)0, DDnsInfo);
			if (!getDNRet) {
				ErrorsManager.getInstance().setLastError(HCNetSDK.getInstance().NET_DVR_GetLastError());
				return false;
			}	
			
			// The resolved bytes are trimmed by getValidByte and decoded as ASCII; only on success
			// are the address and port written to the device.
			byte[] IPbyte = ByteArrayUtil.getValidByte(DDnsInfo.sGetIP);
			String ip = "";
			try {
				ip = new String(IPbyte, 0, IPbyte.length, "ASCII");
			} catch (UnsupportedEncodingException e) {
				ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_UNSUPPORT_CODE);
				e.printStackTrace();
				return false;
			}
			
			int port = DDnsInfo.dwPort;
			device.setIpDomainAddress(ip);
			device.setPort(port);
			return true;
	}

	/**
	 * 检查设备是否存在于数据库中
	 * @param device 需要检查的设备
	 * @return 数据库中是否存在该设备
	 */
	private boolean isDeviceAdded(LocalDevice device) {
		// Scans a cloned list of all devices using LocalDevice.equals and stops at the first
		// match.
		ArrayList<LocalDevice> devices = LocalDeviceManager.getInstance().getAllDeviceWithClone();
		for (LocalDevice d : devices) {
			if (d.equals(device)) { 
				CustomLog.i(TAG, "LocalDeviceBusiness 设备已经添加");
				return true;
			}
		}
		CustomLog.i(TAG, "LocalDeviceBusiness 设备还未添加");
		return false;
	}
	
	/**
	 * 更新设备的摄像头名称，并且保存到数据库
	 * @param device 需要更新的设备
	 * @return 操作是否成功
	 */
	private boolean updateChannel(LocalDevice device) {
		// The same login and release pattern as requestToGetHttpPort; a failed login skips the
		// final logoutDelay.
		synchronized (device.getLoginLock()) {
			if (!loginNetSDK(device)) {
				return false;
			}
		}
		ArrayList<LocalChannel> list = device.getAllChannelWithClone();
		for (LocalChannel channel : list) {
			if (DeviceConstant.LOCAL_CHANNEL_TYPE_ZERO == channel.getChannelType()) {
				//跳过零通道
				continue;
			}
			// Disabled channels are not queried. Command 1002 with the channel number returns the
			// picture settings that hold the channel name.
			if (channel.isEnable()) {
				NET_DVR_PICCFG_V30 config = new NET_DVR_PICCFG_V30();	
				if (HCNetSDK.getInstance().NET_DVR_GetDVRConfig(device.getUserID(), 1002, channel.getChannelNo(), config)) {
					//从SDK获取，那么该数据为有效值。
					channel.setIsNameUpdated(true);
					String channelName = ByteArrayUtil.convertNetSDKByteToString(config.sChanName);
					boolean isUpdateName = false;
					// An empty name from the device clears the local name. The name is written to
					// the database only if the local name was not empty; otherwise plain
					// updateChannel still saves the updated flag.
					if (TextUtils.isEmpty(channelName)) {
						if (TextUtils.isEmpty(channel.getChannelName())) {
							//本地保存的名字也为空，那么不更新数据库
							isUpdateName = false;
						} else {
							isUpdateName = true;
						}
						channel.setChannelName("");
					} else {
						if (channel.getChannelName().equals(channelName)) {
							isUpdateName = false;
						} else {
							isUpdateName = true;
						}
						channel.setChannelName(channelName);
					}
					if(isUpdateName) {
						LocalDeviceManager.getInstance().updateChannelWithName(channel);
					} else {
						LocalDeviceManager.getInstance().updateChannel(channel);
					}
				}
			}	
		}
		logoutDelay(device);	//登出设备
		return true;
	}
	
	/**
	 * 判断设备是否为新设备（序列号发生变化）
	 * @param oldSN 原来的序列号
	 * @param newSN 新的序列号
	 * @return 设备是否是新添加的
	 */
	private boolean isNewDevice(String oldSN, String newSN) {			
		// An empty or null stored serial counts as a first login, not a new device. Example: ""
		// against "ABC" gives false; "ABC" against "ABD" gives true.
		if (!TextUtils.isEmpty(oldSN)) {
			if (!newSN.equals(oldSN)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * 用于更新设备的线程
	 */
	private class UpdateRunnable implements Runnable {
		/**
		 * Holds the device whose channel names the background thread refreshes through
		 * updateChannel.
		 */
		LocalDevice mDevice = null;
		UpdateRunnable(LocalDevice d) {
			mDevice = d;
		}
		
		@Override
		public void run() {
			updateChannel(mDevice);
		}
	}
	
	/**
	 * 在无法登录设备时候， 添加本地默认通道
	 * @param device 需要添加默认通道的设备
	 */
	private void addDefaultChannel(LocalDevice device) {
				// One enabled analog channel numbered 1, named kCamera followed directly by "01"
				// with no space, unlike the spaced names in loginNetSDK. It is added to both the
				// device and storage.
				String na = mContext.getResources().getString(R.string.kCamera);
				String name = String.format(na + "%02d", 1);					
				int channelNo = 1;
				LocalChannel channel = new LocalChannel(device.getDBId(),
														name, 
														DeviceConstant.LOCAL_CHANNEL_TYPE_ANALOG, 
														channelNo, 
														true);
				device.setAnalogStartChannelNo(1);
				device.addChannel(channel);	
				LocalDeviceManager.getInstance().addChannel(channel);
	}
}
