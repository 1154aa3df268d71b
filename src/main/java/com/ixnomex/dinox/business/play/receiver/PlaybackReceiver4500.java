/*
 * Plays back recorded video from a LAN device through a play component. The constructor copies the
 * requested time range into the base-class calendars. start() logs in to the device and, if asked,
 * searches that range for recorded files. It then builds the device, channel and playback
 * parameters, starts the component and attaches its end, OSD-time and playback-exception
 * listeners. stop() aborts, stops and releases the component, then schedules a delayed logout of
 * the device.
 */
package com.ixnomex.dinox.business.play.receiver;

import android.os.Handler;
import android.view.SurfaceView;

import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.channel.LocalChannelBusiness;
import com.ixnomex.dinox.business.component.play.PlayComponentFactory;
import com.ixnomex.dinox.business.component.play.param.PlayBackPCParam4500;
import com.ixnomex.dinox.business.component.play.param.p.LocalPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.LocalPCDevice;
import com.ixnomex.dinox.business.localdevice.LocalDeviceBusiness;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.LocalChannel;

import java.util.Calendar;

/**
 * 4500本地视频回放处理
 */
public class PlaybackReceiver4500 extends BasePCReceiver{

	/**
	 * @param surfaceView 视频回放的控件
	 * @param localDevice 设备对象
	 * @param localChannel	回放通道的对象
	 * @param startCalendar  回放的开始时间
	 * @param endCalendar 回放的结束时间
	 * @param isSearchFile 是否需要查询文件
	 * @param handler 回放的handler
	 */
	public PlaybackReceiver4500(SurfaceView surfaceView, LocalDevice localDevice, LocalChannel localChannel, Calendar startCalendar, Calendar endCalendar, boolean isSearchFile, Handler handler) {
		super(surfaceView, localDevice, localChannel, handler);
		// Only the millisecond values are taken, so the caller's Calendar objects are not kept by
		// this receiver.
		mStartCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
		mEndCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
		mIsSearchFile = isSearchFile;
	}

	@Override
	public synchronized boolean start() {
		if(!super.start()){
			return false;
		}
		if(isAbort()){
			return false;
		}
		if(!LocalDeviceBusiness.getInstance().login(this.getLocalDevice())){
			return false;
		}
		//如果是第一次登录设备,需要更新通道名称
		if(this.getLocalDevice().getLoginCount() == 1){
			//刷新通道的名字
			LocalDeviceBusiness.getInstance().requestToUpdateChannelNameBG(this.getLocalDevice());
		}
		// The device is already logged in at this point, so an abort here releases it with a
		// delayed logout before returning.
		if(isAbort()){
			LocalDeviceBusiness.getInstance().logoutDelay(this.getLocalDevice());
			return false;
		}
		//局域网搜索文件
		LocalDevice device = this.getLocalDevice();
		LocalChannel channel = this.getLocalChannel();
		// The file search is skipped when the caller passed isSearchFile as false, and playback
		// starts directly on the range.
		if(mIsSearchFile){
			//获取开始时间和结束时间
			if(!LocalChannelBusiness.getInstance().searchFile(device.getUserID(), channel, mStartCalendar, mEndCalendar)){
				return false;
			}
		}
		LocalPCDevice localPCDevice = new LocalPCDevice(device.getUserID(), false, null);
		LocalPCChannel localPCChannel = new LocalPCChannel(channel.getChannelType(), channel.getChannelNo(), channel.getStreamType());
		PlayBackPCParam4500 playBackPCParam = new PlayBackPCParam4500(this.getSurfaceView().getHolder(), localPCDevice, localPCChannel, mStartCalendar, mEndCalendar);
		mBasePC = PlayComponentFactory.createPlayComponent(playBackPCParam);
		// Listeners are attached only after a successful start; on failure the component's own
		// error becomes the global last error.
		if(mBasePC.start()){
			mBasePC.setOnEndPlayListener(mInPlayEndListener);
			mBasePC.setOnOSDTimeListener(mInOSDTimerPCListener);
			mBasePC.setOnPlayBackExceptionListener(mInPlayBackExceptionListener);
			return true;
		}else{
			ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
			return false;
		}
	}

	@Override
	public synchronized void stop() {
		super.stop();
		abort();
		if(mBasePC != null){
			mBasePC.stop();
			mBasePC.release();
			mBasePC = null;
		}
		
		//退出设备
		LocalDeviceBusiness.getInstance().logoutDelay(this.getLocalDevice());
	}
	
	/**
	 * PTZ control has no meaning during playback, so it always reports failure.
	 */
	@Override
	public boolean ptzCtrl(boolean isStop, int cmdId, int speed) {
		return false;
	}

	@Override
	public boolean ptzPresetCtrl(int cmdId, int presetId) {
		return false;
	}

	/**
	 * The constructor hands a LocalDevice to the base class, which this cast depends on.
	 */
	private LocalDevice getLocalDevice(){
		return (LocalDevice) this.mBaseDevice;
	}
	private LocalChannel getLocalChannel(){
		return (LocalChannel) this.mBaseChannel;
	}
}
