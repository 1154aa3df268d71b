/*
 * Holds every integer error code stored through ErrorsManager, grouped into numeric ranges. The
 * ranges are: 0 for no error; 5000 to 5608, split by hundreds into database, input, intercom,
 * playback, push, recording and local groups; 8000 as the PlaySDK base; 99991 and 99999 for web
 * network and server failures; 101xxx to 106xxx from the web service; and 340000 and 380000 as the
 * RTSP and CAS bases. Because getErrorString uses many of these as case labels, two of them
 * sharing a value would stop that switch from compiling.
 */
package com.ixnomex.dinox.base.error;

/**
 * @Desc 所有错误码定义
 */
public class LastErrorCode {
    /**
     * 默认错误
     */
    public static final int ERROR_DEFALT = 0;

    /**
     * 数据库错误
     */
    public static final int ERROR_DB_CREATE_TABLE_FAIL = 5000;
    /**
     * getErrorString gives all five database codes an empty message.
     */
    public static final int ERROR_DB_INSERT_FAIL = 5001;
    public static final int ERROR_DB_DELETE_FAIL = 5002;
    public static final int ERROR_DB_UPDATE_FAIL = 5003;
    public static final int ERROR_DB_SELECT_FAIL = 5004;

    /**
     * 添加或修改信息错误
     */
    public static final int ERROR_DEVICE_NAME_EXIST = 5100;
    public static final int ERROR_DEVICE_ADDR_EXIST = 5101;
    public static final int ERROR_DDNS_IDENTITY_EXIST = 5102;
    public static final int ERROR_DEVICE_NUM_FULL = 5103;
    public static final int ERROR_BOOKMARK_NUM_FULL = 5104;
    public static final int ERROR_BOOKMARK_NAME_EXIST = 5105;
    /**
     * The favorite codes 5106, 5107 and 5116 sit beside the bookmark codes. Only the bookmark
     * codes have messages; the favorite ones fall to the numeric default.
     */
    public static final int ERROR_FAVORITE_NUM_FULL = 5106;
    public static final int ERROR_FAVORITE_NAME_EXIST = 5107;
    public static final int ERROR_DEVICE_NAME_NULL = 5108;
    public static final int ERROR_DEVICE_ADDR_NULL = 5109;
    public static final int ERROR_DEVICE_PORT_NULL = 5110;
    public static final int ERROR_DDNS_ADDR_NULL = 5111;
    public static final int ERROR_DDNS_IDENTITY_NULL = 5112;
    public static final int ERROR_DEVICE_USER_NAME_NULL = 5113;
    public static final int ERROR_DEVICE_PASSWORD_NULL = 5114;
    public static final int ERROR_BOOKMARK_NAME_NULL = 5115;
    public static final int ERROR_FAVORITE_NAME_NULL = 5116;


    /**
     * 对讲错误
     */
    public static final int ERROR_INTERCOM_EXCEPTION = 5200;
    public static final int ERROR_INTERCOM_OCCUPY = 5201;
    public static final int ERROR_INTERCOM_START_FAIL = 5202;
    /**
     * 5203 has no message case and is shown as a plain number.
     */
    public static final int ERROR_INTERCOM_AUDIO_ERROR = 5203;

    /**
     * 录像回放存储错误
     */
    public static final int ERROR_NO_RECORD_FILE = 5300;
    public static final int ERROR_PLAYBACK_EXCEPTION = 5301;

    /**
     * 推送开启相关错误
     */
    public static final int ERROR_NOTIFICATION_GET_TOKEN = 5400;
    public static final int ERROR_NOTIFICATION_GET_PUSH_SERVER_ADDRESS = 5401;
    public static final int ERROR_NOTIFICATION_PUSH_SERVER_REG_TOKEN = 5402;
    public static final int ERROR_NOTIFICATION_PUSH_SERVER_UNREG_TOKEN = 5403;
    public static final int ERROR_NOTIFICATION_PUSH_SERVER_RESET_BADGE = 5404;
    public static final int ERROR_NOTIFICATION_DDNS_SERVER_REG_DEVICE = 5405;
    public static final int ERROR_NOTIFICATION_DDNS_SERVER_UNREG_DEVICE = 5406;
    /**
     * 5407 is mapped to the kNonsupportGCM string.
     */
    public static final int ERROR_NOTIFICATION_PHONE_NOT_SUPPORT = 5407;


    /**
     * 录像相关错误
     */
    public static final int ERROR_RECORD_START = 5500;
    public static final int ERROR_RECORD_FULL = 5501;
    /**
     * 5502 has no case in getErrorString.
     */
    public static final int ERROR_RECORD_SYSTEMTRANSFORM = 5502;

    /**
     * 本地错误码
     */
    public static final int ERROR_PROTOCOL_FORMAT_ERROR = 5601;
    /**
     * This block mixes the 5601, 5606 and 5607 codes with the web failure codes 99991 and 99999.
     * The declaration order is not numeric, and the 5600 to 5608 codes continue below.
     */
    public static final int ERROR_WEB_NET_EXCEPTION = 99991;
    public static final int ERROR_WEB_SERVER_EXCEPTION = 99999;
    public static final int ERROR_PARAMETER_ERROR = 5606;
    public static final int ERROR_CONSECUTION_ERROR = 5607;

    public static final int ERROR_NETWORK_NOT_REACHABLE = 5600;
    public static final int ERROR_APPLICATION_PASSWORD_WRONG = 5602;
    public static final int ERROR_APPLICATION_PASSWORD_NOT_MATCH = 5603;
    public static final int ERROR_OS_ERROR = 5604;
    public static final int ERROR_MALLOC_ERROR = 5605;
    /**
     * Of the 5600 to 5608 codes, only 5600, 5602 and 5603 have their own messages.
     */
    public static final int ERROR_UNSUPPORT_CODE = 5608;

    /**
     * 网站错误码
     **/
    public static final int ERROR_WEB_CAMERA_NOTEXIT = 102001;
    /**
     * The declarations are not in numeric order here: 102003 comes before 102002. 102001 is
     * separate from the mapped 102000 below.
     */
    public static final int ERROR_WEB_DIVICE_NOT_ONLINE = 102003;
    public static final int ERROR_WEB_CAMERA_ADDED_MORE = 102002;
    /**
     * 用户信息相关
     **/
    public static final int ERROR_WEB_USERNAME_ILLEGAL = 101001;
    public static final int ERROR_WEB_USERNAME_USED = 101002;
    public static final int ERROR_WEB_PASSWORD_ILLEGAL = 101003;
    public static final int ERROR_WEB_PHONENUMBER_USED = 101006;
    public static final int ERROR_WEB_PHONENUM_ILLEGAL = 101008;
    public static final int ERROR_VERIFY_CODE_ERROR = 101011;
    public static final int ERROR_WEB_VERIFYCODE_SEND_FAILE = 101010;
    /**
     * Although it is grouped with the user codes, this value lies in the 105xxx range and shares
     * its message with 101011.
     */
    public static final int ERROR_WEB_VERIFY_CODE_ERROR = 105002;
    public static final int ERROR_WEB_VERIFYTIME_LIMITED = 101012;
    /**
     * getErrorString never matches this value itself, because it is rewritten to one of the two
     * variants below before the switch.
     */
    public static final int ERROR_WEB_USERNAME_ERROR = 101013;
    /**
     * 1010131 and 1010132 are ERROR_WEB_USERNAME_ERROR with a digit appended. They arise from the
     * remap in getErrorString, and EZVIZAccountBusiness also stores them in place of
     * ERROR_WEB_USERNAME_ERROR.
     */
    public static final int ERROR_WEB_USERNAME_PHONE_ERROR = 1010131;
    public static final int ERROR_WEB_USERNAME_MAIL_ERROR = 1010132;
    public static final int ERROR_WEB_PARAM_EXCEPTION = 101021;
    public static final int ERROR_WEB_EMAIL_ILLEGAL = 101032;
    public static final int ERROR_WEB_SET_EMAIL_REPEAT_ERROR = 101026;
    public static final int ERROR_WEB_PASSWORD_ERROR = 101014;
    public static final int ERROR_WEB_USER_LOCKED = 101015;
    public static final int ERROR_WEB_SMS_CODE_ERROR_LIMIT = 101043;

    /***
     * WEB相关错误码
     ***/
    public static final int ERROR_WEB_DEVICE_SN_ERROR = 102007;
    public static final int ERROR_WEB_DEVICE_NOTEXIT = 102000;
    public static final int ERROR_WEB_QUERY_CAMERA_REPEAT_ERROR = 105001;
    /**
     * Shares the device-limit message with local code 5103.
     */
    public static final int ERROR_WEB_DEVICE_NO_OUT_LIMIT_ERROR = 105043;

    /**
     * None of the three signature codes has a message case.
     */
    public static final int ERROR_WEB_HARDWARE_SIGNATURE_IS_NULL = 106001;
    public static final int ERROR_WEB_HARDWARE_SIGNATURE_ERROR = 106002;
    public static final int ERROR_WEB_HARDWARE_SIGNATURE_OP_ERROR = 106003;

    /**
     * CAS
     */
    public static final int ERROR_CAS_PLAYBACK_NO_FILE_MATCHED = 380067;
    public static final int ERROR_CAS_PLAYBACK_NO_FILE_FOUND = 380070;
    /**
     * This base is added to raw CAS numbers by setLastErrorCAS. A raw CAS value therefore stays
     * recoverable as the stored code minus 380000.
     */
    public static final int ERROR_CAS_BASE_ERROR = 380000;

    /**
     * RTSP
     */
    public static final int ERROR_RTSP_DEVICE_CONNECTION_LIMIT = 340410;
    public static final int ERROR_RTSP_BASE_ERROR = 340000;

    /**
     * PLAY SDK
     */
    public static final int ERRIR_PLAYSDK_BASE_ERROR = 8000;
}
