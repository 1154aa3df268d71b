/*
 * Turns cloud alarm messages on and off for each device by driving three operators in a fixed
 * order: set the device's alarm address, add the device to this phone's DDNS list, then register
 * the phone with the push server using the id from GCMUtils. Failures go to ErrorsManager's
 * last-error code, and rollback steps save and restore it. The push registration is shared by all
 * devices, so it is made when the first device opens and dropped when the last one closes.
 */
package com.ixnomex.dinox.business.cloudmessage;

import android.text.TextUtils;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.NetStatusUtil;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.interfaces.ICloudMsgBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;

public class CloudMsgBusiness implements ICloudMsgBusiness {

	
    private final static String TAG = "CloudMsgBusiness";
    
    private static CloudMsgBusiness mSingleton = null;
    
    private PushServerOperator mPushServerBusiness = null;
    
    private DeviceAlarmOperator mDeviceAlarmBusiness = null;
    
    private DDNSServerOperator mDDNSServerBusiness = null;
    
    /**
     * Lazily creates the single instance under the class lock, so every caller shares the same
     * three operators built in the constructor.
     */
    public synchronized static ICloudMsgBusiness getInstance(){
	if (null == mSingleton){
	    mSingleton = new CloudMsgBusiness();
	}
	
	return mSingleton;
    }
    
    private CloudMsgBusiness(){
	mPushServerBusiness = new PushServerOperator();
	mDeviceAlarmBusiness = new DeviceAlarmOperator();
	mDDNSServerBusiness = new DDNSServerOperator();
    }
    
    
    
    @Override
    public void initAllDevice() {
	boolean isHaveDeviceOpenGCM = false;
	for (LocalDevice device : LocalDeviceManager.getInstance().getAllDeviceWithClone()){
	    if (DeviceConstant.CLOUD_MESSAGE_OPEN == device.getMsgPushRcvFlag()){
		isHaveDeviceOpenGCM = true;
		mDeviceAlarmBusiness.setAlarmAddresssWithDevice(device);
		mDDNSServerBusiness.addDeviceToMobileDeviceWithDDNSServer(device);
	    }
	}
	if (isHaveDeviceOpenGCM){
	    String registerId = GCMUtils.getRegisterIdFromGoogle();
	    if (!TextUtils.isEmpty(registerId)){
		mPushServerBusiness.registerMobileDeviceWithPushServer(registerId);
	    }
	}
	
    }

    @Override
    public boolean openDeviceCloudMessage(LocalDevice device) {
	boolean result = false;
	
	if (null == device){
	    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
	} else if (!NetStatusUtil.isNetConnectivity()){
	    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
	} else{
	    String registerId = GCMUtils.getRegisterIdFromGoogle();
	    CustomLog.i(TAG, "CloudMsgBusiness openDeviceCloudMessage registerID: " + registerId);
	    if (TextUtils.isEmpty(registerId)){
		ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NOTIFICATION_GET_TOKEN);
	    } else if (mDeviceAlarmBusiness.setAlarmAddresssWithDevice(device)){
		
		// on failure, roll back the steps already done but keep the original error
		if (!mDDNSServerBusiness.addDeviceToMobileDeviceWithDDNSServer(device)){
		    int lastError = ErrorsManager.getInstance().getLastError();
		    mDeviceAlarmBusiness.clearAlarmAddressWithDevice(device);
		    ErrorsManager.getInstance().setLastError(lastError);
		} else if (!LocalDeviceManager.getInstance().isExistDeviceOpenCloudMessage() && !mPushServerBusiness.registerMobileDeviceWithPushServer(registerId)) {
		    int lastError = ErrorsManager.getInstance().getLastError();
		    mDeviceAlarmBusiness.clearAlarmAddressWithDevice(device);
		    mDDNSServerBusiness.deleteDeviceFromMobileDeviceWithDDNSServer(device);
		    ErrorsManager.getInstance().setLastError(lastError);
		} else {
		    // The flag is written and saved only after every remote step succeeded, so a failed
		    // open leaves the stored device unchanged.
		    device.setMsgPushRcvFlag(DeviceConstant.CLOUD_MESSAGE_OPEN);
		    LocalDeviceManager.getInstance().updateDevice(device, false);
		    result = true;
		}
	    } 
	}
	
	return result;
    }
    
    @Override
    public boolean closeDeviceCloudMessage(LocalDevice device) {
	boolean result = false;
	
	if (null == device){
	    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
	} else if (!NetStatusUtil.isNetConnectivity()){
	    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
	} else{
	    String registerId = GCMUtils.getRegisterIdFromGoogle();
	    CustomLog.i(TAG, "CloudMsgBusiness closeDeviceCloudMessage registerID: " + registerId);
	    if (TextUtils.isEmpty(registerId)){
		ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NOTIFICATION_GET_TOKEN);
	    } else if (mDeviceAlarmBusiness.clearAlarmAddressWithDevice(device)){
		
		if (!mDDNSServerBusiness.deleteDeviceFromMobileDeviceWithDDNSServer(device)){
		    int lastError = ErrorsManager.getInstance().getLastError();
		    mDeviceAlarmBusiness.setAlarmAddresssWithDevice(device);
		    ErrorsManager.getInstance().setLastError(lastError);
		} else {
		    // The flag is set to closed and saved before the check below, so this device no longer
		    // counts as open.
		    device.setMsgPushRcvFlag(DeviceConstant.CLOUD_MESSAGE_CLOSE);
		    LocalDeviceManager.getInstance().updateDevice(device, false);
		    
		    // If unregistering fails, the alarm address, DDNS entry and open flag are all put back
		    // and saved, and the unregister error stays the last error; the results of these
		    // restore calls are not checked.
		    if (!LocalDeviceManager.getInstance().isExistDeviceOpenCloudMessage() && !mPushServerBusiness.unregisterMobileDeviceWithPushServer(registerId)) {
			int lastError = ErrorsManager.getInstance().getLastError();
			mDeviceAlarmBusiness.setAlarmAddresssWithDevice(device);
			mDDNSServerBusiness.addDeviceToMobileDeviceWithDDNSServer(device);
			device.setMsgPushRcvFlag(DeviceConstant.CLOUD_MESSAGE_OPEN);
			LocalDeviceManager.getInstance().updateDevice(device, false);
			ErrorsManager.getInstance().setLastError(lastError);
		    } else {
			result = true;
		    }
		} 
	    } 
	}
	
	return result;
    }
    
    @Override
    public boolean registerMobileDeviceWithPushServer(String registerID) {
	
	boolean result = false;
	if (TextUtils.isEmpty(registerID)){
	    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NOTIFICATION_GET_TOKEN);
	} else if (!NetStatusUtil.isNetConnectivity()){
	    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
	} else{
	    result = mPushServerBusiness.registerMobileDeviceWithPushServer(registerID);
	}
	return result;
    }
    
    @Override
    public boolean unregisterMobileDeviceWithPushServer(String registerID) {
	boolean result = false;
	if (TextUtils.isEmpty(registerID)){
	    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NOTIFICATION_GET_TOKEN);
	} else if (!NetStatusUtil.isNetConnectivity()){
	    ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
	} else{
	    result = mPushServerBusiness.unregisterMobileDeviceWithPushServer(registerID);
	}
	return result;
    }
    @Override
    public boolean cleanAllDeviceFromMobileDeviceWithDDNSServer() {
	return mDDNSServerBusiness.cleanAllDeviceFromMobileDeviceWithDDNSServer();
    }
    @Override
    public boolean deleteDeviceWithDDNSServer(LocalDevice device){
	return mDDNSServerBusiness.deleteDeviceFromMobileDeviceWithDDNSServer(device);
    }

    
}
