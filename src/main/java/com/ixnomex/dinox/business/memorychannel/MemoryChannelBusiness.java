/*
 * Prunes the saved memory channel list so that it keeps only channels whose device and channel
 * still exist. It takes cloned snapshots of the memory channels, local devices and EZVIZ devices,
 * checks each saved channel against the device list for its type, and writes the kept entries back
 * through MemoryChannelManager in their original order. EZVIZ channels are checked only while the
 * EZVIZ account is logged in; otherwise they are all kept.
 */
package com.ixnomex.dinox.business.memorychannel;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.business.interfaces.IEZVIZAccountBusiness;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.MemoryChannel;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.ezvizDevice.EZVIZDeviceManager;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;
import com.ixnomex.dinox.manager.memoryChannel.MemoryChannelManager;

import java.util.ArrayList;

/**
 * 内存通道的相关业务逻辑
 *
 */
public class MemoryChannelBusiness {

    private static MemoryChannelBusiness mSingleton = null;

    public static synchronized MemoryChannelBusiness getInstance() {
        if (mSingleton == null) {
            mSingleton = new MemoryChannelBusiness();
        }
        return mSingleton;
	}

	/**
	 * 对于数据的检测，会存在某些通道的本地或者萤石已经设置删除，
	 * 需要同步检测
	 */
	public void checkAllChannel() {
		
		ArrayList<MemoryChannel> list = MemoryChannelManager.getInstance()
				.getAllChannelWithClone();
		ArrayList<LocalDevice> localDeviceList = 
				LocalDeviceManager.getInstance().getAllDeviceWithClone();
		ArrayList<EZVIZDevice> ezvizDeviceList = 
				EZVIZDeviceManager.getInstance().getAllDeviceWithClone();
		// With a null channel list nothing is written back; an empty list writes back an empty
		// list.
		if(list!=null){
			ArrayList<MemoryChannel> tempList = new ArrayList<MemoryChannel>();
			for(MemoryChannel item : list){
				boolean existChannel = false;
				switch (item.getDeviceType()) {
				case DeviceConstant.DEVICE_TYPE_LOCAL: // local device
					existChannel = isLocalChannelExist(item,localDeviceList);
					break;
				case DeviceConstant.DEVICE_TYPE_EZVIZ: // EZVIZ device
					// When not logged in to EZVIZ, the device list cannot be checked, so every
					// EZVIZ entry is kept in the saved list.
					if(EZVIZAccountBusiness.getInstance().getLoginStatus() != 
							IEZVIZAccountBusiness.LoginStatus.EZVIZ_LOGIN) {
						existChannel = true;
						break;
					}
					existChannel = isEZVIZChannelExit(item,ezvizDeviceList);
					break;
				// Any other device type leaves existChannel false, so such entries are dropped.
				default:
					break;
				}
				if(existChannel){
					tempList.add(item);
				}
			}
			MemoryChannelManager.getInstance().setChannel(tempList);
		}
	}
	
	/**
	 * Matches the device by database id, then needs an enabled channel with the same type and
	 * number; e.g. a saved entry for device id 4, channel 2 is kept only if device 4 has an
	 * enabled channel 2 of that type.
	 */
	private boolean isLocalChannelExist(MemoryChannel memChannel,
			ArrayList<LocalDevice> devices) {
		if(devices== null || devices.isEmpty())
			return false;
		for(LocalDevice device : devices){
			if(device.getDBId() == memChannel.getDeviceID()){
				for(LocalChannel ichannel :device.getEnableChannelListWithClone()){
					if(ichannel.getChannelType() == memChannel.getChannelType()
							&& ichannel.getChannelNo()==memChannel.getChannelNo()){
						return true;
					}
				}
				// The first device with the matching id decides the result; later devices are not
				// checked.
				return false;
			}
		}
		return false;
	}
	/**
	 * Matches the device by serial number, then the channel by number alone, with no channel type
	 * compared.
	 */
	private boolean isEZVIZChannelExit(MemoryChannel memChannel, 
			ArrayList<EZVIZDevice> devices ){
		
		if(devices== null
				|| devices.isEmpty())
			return false;
		for(EZVIZDevice device : devices){
			if(device.getSerialNo().equals(memChannel.getDeviceSerialNo())){
				// A matched device with no channels means the saved channel is gone.
				if(device.getChannelListSize()<=0)
					return false;
				
				for (EZVIZChannel ichannel : device.getAllChannelWithClone()) {
					if(ichannel.getChannelNo() == memChannel.getChannelNo()){
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}
}
