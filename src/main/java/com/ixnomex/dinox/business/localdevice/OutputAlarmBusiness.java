/*
 * Reads and sets the alarm outputs of a local device through the HCNetSDK. Each request first
 * checks network connectivity and logs in through LocalDeviceBusiness, and failures store an error
 * code in ErrorsManager. Reading builds one output config per output the device reports and stores
 * the list on the device. Setting sends one output's open state and inverts the local flag if the
 * SDK rejects it.
 */
package com.ixnomex.dinox.business.localdevice;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.ByteArrayUtil;
import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.NetStatusUtil;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.interfaces.IOutputAlarmBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMOUTCFG_V30;
import com.hikvision.netsdk.NET_DVR_ALARMOUTSTATUS_V30;

import java.util.ArrayList;

public class OutputAlarmBusiness implements IOutputAlarmBusiness {
	
	private static final String TAG = "OutputAlarmBusiness";
	private static OutputAlarmBusiness mSingleton = null;
	
		/**
		 * Lazily creates the single instance on first call; the method is not synchronized.
		 */
		public static IOutputAlarmBusiness getInstance(){
		if(mSingleton==null){
			mSingleton = new OutputAlarmBusiness();
		}
		return mSingleton;
	}
	
	private OutputAlarmBusiness(){}
	@Override
	public boolean requestTogetOutPutAlarm(LocalDevice device) {
		if (!NetStatusUtil.isNetConnectivity()) {
			// 5600: no network connection
			ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
			return false;
		}
		// No error code is set here when login fails.
		if(!LocalDeviceBusiness.getInstance().login(device)){
			return false;
		}
		
		NET_DVR_ALARMOUTSTATUS_V30 alarmStatus = new NET_DVR_ALARMOUTSTATUS_V30();
		// Fills alarmStatus.Output with one state per output; on failure the SDK's last error is
		// stored and a delayed logout is scheduled before returning false.
		if(!HCNetSDK.getInstance().NET_DVR_GetAlarmOut_V30(device.getUserID(), alarmStatus)){
			ErrorsManager.getInstance().setLastError(HCNetSDK
					.getInstance().NET_DVR_GetLastError());
			LocalDeviceBusiness.getInstance().logoutDelay(device);
			return false;
		}
		
		CustomLog.i(TAG, "OutputAlarm count " + device.getOutPutAlarmCount());
		if(device.getOutPutAlarmCount()>0){
			int alarmCount = device.getOutPutAlarmCount();
			ArrayList<LocalDevice.OutputAlarmConfig> list = new ArrayList<LocalDevice.OutputAlarmConfig>();
			// Output must hold at least getOutPutAlarmCount() entries or the indexing throws. Each
			// entry starts named with the resource label, a space and the zero-based index, and
			// counts as open when its status byte is above zero, e.g. Output[2] = 1 makes output 2
			// open.
			for (int i = 0; i < alarmCount; i++) {
				String name = CustomApplication.getInstance().getResources().getString(R.string.kAlarmOutput)+" "+i;
				LocalDevice.OutputAlarmConfig outputAlarm = new LocalDevice.OutputAlarmConfig(
						i,
						true, 
						alarmStatus.Output[i]>0?true:false,
						name);
				list.add(outputAlarm);
			}
			// Asks the device for each output's configuration by its number; when a call fails,
			// that output keeps the default name built above and the loop moves on.
			for(LocalDevice.OutputAlarmConfig outputItem: list){
				NET_DVR_ALARMOUTCFG_V30 alarmCfg = new NET_DVR_ALARMOUTCFG_V30();
				boolean succ;
				succ  = HCNetSDK.getInstance().NET_DVR_GetDVRConfig(device.getUserID(), HCNetSDK.NET_DVR_GET_ALARMOUTCFG_V30,
						 outputItem.getAlarmNumber(),alarmCfg);
				if(succ){
					
					CustomLog.i(TAG, "OutputAlarmBusiness 数组长度： "+alarmCfg.sAlarmOutName.length+" outputname: "
							+ByteArrayUtil.convertNetSDKByteToString(alarmCfg.sAlarmOutName));
					
					for (int i = 0; i < alarmCfg.sAlarmOutName.length; i++) {
						CustomLog.i(TAG, "OutputAlarmBusiness byte: "+alarmCfg.sAlarmOutName[i]);
					}
					// ByteArrayUtil turns the fixed-length SDK name buffer into a String, which
					// replaces the default label.
					outputItem.setName(ByteArrayUtil.convertNetSDKByteToString(alarmCfg.sAlarmOutName));
				}
				
			}
			// The new list replaces the device's previous one only after every name lookup has
			// been tried.
			device.setOutPutAlarmList(list);
			LocalDeviceBusiness.getInstance().logoutDelay(device);
			return true;
		}
		return true;
	}
	@Override
	public boolean requestToSetOutPutAlarm(LocalDevice device, LocalDevice.OutputAlarmConfig alarm) {
		
		boolean succ = false;
		if (!NetStatusUtil.isNetConnectivity()) {
			// 5600: no network connection
			ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_NETWORK_NOT_REACHABLE);
			return succ;
		}
		
		if(!LocalDeviceBusiness.getInstance().login(device)){
			return succ;
		}
		
		// The SDK takes the open state as 1 for open and 0 for closed.
		succ = HCNetSDK.getInstance().NET_DVR_SetAlarmOut(device.getUserID(),
				alarm.getAlarmNumber(), alarm.isAlarmOpen() ? 1 : 0);
		if(!succ){
			// On failure the alarm's open flag is inverted, so it reads the opposite of the state
			// that failed to apply, and the SDK error is recorded.
			alarm.setAlarmOpen(alarm.isAlarmOpen()?false:true);
			ErrorsManager.getInstance().setLastError(HCNetSDK
					.getInstance().NET_DVR_GetLastError());
		}
		// Runs whether or not the set succeeded, once login has succeeded.
		LocalDeviceBusiness.getInstance().logoutDelay(device);
		return succ;
	}

}
