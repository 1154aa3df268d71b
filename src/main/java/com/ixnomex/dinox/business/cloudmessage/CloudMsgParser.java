/*
 * Turns an incoming cloud message intent into a CloudMessage. The message text selects the alarm
 * type, and the ext extra supplies the serial, the device timestamp, the channel and the version.
 * parseMessage runs parseMessageType and then parseExt, and it returns null if either rejects the
 * message, including when no stored device matches the serial or that device's push flag is not
 * open. setMessageToNotification reads the same fields back out of notification extras and stores
 * them.
 */
package com.ixnomex.dinox.business.cloudmessage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.base.constant.CloudMessageConstant;
import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.entity.CloudMessage;
import com.ixnomex.dinox.entity.LocalDevice;
import com.ixnomex.dinox.entity.channel.LocalChannel;
import com.ixnomex.dinox.manager.cloudMessage.CloudMessageManager;
import com.ixnomex.dinox.manager.localDevice.LocalDeviceManager;

import java.util.Calendar;
import java.util.TimeZone;

public class CloudMsgParser {

    private final static String TAG = "CloudMsgParser";
    
    private static CloudMsgParser mSingleton = null;
    
    private final static long ONE_HOUR = 3600000L;
    private final static long ONE_MINUTE = 60000L;
    
    public synchronized static CloudMsgParser getInstance(){
	if (null == mSingleton){
	    mSingleton = new CloudMsgParser();
	}
	
	return mSingleton;
    }
    
    public CloudMessage parseMessage(Context context, Intent intent){
	String message = intent.getStringExtra(CloudMessageConstant.KEY_MESSAGE);
	String ext = intent.getStringExtra(CloudMessageConstant.KEY_EXT);
	// A missing message or an absent or empty ext drops the message before any parsing.
	if((LocalDeviceManager.getInstance().deviceSize() < 0) || message == null || ext == null || "".equals(ext)){
			return null; 
		}
	CloudMessage msg = new CloudMessage();
	parseMessageType(context, message, msg);
	// An index of -1 means no known type matched, so the message is dropped.
	if (-1 == msg.getMsgTypeIndex()){
	    msg = null;
	} else {
		if (parseExt(ext, msg)) {
			CustomLog.i("CustomLog", "CustomLog 消息有效");
		} else {
			return null;
		}
	}
	
	return msg;
    }
    
    /**
     * Matches case-insensitively, so "VMD" gives the motion-detection alarm; unknown text keeps
     * index -1 and its raw string as the name. "tamperdetection" gets the same name and index as
     * "shelteralarm", and "pir" uses a fixed name rather than a resource.
     */
    private void parseMessageType(Context context, String strType, CloudMessage cloudMessage){
	String msgTypeName = strType;
	int msgTypeIndex = -1;
	
	Resources resources = context.getResources();
	
	String lowerStrType = strType.toLowerCase();
	if("vmd".equals(lowerStrType)){
		msgTypeName = resources.getString(R.string.kMotionDetectionAlarm);
		msgTypeIndex = CloudMessageConstant.ALARM_TYPE_VMD_VALUE;
	} else if("io".equals(lowerStrType)){
		msgTypeName = resources.getString(R.string.kIOAlarm);
		msgTypeIndex = CloudMessageConstant.ALARM_TYPE_IO_VALUE;
	} else if("shelteralarm".equals(lowerStrType)) {
	    	msgTypeName = resources.getString(R.string.kShelterAlarm);
		msgTypeIndex = CloudMessageConstant.ALARM_TYPE_SHELTERALARM_VALUE;
	} else if("videoloss".equals(lowerStrType)) {
	    	msgTypeName = resources.getString(R.string.kVideoLossAlarm);
		msgTypeIndex = CloudMessageConstant.ALARM_TYPE_VIDEOLOSS_VALUE;
	} else if("tamperdetection".equals(lowerStrType)) {
	    	msgTypeName = resources.getString(R.string.kShelterAlarm);
		msgTypeIndex = CloudMessageConstant.ALARM_TYPE_SHELTERALARM_VALUE;
	} else if("facedetection".equals(lowerStrType)) {
	    	msgTypeName = resources.getString(R.string.kFaceDetectionAlarm);
		msgTypeIndex = CloudMessageConstant.ALARM_TYPE_FACE_DETECTION_VALUE;
	} else if("defocus".equals(lowerStrType)) {
	    	msgTypeName = resources.getString(R.string.kDefocusAlarm);
		msgTypeIndex = CloudMessageConstant.ALARM_TYPE_DEFOCUS_VALUE;
	} else if("audioexception".equals(lowerStrType)) {
	    	msgTypeName = resources.getString(R.string.kAudioExceptionAlarm);
		msgTypeIndex = CloudMessageConstant.ALARM_TYPE_AUDIO_EXCEPTION_VALUIE;
	} else if("scenechangedetection".equals(lowerStrType)) {
	    	msgTypeName = resources.getString(R.string.kSceneChangeDetectionAlarm);
		msgTypeIndex = CloudMessageConstant.ALARM_TYPE_SCENE_CHANGED_VALUE;
	} else if("fielddetection".equals(lowerStrType)) {
	    	msgTypeName = resources.getString(R.string.kFieldDetectionAlarm);
		msgTypeIndex = CloudMessageConstant.ALARM_TYPE_FIELD_DETECTION_VALUE;
	} else if("linedetection".equals(lowerStrType)) {
	    	msgTypeName = resources.getString(R.string.kLineDetectionAlarm);
		msgTypeIndex = CloudMessageConstant.ALARM_TYPE_LINE_DETECTION_VALUE;
	} else if("pir".equals(lowerStrType)){
	    msgTypeName = "PIR";
	    msgTypeIndex = CloudMessageConstant.ALARM_TYPE_PIR_VALUE;
	}
	
	cloudMessage.setMsgTypeName(msgTypeName);
	cloudMessage.setMsgTypeIndex(msgTypeIndex);
    }

    // ext is "serial,datetime,channel,version"; datetime is like 2000-01-01T12:00:00+08:00 or ...Z
    private boolean parseExt(String ext, CloudMessage msg) {
		String[] tempArray = ext.split(",");
		msg.setDeviceSerialNo(tempArray[0]);
		msg.setVersion(tempArray[3]);
		msg.setChannelNo(Integer.valueOf(tempArray[2]));
		String strDatetime = tempArray[1];
		// Rewriting Z as +00:00 lets the split on + below handle UTC like any other zone.
		if (strDatetime.contains("Z")) {
			strDatetime = strDatetime.replaceAll("Z", "+00:00");
		}
		Calendar calendar = Calendar.getInstance();
		
	String[] strDatetime2 = strDatetime.split("T");
	String date = strDatetime2[0];
	String strTimeAndTimeZone = strDatetime2[1];
	String strTime = null;
	String strTimeZone = null;
	boolean isAdd = false;

	// The sign is found by trying + first, and - is tried only if that gives one piece, so
	// "12:00:00-05:00" yields the time and "05:00" with isAdd false. The hyphens in the date don't
	// interfere, because the date was already split off at T.
	String[] strTime2 = strTimeAndTimeZone.split("\\+");
	if (strTime2 != null && strTime2.length > 1) {
		isAdd = true;
	} else {
		strTime2 = strTimeAndTimeZone.split("\\-");
	}
	strTime = strTime2[0];
	strTimeZone = strTime2[1];
	   
	String[] dateArray = date.split("-");
	int year = Integer.valueOf(dateArray[0]);
	int month = Integer.valueOf(dateArray[1]);
	int day = Integer.valueOf(dateArray[2]);
	
	String[] timeArray = strTime.split(":");
	int hour = Integer.valueOf(timeArray[0]);
	int minute = Integer.valueOf(timeArray[1]);
	int second = Integer.valueOf(timeArray[2]);
	
	String[] timeZoneArray = strTimeZone.split(":");
	int zoneHour = Integer.valueOf(timeZoneArray[0]);
	int zoneMinute = Integer.valueOf(timeZoneArray[1]);
	long zoneTime = zoneHour * ONE_HOUR + zoneMinute * ONE_MINUTE;
	
	// The device's wall-clock fields are read as if they were in the phone's default zone, and
	// that value is stored as the device time.
	calendar.set(year, month - 1, day, hour, minute, second);
	
	long datetime = calendar.getTimeInMillis();
	msg.setMsgDevicTime(datetime);
	// Removing the device offset and adding the phone's offset gives the same instant in phone
	// time. Example: 12:00:00+08:00 on a +01:00 phone gives M, which is 11:00 UTC. M minus 8 hours
	// is 03:00 UTC, and adding 1 hour gives 04:00 UTC, shown as 05:00 on the phone.
	if (isAdd) {
		datetime -= zoneTime;
	} else {
		datetime += zoneTime;
	}
		TimeZone timeZone = TimeZone.getDefault();
		calendar.setTimeInMillis(datetime + timeZone.getOffset(calendar.getTimeInMillis()));
	    
	    CustomLog.i(TAG, " zoneHour: " + zoneHour + " zoneMinute: " + zoneMinute
	 		  + " offHour: " + timeZone.getRawOffset() / ONE_HOUR + " offMinute: " + timeZone.getRawOffset() % ONE_HOUR / ONE_MINUTE );
	    
	    msg.setMsgAppTime(calendar.getTimeInMillis());
	    // Rejects a serial with no stored device or a device whose push flag is not open.
	    // Otherwise it copies in the device name and the name of the analog channel with the
	    // parsed number.
	    LocalDevice device = LocalDeviceManager.getInstance().queryDeviceWithDeviceSerialNo(msg.getDeviceSerialNo());
	    if (null == device){
	    	return false;
	    } else {
	    	if (device.getMsgPushRcvFlag() != DeviceConstant.CLOUD_MESSAGE_OPEN){
	    		return false;
	    	} else {
	    		LocalChannel localChannel = device.queryChannel(DeviceConstant.LOCAL_CHANNEL_TYPE_ANALOG, msg.getChannelNo());
	    		msg.setDeviceName(device.getName());
	    		msg.setChannelName(localChannel.getChannelName());
	    		return true;
	    	}
	    }
	}
    
    /**
     * Wraps a registration error text in an intent with a fixed action and one string extra.
     */
    public Intent gcmErrorToIntent(String errorString){
	Intent intent = new Intent("com.ixnomex.dinox.cloudmessage.ERROR_INFO");
	intent.putExtra("get_registerid_error", errorString);
	
	return intent;
    }
    
    /**
     * Rebuilds a message from the notification_ extras, marks it unread and hands it to
     * CloudMessageManager to store.
     */
    public void setMessageToNotification(Intent intent){
	Bundle extrasBundle=intent.getExtras();
	String messageTypeName = extrasBundle.getString("notification_message_type");
	int messageTypeIndex = extrasBundle.getInt("notification_message_type_index");
	String deviceSerial = extrasBundle.getString("notification_device_serial");
	int channelNo = extrasBundle.getInt("notification_channel_number");
	String version = extrasBundle.getString("notification_version");
	long startTimeInMillis = extrasBundle.getLong("notification_message_app_time");
	long startTimeInDevice = extrasBundle.getLong("notification_message_device_time");
	CloudMessage msg = new CloudMessage();
	
	msg.setMsgTypeName(messageTypeName);
	msg.setMsgTypeIndex(messageTypeIndex);
	msg.setDeviceSerialNo(deviceSerial);
	msg.setChannelNo(channelNo);
	msg.setVersion(version);
	msg.setRead(false);
	msg.setMsgAppTime(startTimeInMillis);
	msg.setMsgDevicTime(startTimeInDevice);
	
	CloudMessageManager.getInstance().addMessage(msg);
    }
    
}
