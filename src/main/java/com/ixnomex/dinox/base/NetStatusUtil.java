/*
 * Answers network questions for the app: whether any network or Wi-Fi is connected, the connection
 * type as one of the constants below, the first local IP address, whether a device is on the same
 * LAN, and a blocking DNS lookup for a host. isLan depends on getConnectionType and caches its
 * answer on the device object. It probes the device's local address through the CAS client only
 * when on Wi-Fi and the device is not already flagged as local.
 */
package com.ixnomex.dinox.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.app.SystemManager;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.hik.CASClient.CASClient;
import com.hik.CASClient.ST_DEV_BASIC_INFO;
import com.hik.CASClient.ST_DEV_INFO;
import com.hik.CASClient.ST_SERVER_INFO;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.apache.commons.lang3.StringUtils;

/**
 * 网络状态工具类
 * 
 */
public class NetStatusUtil {
    private static final String TAG = "NetStatusUtil";
    // 没有网络连接
    public static final int NO_NETWORK = -1;

    // CMNET网络
    public static final int CMNET = 1;

    // CMWAP网络
    public static final int CMWAP = 2;

    // WIFI网络
    public static final int WIFI = 3;

    /**
     * Returns true only when an active network exists and reports connected; with no active
     * network the answer is false.
     */
    public static boolean isNetConnectivity() {
        ConnectivityManager manager = SystemManager.getInstance().getConnectivityManager();
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            CustomLog.i(TAG, "网络连接状态： " + info.isConnected());
            if (info.isConnected()) {
                return true;
            }
        }
        return false;
    }


    public static boolean isWifiConnect(){
        boolean mark = false;
        ConnectivityManager conn = SystemManager.getInstance().getConnectivityManager();
        // Reads the Wi-Fi network's state whether or not it is the active network, so this can
        // return true while another network carries traffic.
        NetworkInfo wifiNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wifiNetworkInfo!=null){
        	NetworkInfo.State wifi = wifiNetworkInfo.getState();
            // state为connected代表连接上wifi
            if(NetworkInfo.State.CONNECTED==wifi){
                mark = true;
            }
        }
        
        return mark;
    }
    
    /**
     * 获取本地IP.
     *
     * @return String IP.
     */
    public static String getLocalIpAddress() {
        // Takes the major version from the release string; for example, "4.4.2" gives "4". If the
        // release is not numeric, Integer.valueOf throws inside the loop, the catch absorbs it and
        // "null" is returned.
        String androidVersion = StringUtils.substringBefore(android.os.Build.VERSION.RELEASE, ".");

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    // android 4及以上版本只取第一个非回环的IPv4地址，否则取第一个非回环地址.
                    if (Integer.valueOf(androidVersion).intValue() >= 4) {
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {

                            return inetAddress.getHostAddress();
                        }
                    } else {
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When no address qualifies or enumeration fails, the result is the text "null", not a
        // null reference, so callers must compare against that string.
        return "null";
    }

    /**
     * 获得手机网络连接类型
     * @return -1--无网络连接, 1--cmnet网络模式, 2--cmwap网络模式, 3--wifi网络模式
     */
    public static int getConnectionType(){
        // NO_NETWORK is also returned for mobile networks with no extra info and for types other
        // than mobile or Wi-Fi.
        int netType = NO_NETWORK;
        ConnectivityManager connectivity = (ConnectivityManager) CustomApplication.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivity != null){
        	NetworkInfo curNetwork = connectivity.getActiveNetworkInfo();
        	if(curNetwork!=null){
        		int nType = curNetwork.getType();
                if (nType == ConnectivityManager.TYPE_MOBILE) {
                    String extraInfo = curNetwork.getExtraInfo();
                    if (extraInfo != null) {
                        // The APN name is compared in lower case: "CMNET" in any case gives CMNET,
                        // and any other non-null extra info gives CMWAP.
                        if ((curNetwork.getExtraInfo().toLowerCase()).equals("cmnet")) {
                            netType = CMNET;
                        } else {
                            netType = CMWAP;
                        }
                    }
                } else if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = WIFI;
                }
        	}
        }
        return netType;
    }
	
	
	public static boolean isLan(EZVIZDevice deviceSP7) {
		boolean bRet = false;
		//application层根据网络判断局域网是否连接
		if(NetStatusUtil.getConnectionType() != NetStatusUtil.WIFI){
			deviceSP7.setIsLan(false);
			bRet = false;
		} else if(deviceSP7.isLan()){
			bRet = true;
		} else{
			//SDK基础库有接口能实现这个功能
			ST_SERVER_INFO severinfo = new ST_SERVER_INFO();
	 		ST_DEV_INFO devinfo = new ST_DEV_INFO();
	 		//需要传递加密类型
	 		devinfo.enEncryptType = 1;
	 		devinfo.szDevSerial = deviceSP7.getSerialNo();
	 		devinfo.szOperationCode = deviceSP7.getOperationCode();
	 		devinfo.szKey = deviceSP7.getSignalEncryptKey();
	 		ST_DEV_BASIC_INFO basicinfo = new ST_DEV_BASIC_INFO();
	 		severinfo.szServerIP = deviceSP7.getLocalDeviceIp();
	 		severinfo.nServerPort = deviceSP7.getLocalDevicePort();
	 		// The device counts as local only if the query succeeds and the serial it reports
	 		// equals the stored serial. A failed query leaves the cached flag unchanged and
	 		// returns false.
	 		if(CASClient.getInstance().queryBasicInfo(severinfo, devinfo, basicinfo)){
	 			bRet = basicinfo.szDevSerial.equals(deviceSP7.getSerialNo());
	 			deviceSP7.setIsLan(bRet);
	 		}
		}
		return bRet;
	}
	
	/**
	 * 主线程中不能执行网络访问的操作
	 * @param hostName
	 * @return
	 */
	public static String getInetAddress(String hostName){
		if (hostName == null) {
			return null;
		}
		hostName = hostName.replace("http://", "");// 去掉http.
		String IPAddress = null;
		try {
			// A blocking name resolution. An unknown host is printed and null is returned.
			InetAddress inetAddress = InetAddress.getByName(hostName);
			if (inetAddress != null) {
				IPAddress = inetAddress.getHostAddress();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		CustomLog.i("getInetAddress",  "ip="+ IPAddress);
		return IPAddress;
		
	}
}
