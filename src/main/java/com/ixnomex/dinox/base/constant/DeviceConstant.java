package com.ixnomex.dinox.base.constant;

import java.text.SimpleDateFormat;

/**
 * Holds device defaults, length limits, demo entries, stream and channel codes and the action and
 * state codes used across device screens.
 */
public class DeviceConstant {

    public static final String BITRATE_UNIT = "K";

    /**
     * The value is one space, not an empty string, so a test against "" will not match it.
     */
    public static final String EMPTY_STRING = " ";

    public static final String START_PLAY_TYPE = "start_play_type";

    public static final String DEVICEINFO_START_REALPLAY = "deviceinfo_start_realplay";

    public static final String SCAN_TWO_DIMENSIONS = "scan_device_info";

    public static final String TWO_DIMENSION_CODE_KEY = "two_dimension_code_key";

    /**
     * A single shared SimpleDateFormat is not thread safe, so calls to it from more than one
     * thread need to be kept apart.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final String REG_IP_DOMAIN = "IP/Domain";

    public static final String BRACKETS_LEFT = "(";

    public static final String BRACKETS_RIGHT = ")";

    /**
     * -1 stands for "no port set" because it can never be a valid port.
     */
    public static final int EMPTY_PORT_VALUE = -1;

    public static final String OLD_DEMO_IP = "203.0.113.18";

    public static final String DEMO_IP = "203.0.113.5";

    /**
     * The old and new demo entries share port 8800 but use different addresses.
     */
    public static final int OLD_DEMO_PORT = 8800;

    // the main stream value
    public static final int MAINSTREAM = 0;

    // the sub stream value
    public static final int SUBSTREAM = 1;

    // the first channelNumber in local device
    public static final int DEFAULT_CHANNEL_NUMBER = 1;

    // default channel count value
    public static final int DEFAULT_CHANNEL_COUNT = 0;

    // max local device count that user can add;
    public static final int MAX_LOCAL_DEVICE_COUNT = 256;

    // default channel type
    public static final int LOCAL_CHANNEL_TYPE_DIGIT = 0;

    /**
     * Channel type codes skip the value 2.
     */
    public static final int LOCAL_CHANNEL_TYPE_ANALOG = 1;

    public static final int LOCAL_CHANNEL_TYPE_ZERO = 3;

    // Register ip and domin mode
    public static final int REG_MODE_IP_DOMAIN = 1;

    // Easy ddns address
    public static final String DEFAULT_HiDDNS_ADDRESS = "www.hiddns.com";

    // default port value for ip server
    public static final int DEFAULT_PORT_IPSERVER = 7071;

    // default port value for ip/domain
    public static final int DEFAULT_PORT_IP_DOMAIN = 8000;

    // default port value for easy ddns
    public static final int DEFAULT_PORT_EASY_DDNS = 80;

    // max device name length
    public static final int DEVICE_NAME_MAX = 32;

    // max device username length
    public static final int DEVICE_USERNAME_MAX = 32;

    // max device password length
    public static final int DEVICE_PASSWORD_MAX = 16;

    // device ddns indentify max length
    public static final int DDNS_IDENTIFY_MAX = 64;

    // device address max length
    public static final int DEVICE_ADDR_MAX = 128;

    // device ddns address max length
    public static final int DDNS_ADDR_MAX = 128;

    // the demo type define
    public static final String EZVIZ = "EZVIZ";

    public static final String IP_CHANNEL = "IP";

    /**
     * These flags match CLOUDMESSAGE_OPEN and CLOUDMESSAGE_CLOSE in CloudMessageConstant.
     */
    public static final int CLOUD_MESSAGE_CLOSE = 0;

    public static final int CLOUD_MESSAGE_OPEN = 1;

    // device item in list
    public static final String DEVICE_ITEM_NAME = "device_item_name";

    public static final String DEVICE_ITEM_CHANNAL_COUNT = "device_item_channal_count";

    public static final String DEVICE_ITEM_DEVICE_ID = "device_item_device_id";

    // favorite max count;
    public static final int MAX_FAVORITE_COUNT = 32;

    // favorite max name length;
    public static final int FAVORITE_NAME_MAX = 32;

    public static final String SCAN_DEVICE_QRCODE_TYPE = "scan_device_qrcode_type";

    // tags for save the ddns device;
    public static final String SAVED_DEVICE_DDNS_MARKER = "saved_device_ddns_marker";

    public static final String DEVICE_ACTION_KEY = "device_action_key";

    // oprate type
    public static final int DEVICE_ACTION_ADD = 0;

    /**
     * The action codes 0 to 3 say why the device screen was opened.
     */
    public static final int DEVICE_ACTION_VIEW = 1;

    public static final int DEVICE_ACTION_EDIT = 2;

    public static final int DEVICE_ACTION_SAVE = 3;

    public static final int STATE_VIEW = 0;

    public static final int STATE_EDIT = 1;

    // device type
    public static final int DEVICE_TYPE_LOCAL = 0;

    public static final int DEVICE_TYPE_EZVIZ = 1;

    public static final int DEVICE_TYPE_5200 = 2;

    // demo info
    public static final String DEMO = "Demo";

    public static final String DEMO_NAME = "Demo";

    public static final String DEMO_USERNAME = "guest";

    public static final String DEMO_PASSWORD = "DEMO_PASSWORD_PLACEHOLDER";

    public static final int DEMO_PORT = 8800;

    public static final int CHANNEL_UNENABLE = 0;

    public static final String DEFAULT_USERNAME_NOTICE = "admin";

    public static final String DEFAULT_PASSWORD_NOTICE = "12345";

    /**
     * Empty default credentials; the "admin" and "12345" values above are only for notices.
     */
    public static final String DEFAULT_USERNAME = "";

    public static final String DEFAULT_PASSWORD = "";

    public static final String LOCAL_DEVICE = "local_device";

    public static final int CHANGE_DEMO_VERSION = 11;

}
