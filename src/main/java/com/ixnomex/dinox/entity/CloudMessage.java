/*
 * Holds one cloud notification: the source device and channel, a message type given by name and
 * index, device and app timestamps, and read and linking flags. Instances sort newest first by app
 * time, and marking a message read asks the CloudMessageManager singleton to refresh its unread
 * count.
 */
package com.ixnomex.dinox.entity;

import com.ixnomex.dinox.manager.cloudMessage.CloudMessageManager;

public class CloudMessage implements Comparable<CloudMessage> {
	private String mVersion = null;
	private String mDeviceSN = null;
	private String mDeviceName = null;
	/**
	 * Numeric fields start at -1 and strings at null until a setter fills them.
	 */
	private int mChannelNo = -1;
	private String mChannelName = null;
	private String mMsgTypeName = null;
	private int mMsgTypeIndex = -1;
	private long mMsgDeviceTime = -1;
	private long mMsgAppTime = -1;
	private boolean mIsRead = false;
	private boolean mIsLinking = false;

	public void setVersion(String version){
		mVersion = version;
	}
	public String getVersion(){
		return mVersion;
	}
	
	public void setDeviceSerialNo(String serialNo){
		mDeviceSN = serialNo;
	}
	public String getDeviceSerialNo(){
		return mDeviceSN;
	}
	
	public void setDeviceName(String name){
		mDeviceName = name;
	}
	public String getDeviceName(){
		return mDeviceName;
	}
	
	public void setChannelNo(int channelNo){
		mChannelNo = channelNo;
	}
	public int getChannelNo(){
		return mChannelNo;
	}
	
	
	public void setChannelName(String channelName){
		mChannelName = channelName;
	}
	public String getChannelName(){
		return mChannelName;
	}
	
	public void setMsgTypeName(String name){
		this.mMsgTypeName = name;
	}
	public String getMsgTypeName(){
		return mMsgTypeName;
	}
	
	public void setMsgTypeIndex(int index){
		mMsgTypeIndex = index;
	}
	public int getMsgTypeIndex(){
		return mMsgTypeIndex;
	}
	
	public void setMsgDevicTime(long time){
		mMsgDeviceTime = time;
	}
	public long getMsgDeviceTime(){
		return mMsgDeviceTime;
	}
	
	public void setMsgAppTime(long time){
		mMsgAppTime = time;
	}
	public long getMsgAppTime(){
		return mMsgAppTime;
	}
	
	
	public void setRead(boolean read){
		mIsRead = read;
		// Only a change to read triggers the recount; setting false changes the flag without
		// updating the count.
		if (read) {
			((CloudMessageManager)CloudMessageManager.getInstance()).updateUnreadMessageCount();
		}
	}
	public boolean isRead(){
		return mIsRead;
	}
	
	public void setIsLinking(boolean is){
		mIsLinking = is;
	}
	public boolean isLinking(){
		return mIsLinking;
	}
	
	@Override
	public int compareTo(CloudMessage message) {
		// Orders by app time descending: with app times 200 and 100 the first returns -1, so the
		// 200 message sorts ahead; equal times compare as 0 and keep no defined order between
		// them.
		if(this.getMsgAppTime() > message.getMsgAppTime()){
			return -1;
		} else if (this.getMsgAppTime() == message.getMsgAppTime()) {
			return 0;
		} else {
			return 1;
		}
	}
}
