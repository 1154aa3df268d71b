/*
 * Adds one device to this phone's DDNS list, deletes one, or deletes all by posting an XML request
 * through CloudMsgUtil. It reports success only when the reply's ret element parses to 0; any
 * other outcome sets a last-error code chosen by the request type.
 */
package com.ixnomex.dinox.business.cloudmessage;

import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.StringUtil;
import com.ixnomex.dinox.base.constant.CloudMessageConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.entity.LocalDevice;

class DDNSServerOperator {

    private String TAG = "DDNSServerBusiness";
    
    public boolean addDeviceToMobileDeviceWithDDNSServer(LocalDevice device) {
	return addOrDeleteOneDeviceToDDNS(device, CloudMessageConstant.ADD_DEVICE_TO_DDNS);
    }

    public boolean deleteDeviceFromMobileDeviceWithDDNSServer(LocalDevice device) {
	return addOrDeleteOneDeviceToDDNS(device, CloudMessageConstant.DELETE_DEVICE_TO_DDNS);
    }
    
    public boolean cleanAllDeviceFromMobileDeviceWithDDNSServer(){
	return addOrDeleteOneDeviceToDDNS(null, CloudMessageConstant.DELETE_ALL_DEVICE_TO_DDNS);
    }
    
    // type: 1 = add device, 2 = delete device, 3 = delete all devices
    private boolean addOrDeleteOneDeviceToDDNS(LocalDevice device, int type){
	
	// The user id is the hardware code joined to the app name with @#$, and the password is
	// md5Base64 of that id plus a fixed suffix, so both stay the same for every request from one
	// install.
	String destinationUrl = String.format("http://%s/mobileService/modifyUserDevice.do", 
		"ddns.example" );
	
	String appName = CustomApplication.getInstance().getAppInfoControl().getAppName();
	String userID = ConfigurePreference.getInstance().getHardwareCode() + "@#$" + appName; 
	
	String password = String.format("%s%s", userID, "<PASSWORD_SALT>");
	password = StringUtil.md5Base64(password);
	
	String serial = null;
	// Deleting all devices sends an empty serial; the other types read the serial from device,
	// which must be non-null.
	if (CloudMessageConstant.DELETE_ALL_DEVICE_TO_DDNS == type){
	    serial = "";
	} else {
	    serial = device.getSerialNo();
	}
	
	String versionName = CustomApplication.getInstance().getAppInfoControl().getAppVersion();
	
	String templateXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request type=\"%s\" userid=\"%s\" password=\"%s\" serial=\"%s\" chantype=\"1\" channo=\"1\" version=\"%s\"></request>";
	String strXml = String.format(templateXml, type, userID, password, serial, versionName);
	
	String[][] propertyArray = {{"Content-type", "text/xml; charset=utf-8"}};
	
	String method = "POST";
	String responseContent = CloudMsgUtil.httpRequest(destinationUrl, method, propertyArray, strXml).getResponseContent();
	
	CustomLog.i(TAG, "向DDNS服务器  "
		
		+ (CloudMessageConstant.ADD_DEVICE_TO_DDNS == type ? "新增设备":" 删除设备")
		
		+ " 返回信息： " + responseContent + " " + " (“0”表示成功)");
	// A null response means the HTTP request failed. A missing or non-numeric ret throws, is
	// caught, and falls through to the same error path as a non-zero ret.
	if (null == responseContent){
	    setLastError(type);
	} else {
	  
	    try {
		if (Integer.valueOf(StringUtil.getSubString(responseContent, "<ret>", "</ret>")).intValue() == 0) {
		    return true;
		} 
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    setLastError(type);
	}
	
	return false;
    }
    
    /**
     * Add maps to the register error and both delete types map to the unregister error; any other
     * type leaves the last error unchanged.
     */
    private void setLastError(int type){
	switch (type) {
	case CloudMessageConstant.ADD_DEVICE_TO_DDNS:
	    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NOTIFICATION_DDNS_SERVER_REG_DEVICE);
	    break;
	case CloudMessageConstant.DELETE_DEVICE_TO_DDNS:
	case CloudMessageConstant.DELETE_ALL_DEVICE_TO_DDNS:
	    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NOTIFICATION_DDNS_SERVER_UNREG_DEVICE);
	    break;
	default:
	    break;
	}
    }

    
}
