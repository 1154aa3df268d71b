/*
 * Plays back recorded video from an EZVIZ cloud device. start() fetches the account's server
 * addresses and the device's stream password. When the device belongs to another device, it
 * switches to that device and uses the belong number as the channel. It then fetches the operation
 * code and LAN address and optionally searches recorded files. Device and server details are
 * copied into play-component parameters and playback starts, with the end time clamped to the
 * channel's playback end. stop() aborts and releases the component, and does no device logout.
 */
package com.ixnomex.dinox.business.play.receiver;

import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.business.channel.EZVIZChannelBusiness;
import com.ixnomex.dinox.business.component.play.PlayComponentFactory;
import com.ixnomex.dinox.business.component.play.param.PlayBackPCParamEZVIZ;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCDevice;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCServer;
import com.ixnomex.dinox.business.ezviz.CServerInfo;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.business.ezviz.EZVIZDeviceOperationBusiness;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.entity.channel.EZVIZChannel;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * EZVIZ的回放处理
 */
public class PlaybackReceiverEZVIZ extends BasePCReceiver {

	/**
	 * @param surfaceView 视频回放的控件
	 * @param ezvizDevice 萤石云设备对象
	 * @param ezvizChannel 萤石云通道对象
	 * @param startCalendar 回放开始时间
	 * @param endCalendar 回放结束时间
	 * @param isSearchFile 是否需要查询文件
	 * @param handler 回放的handler
	 */
	public PlaybackReceiverEZVIZ(SurfaceView surfaceView, EZVIZDevice ezvizDevice, EZVIZChannel ezvizChannel, Calendar startCalendar, Calendar endCalendar, boolean isSearchFile, Handler handler) {
		super(surfaceView, ezvizDevice, ezvizChannel, handler);
		// Only the millisecond values are taken, so the caller's Calendar objects are not kept by
		// this receiver.
		mStartCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
		mEndCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
		mIsSearchFile = isSearchFile;

		// Logs the requested range as given, before any adjustment made in start().
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		CustomLog.i("CustomLog", "CustomLog A EZVIZ回放开始时间: "+format.format(mStartCalendar.getTimeInMillis()) +
				" 结束时间： "+format.format(mEndCalendar.getTimeInMillis()));
	}
	@Override
	public synchronized boolean start() {
		if(!super.start()){
			return false;
		}
		CServerInfo cServerInfo = null;
		if(isAbort()){
			// An abort before any server call still records a default error code, so the caller
			// sees a reason for the false result.
			ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DEFALT);
			return false;
		}else{
			/** 从萤石云账号中获取Server的ip和端口 */
			cServerInfo = EZVIZAccountBusiness.getInstance().getServerInfo(false);
		}
		EZVIZDevice ezvizDevice = this.getEZVIZDevice();
		/** 获取密码 */
		if(!EZVIZDeviceOperationBusiness.getInstance().getDeviceStreamPwd(ezvizDevice)){
			ErrorsManager.getInstance().setLastError(105002);
			return false;
		}
		//判断是否有主副设备
		boolean isHaveBelongDevice = ezvizDevice.isHaveBelongDevice();
		int channelNo = -1;
		// The encryption flag and password are read before ezvizDevice may be replaced below, so
		// the stream settings always come from the device that was opened, not the device it
		// belongs to.
		boolean isMainDeviceStremEncrypt = ezvizDevice.isStreamEncryptOpen();
		String mainDevicePwd = ezvizDevice.getPassword();
		// With a belong device, the channel number becomes the belong number and every later
		// lookup uses the other device. For example, a belong number of 3 plays channel 3 of that
		// device.
		if(isHaveBelongDevice == true){
			channelNo = ezvizDevice.getBelongNo();
			ezvizDevice = ezvizDevice.getBelongDevice();
		}
		EZVIZChannel ezvizChannel = this.getEZVIZChannel();
		
		/** 获取操作码 */
		EZVIZDeviceOperationBusiness.getInstance().getOperationCode(ezvizDevice);
		/** 局域网的时候，获取ip和port */
		EZVIZDeviceOperationBusiness.getInstance().checkLan(ezvizDevice);
		
		/** 操作码不对，直接跳出错误 */
		if(TextUtils.isEmpty(ezvizDevice.getOperationCode())){
			// An empty operation code ends start() here without setting a last error in this
			// method.
			return false;
		}else{
			/** 局域网搜索文件 */
			if(mIsSearchFile){
				/**
				 * 查询历史时常
				 */
				if(!EZVIZChannelBusiness.getInstance().searchFile(ezvizDevice
						, ezvizChannel, mStartCalendar, mEndCalendar, channelNo)){
					return false;
				}
			}
			// The encryption values given to this constructor come from the resolved device, but
			// they are overwritten below by the values saved from the opened device.
			EZVIZPCDevice ezvizPCDevice = new EZVIZPCDevice(ezvizDevice.isStreamEncryptOpen(), ezvizDevice.getPassword());
			ezvizPCDevice.setCasIp(ezvizDevice.getCasIp());
			ezvizPCDevice.setCasPort(ezvizDevice.getCasPort());
			ezvizPCDevice.setDeviceIp(ezvizDevice.getDeviceIp());
			ezvizPCDevice.setDevicePort(ezvizDevice.getDevicePort());
			ezvizPCDevice.setIsLan(ezvizDevice.isLan());
			ezvizPCDevice.setLocalDeviceIp(ezvizDevice.getLocalDeviceIp());
			ezvizPCDevice.setLocalDevicePort(ezvizDevice.getLocalDevicePort());
			ezvizPCDevice.setLocalStreamPort(ezvizDevice.getLocalStreamPort());
			ezvizPCDevice.setOperationCode(ezvizDevice.getOperationCode());
			ezvizPCDevice.setSerialNo(ezvizDevice.getSerialNo());
			ezvizPCDevice.setUserName(ezvizDevice.getUserName());
			ezvizPCDevice.setSignalEncryptKey(ezvizDevice.getSignalEncryptKey());
			ezvizPCDevice.setSignalEncryptType(ezvizDevice.getSignalEncryptType());
			ezvizPCDevice.setStreamEncryptOpen(isMainDeviceStremEncrypt);
			ezvizPCDevice.setStreamEncryptPwd(mainDevicePwd);
			ezvizPCDevice.setStreamPort(ezvizDevice.getStreamPort());
			ezvizPCDevice.setUpnpValue(ezvizDevice.getUpnpValue());
			ezvizPCDevice.setVideoType(ezvizDevice.getVideoType());
			ezvizPCDevice.setVtmIp(ezvizDevice.getVtmIp());
			ezvizPCDevice.setVtmPort(ezvizDevice.getVtmPort());
			
			// Without a belong device, the -1 placeholder is replaced by the channel object's own
			// number.
			if(!isHaveBelongDevice){
				channelNo = ezvizChannel.getChannelNo();
			}
			EZVIZPCChannel ezvizPCChannel = new EZVIZPCChannel(channelNo, ezvizChannel.getStreamType());
			EZVIZPCServer ezvizPCServer = new EZVIZPCServer();
			ezvizPCServer.setAuthAddr(cServerInfo.getAuthAddr());
			ezvizPCServer.setPushAddr(cServerInfo.getPushAddr());
			ezvizPCServer.setPushHttpPort(cServerInfo.getPushHttpPort());
			ezvizPCServer.setPushHttpsPort(cServerInfo.getPushHttpsPort());
			ezvizPCServer.setStun1Addr(cServerInfo.getStun1Addr());
			ezvizPCServer.setStun1Port(cServerInfo.getStun1Port());
			ezvizPCServer.setStun2Addr(cServerInfo.getStun2Addr());
			ezvizPCServer.setStun2Port(cServerInfo.getStun2Port());
			ezvizPCServer.setTtsAddr(cServerInfo.getTtsAddr());
			ezvizPCServer.setTtsPort(cServerInfo.getTtsPort());
			ezvizPCServer.setVtmAddr(cServerInfo.getVtmAddr());
			ezvizPCServer.setVtmPort(cServerInfo.getVtmPort());

			/**
			 * 判断查询的上传的历史文件的时间是不是存在结束和开始时间
			 * 如果结束时间大于查询的文件的结束时间，就把查询的结束时间调整一下
			 */
			Calendar endC = Calendar.getInstance();
			// Clamps the end time to the channel's playback end. For a requested end of 18:00 and
			// a channel end of 17:30, playback ends at 17:30. For a channel end of 19:00, it stays
			// at 18:00. mEndCalendar itself is left unchanged.
			if(ezvizChannel.getPlaybackEndTime() < mEndCalendar.getTimeInMillis()){
				endC.setTimeInMillis(ezvizChannel.getPlaybackEndTime());
			}else{
				endC.setTimeInMillis(mEndCalendar.getTimeInMillis());
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			CustomLog.i("CustomLog","CustomLog B EZVIZ回放开始时间: "+format.format(mStartCalendar.getTimeInMillis()) +
					" 结束时间： "+format.format(mEndCalendar.getTimeInMillis()) +
                    " 调整后的结束时间： "+format.format(endC.getTimeInMillis()));

			PlayBackPCParamEZVIZ playBackPCParam = new PlayBackPCParamEZVIZ(this.getSurfaceView().getHolder(), ezvizPCDevice, ezvizPCChannel, ezvizPCServer, mStartCalendar, endC);
			mBasePC = PlayComponentFactory.createPlayComponent(playBackPCParam);
			// Listeners are attached only after a successful start; on failure the component's
			// error becomes the global last error.
			if(mBasePC.start()){
				mBasePC.setOnEndPlayListener(mInPlayEndListener);
				mBasePC.setOnOSDTimeListener(mInOSDTimerPCListener);
				mBasePC.setOnPlayBackExceptionListener(mInPlayBackExceptionListener);
			}else{
				ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
				return false;
			}
		}
		// Reached only when the component has started.
		return true;
	}

	@Override
	public synchronized void stop() {
		super.stop();
		abort();
		// The component is stopped before it is released, and the field is cleared so a repeated
		// stop() skips this block.
		if(mBasePC != null){
			mBasePC.stop();
			mBasePC.release();
			mBasePC = null;
		}
	}

	@Override
	public boolean ptzCtrl(boolean isStop, int cmdId, int speed) {
		return false;
	}

	@Override
	public boolean ptzPresetCtrl(int cmdId, int presetId) {
		return false;
	}
	/**
	 * The constructor hands an EZVIZDevice to the base class, which this cast depends on.
	 */
	private EZVIZDevice getEZVIZDevice(){
		return (EZVIZDevice) this.mBaseDevice;
	}
	private EZVIZChannel getEZVIZChannel(){
		return (EZVIZChannel) this.mBaseChannel;
	}
}
