/*
 * Shared constants for cloud push messaging: push-type codes, open/close flags, action and key
 * strings, server endpoints, timeouts, and alarm types given both as ints and as strings.
 */
package com.ixnomex.dinox.base.constant;

public class CloudMessageConstant {

    // pushtype
    public static final int ADD_DEVICE_TO_DDNS = 1;

    public static final int DELETE_DEVICE_TO_DDNS = 2;

    public static final int DELETE_ALL_DEVICE_TO_DDNS = 3;

    // CloudMessage max msg count
    public static final int MSG_COUNT_MAX = 1000;

    /**
     * These 0/1 values match CLOUD_MESSAGE_CLOSE and CLOUD_MESSAGE_OPEN in DeviceConstant, so a
     * flag stored with either pair reads the same.
     */
    public static final int CLOUDMESSAGE_CLOSE = 0;

    public static final int CLOUDMESSAGE_OPEN = 1;

    // broadcastmsg action;
    public static final String CLOUD_INFO_ACTION = "com.ixnomex.dinox.cloudmessage.ERROR_INFO";

    /**
     * Plain string markers; compare them with equals, not ==.
     */
    public static final String CLOUD_INFO_ERROR = "get_registerid_error";

    public static final String CLOUD_ACCOUNT_MISSING = "ACCOUNT_MISSING";

    // Meaning of push type return
    public static final String PUSH_VALUE_SUCCESS = "1";

    /**
     * Success appears in two forms, the String "1" (not the int 1) and "SUCCESS", so a reply must
     * be compared against the form it actually uses.
     */
    public static final String PUSH_STRING_SUCCESS = "SUCCESS";

    // cloudMessage Notification action
    public static final String NOTIFICATION_ACTION = "com.ixnomex.dinox.app.receiver.CloudMessageReceiver";

    public static final String DDNS_SERVICE_ADDRESS = "www.hik-online.com";

    public static final String ALARM_SERVICE_ADDRESS = "alarm.hik-online.com";

    /**
     * This and TIMEOUT_PUSH are both 10000; the unit is set by whatever call receives the value.
     */
    public static final int TIMEOUT_DDNS = 10000;

    public static final int ALARM_SERVICE_PORT = 7200;

    // time between two push alarm
    public static final int ALARM_INTERVAL = 30;

    // reciever for push
    public static final String IS_FROM_CLOUDMESSAGE = "IS_FROM_CLOUDMESSAGE";

    /**
     * Key strings naming a notification's fields; whatever writes and whatever reads these fields
     * must use the same constant for each one.
     */
    public static final String CLOUDMESSAGE_INFO_DEVICE_SERIAL = "notification_device_serial";

    public static final String CLOUDMESSAGE_INFO_CHANNEL_NUMBER = "notification_channel_number";

    public static final String CLOUDMESSAGE_INFO_MESSAGE_TYPE = "notification_message_type";

    public static final String CLOUDMESSAGE_INFO_MESSAGE_TYPE_INDEX = "notification_message_type_index";

    public static final String CLOUDMESSAGE_INFO_MESSAGE_DEVICE_TIME = "notification_message_device_time";

    public static final String CLOUDMESSAGE_INFO_MESSAGE_APP_TIME = "notification_message_app_time";

    public static final String CLOUDMESSAGE_INFO_VERSION = "notification_version";

    public static final String CLOUDMESSAGE_INFO_DEVICE_NAME = "notification_device_name";

    public static final String CLOUDMESSAGE_INFO_CHANNEL_NAME = "notification_channel_name";

    // alarm type value
    public final static int ALARM_TYPE_VMD_VALUE = 0;

    /**
     * Numeric alarm types run from 0 to 10 with no gaps, so they can index an array of 11 entries.
     */
    public final static int ALARM_TYPE_IO_VALUE = 1;

    public final static int ALARM_TYPE_VIDEOLOSS_VALUE = 2;

    public final static int ALARM_TYPE_SHELTERALARM_VALUE = 3;

    public final static int ALARM_TYPE_FACE_DETECTION_VALUE = 4;

    public final static int ALARM_TYPE_DEFOCUS_VALUE = 5;

    public final static int ALARM_TYPE_AUDIO_EXCEPTION_VALUIE = 6;

    public final static int ALARM_TYPE_SCENE_CHANGED_VALUE = 7;

    public final static int ALARM_TYPE_FIELD_DETECTION_VALUE = 8;

    public final static int ALARM_TYPE_LINE_DETECTION_VALUE = 9;

    public final static int ALARM_TYPE_PIR_VALUE = 10;

    // alarm type
    public final static String ALARM_TYPE_VMD = "vmd";

    public final static String ALARM_TYPE_IO = "io";

    public final static String ALARM_TYPE_VIDEOLOSS = "videoloss";

    public final static String ALARM_TYPE_SHELTERALARM = "shelteralarm";

    public final static String ALARM_TYPE_FACE_DETECTION = "facedetection";

    public final static String ALARM_TYPE_DEFOCUS = "defocus";

    public final static String ALARM_TYPE_AUDIO_EXCEPTION = "audioexception";

    public final static String ALARM_TYPE_SCENE_CHANGED = "scenechangedetection";

    public final static String ALARM_TYPE_FIELD_DETECTION = "fielddetection";

    public final static String ALARM_TYPE_LINE_DETECTION = "linedetection";

    /**
     * TAMPERDETECTION has no numbered counterpart among the ALARM_TYPE_*_VALUE ints, so a
     * string-to-int mapping needs its own case for it.
     */
    public final static String ALARM_TYPE_TAMPERDETECTION = "tamperdetection";

    public final static String ALARM_TYPE_PIR = "pir";

    // provide the senderID of google clound message service
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * The KEY_ fields are static but not final, so an assignment anywhere changes the key for
     * every reader in the process.
     */
    public static String KEY_MESSAGE = "message";

    public static String KEY_EXT = "ext";

    public static String KEY_FROM = "from";

    public static String KEY_COLLAPSE_KEY = "collapse_key";

    // request method
    public static final String HTTP_METHOD_POST = "POST";

    /**
     * HTTP method names, written as the exact upper-case tokens the protocol expects.
     */
    public static final String HTTP_METHOD_PUT = "PUT";

    public static final String HTTP_METHOD_DELETE = "DELETE";

    public static final String HTTP_METHOD_GET = "GET";

    public static final int TIMEOUT_PUSH = 10000;

}
