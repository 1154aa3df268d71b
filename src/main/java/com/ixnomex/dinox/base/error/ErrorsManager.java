/*
 * Gives every thread its own "last error" integer and turns any such code into a localized message
 * for display. Callers take the one shared instance from getInstance and record a failure with a
 * setter. The CAS, RTSP and PlaySDK setters first add their source's base offset from
 * LastErrorCode, which lifts small source-specific numbers into distinct ranges. Later,
 * getLastError reads the code on the same thread, and getErrorString maps a code to a string
 * resource through one large switch. That switch shares its constants with LastErrorCode, so the
 * values used as case labels must stay distinct.
 */
package com.ixnomex.dinox.base.error;

import android.content.Context;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.app.CustomApplication;

/**
 * @Desc 错误码管理类
 */
public class ErrorsManager {
    /**
     * Kept only so getErrorString can resolve string resources. It is set once in the constructor
     * and reused for the singleton's whole lifetime.
     */
    private Context mContext;
    private static ErrorsManager mInstance = null;
    /**
     * Each thread sees only the value it set itself, so a code recorded on a worker thread is not
     * visible to getLastError called on another thread. Nothing in this class ever removes the
     * value, so it stays until the same thread sets a new one.
     */
    private ThreadLocal<Integer> mThreadLocal = new ThreadLocal<Integer>();

    /**
     * 获取ErrorsManager实例
     * @return ErrorsManager实例
     */
    public static synchronized ErrorsManager getInstance() {
        // The method is synchronized so that concurrent first calls cannot each build a separate
        // instance with its own ThreadLocal.
        if (mInstance == null) {
            mInstance = new ErrorsManager();
        }
        return mInstance;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain the manager. The
     * context is taken from the application singleton here, once.
     */
    private ErrorsManager() {
        mContext = CustomApplication.getInstance();
    }

    /**
     * Stores the code unchanged. Use it for codes that are already in the app's own ranges, or raw
     * device SDK numbers such as 1 for a password error.
     */
    public void setLastError(int error) {
        mThreadLocal.set(error);
    }

    public void setLastErrorCAS(int error) {
        // Shifts a CAS-specific number into the 380000 range. For example, setLastErrorCAS(67)
        // stores 380067, which getErrorString shows as the no-recording message.
        mThreadLocal.set(LastErrorCode.ERROR_CAS_BASE_ERROR + error);
    }

    public void setLastErrorRTSP(int error) {
        // Shifts into the 340000 range. For example, setLastErrorRTSP(410) stores 340410, which is
        // the connection-limit case and shows the over-max-link text.
        mThreadLocal.set(LastErrorCode.ERROR_RTSP_BASE_ERROR + error);
    }

    public void setLastErrorPlaySDK(int error) {
        // Shifts into the range based at 8000. For example, 5 becomes 8005. No case in
        // getErrorString covers that value, so it falls to the numeric default message.
        mThreadLocal.set(LastErrorCode.ERRIR_PLAYSDK_BASE_ERROR + error);
    }

    public int getLastError() {
        Integer lastError = mThreadLocal.get();
        // A thread that never set a code gets ERROR_DEFALT (0) instead of null. Code 0 has no case
        // of its own, so getErrorString shows it through the default as the error-code label
        // followed by ": 0".
        return null == lastError ? LastErrorCode.ERROR_DEFALT : lastError;
    }

    /**
     * Works only on the argument and never reads the ThreadLocal, so callers usually pass
     * getLastError(). The result comes from the context's resources, so it follows the app's
     * current locale.
     */
    public String getErrorString(int error) {
        String errString = "";
        // The generic username error 101013 is rewritten before the switch, based on the saved
        // language state. When that state is true it becomes 1010131 (the phone variant); when it
        // is false it becomes 1010132 (the mail variant). Each variant then selects its own "not
        // exist" message below.
        if(LastErrorCode.ERROR_WEB_USERNAME_ERROR == error) {
            if(ConfigurePreference.getInstance().getLastLanguageState()) {
                error = LastErrorCode.ERROR_WEB_USERNAME_PHONE_ERROR;
            } else {
                error = LastErrorCode.ERROR_WEB_USERNAME_MAIL_ERROR;
            }
        }
        switch(error) {
            // 设备SDK错误码
            case 1:
                errString = mContext.getString(R.string.kNetDvrErrorPasswordError);
                break;
            case 2:
            // Codes 2 and 13 both show the "operation not permitted" text.
            case 13:
                errString = mContext.getString(R.string.kNetDvrErrorOperNoPermit);
                break;
            case 4:
                errString = mContext.getString(R.string.kNetDvrErrorChannelError);
                break;
            case 5:
            case 426:
            // Device code 5, code 426 and RTSP code 340410 (RTSP base plus 410) all report too
            // many connections.
            case LastErrorCode.ERROR_RTSP_DEVICE_CONNECTION_LIMIT:
                errString = mContext.getString(R.string.kNetDvrErrorOverMaxLink);
                break;
            case 7:
                errString = mContext.getString(R.string.kNetDvrErrorNetworkConnectFail);
                break;
            case 8:
                errString = mContext.getString(R.string.kNetDvrErrorNetworkSendError);
                break;
            case 9:
                errString = mContext.getString(R.string.kNetDvrErrorNetworkRecvError);
                break;
            case 10:
                errString = mContext.getString(R.string.kNetDvrErrorNetworkRecvTimeOut);
                break;
            case 11:
                errString = mContext.getString(R.string.kNetDvrErrorNetworkErrorData);
                break;
            case 23:
                errString = mContext.getString(R.string.kNetDvrErrorNoSupport);
                break;
            case 29:
                errString = mContext.getString(R.string.kNetDvrErrorNoOperation);
                break;
            case 52:
                errString = mContext.getString(R.string.kNetDvrErrorMaxUserNum);
                break;
            case 96:
                errString = mContext.getString(R.string.kNetDvrErrorDdnsDevOffline);
                break;
            case 401:
                errString = mContext.getString(R.string.kNetDvrErrorNoEnoughPri);
                break;
            case 1001:
            // Code 1001, local code 5300 and the two CAS playback codes 380067 and 380070 all
            // report that there is no recording.
            case LastErrorCode.ERROR_NO_RECORD_FILE:
            case LastErrorCode.ERROR_CAS_PLAYBACK_NO_FILE_MATCHED:
            case LastErrorCode.ERROR_CAS_PLAYBACK_NO_FILE_FOUND:
                errString = mContext.getString(R.string.kErrorPlaybackNoRecording);
                break;
            case LastErrorCode.ERROR_DB_CREATE_TABLE_FAIL:
            case LastErrorCode.ERROR_DB_INSERT_FAIL:
            case LastErrorCode.ERROR_DB_DELETE_FAIL:
            case LastErrorCode.ERROR_DB_UPDATE_FAIL:
            case LastErrorCode.ERROR_DB_SELECT_FAIL:
                // The database failure codes fall through to break without assigning a message, so
                // the method returns an empty string for them rather than the numeric default.
                break;
            case LastErrorCode.ERROR_DEVICE_NAME_EXIST:
                errString = mContext.getString(R.string.kErrorDeviceNameExist);
                break;
            case LastErrorCode.ERROR_DEVICE_ADDR_EXIST:
                errString = mContext.getString(R.string.kErrorDeviceExist);
                break;
            case LastErrorCode.ERROR_DDNS_IDENTITY_EXIST:
                errString = mContext.getString(R.string.kErrorDdnsIdentityExist);
                break;
            case LastErrorCode.ERROR_DEVICE_NUM_FULL:
            // The local device-count limit 5103 and the web limit 105043 share one message.
            case LastErrorCode.ERROR_WEB_DEVICE_NO_OUT_LIMIT_ERROR:
                errString = mContext.getString(R.string.kDeviceCountLimit);
                break;
            case LastErrorCode.ERROR_BOOKMARK_NUM_FULL:
                errString = mContext.getString(R.string.kErrorFavoriteNumFull);
                break;
            case LastErrorCode.ERROR_BOOKMARK_NAME_EXIST:
                errString = mContext.getString(R.string.kErrorFavoriteNameExist);
                break;
            case LastErrorCode.ERROR_DEVICE_NAME_NULL:
                errString = mContext.getString(R.string.kErrorDeviceNameNull);
                break;
            case LastErrorCode.ERROR_DEVICE_ADDR_NULL:
                errString = mContext.getString(R.string.kErrorDeviceAddrNull);
                break;
            case LastErrorCode.ERROR_DEVICE_PORT_NULL:
                errString = mContext.getString(R.string.kErrorDevicePortNull);
                break;
            case LastErrorCode.ERROR_DDNS_ADDR_NULL:
                errString = mContext.getString(R.string.kErrorDdnsAddrNull);
                break;
            case LastErrorCode.ERROR_DDNS_IDENTITY_NULL:
                errString = mContext.getString(R.string.kErrorDdnsIdentityNull);
                break;
            case LastErrorCode.ERROR_DEVICE_USER_NAME_NULL:
                errString = mContext.getString(R.string.kErrorDeviceUserNameNull);
                break;
            case LastErrorCode.ERROR_DEVICE_PASSWORD_NULL:
                errString = mContext.getString(R.string.kErrorApplicationPasswordNull);
                break;
            case LastErrorCode.ERROR_BOOKMARK_NAME_NULL:
                errString = mContext.getString(R.string.kErrorFavoriteNameNull);
                break;
            case LastErrorCode.ERROR_INTERCOM_EXCEPTION:
                errString = mContext.getString(R.string.kErrorIntercomException);
                break;
            case LastErrorCode.ERROR_INTERCOM_OCCUPY:
                errString = mContext.getString(R.string.kNetDvrErrorDvrVoiceOpened);
                break;
            case LastErrorCode.ERROR_INTERCOM_START_FAIL:
                errString = mContext.getString(R.string.kErrorStartIntercomFail);
                break;
            case LastErrorCode.ERROR_PLAYBACK_EXCEPTION:
                errString = mContext.getString(R.string.kErrorPlaybackException);
                break;
            case LastErrorCode.ERROR_NOTIFICATION_GET_TOKEN:
                errString = mContext.getString(R.string.kErrorNotificationGetToken);
                break;
            case LastErrorCode.ERROR_NOTIFICATION_GET_PUSH_SERVER_ADDRESS:
                errString = mContext.getString(R.string.kErrorNotificationGetPushServerAddress);
                break;
            case LastErrorCode.ERROR_NOTIFICATION_PUSH_SERVER_REG_TOKEN:
                errString = mContext.getString(R.string.kErrorNotificationPushServerRegToken);
                break;
            case LastErrorCode.ERROR_NOTIFICATION_PUSH_SERVER_UNREG_TOKEN:
                errString = mContext.getString(R.string.kErrorNotificationPushServerUnregToken);
                break;
            case LastErrorCode.ERROR_NOTIFICATION_PUSH_SERVER_RESET_BADGE:
                errString = mContext.getString(R.string.kErrorNotificationPushServerResetBadge);
                break;
            case LastErrorCode.ERROR_NOTIFICATION_DDNS_SERVER_REG_DEVICE:
                errString = mContext.getString(R.string.kErrorNotificationDdnsServerRegDevice);
                break;
            case LastErrorCode.ERROR_NOTIFICATION_DDNS_SERVER_UNREG_DEVICE:
                errString = mContext.getString(R.string.kErrorNotificationDdnsServerUnregDevice);
                break;
            case LastErrorCode.ERROR_NOTIFICATION_PHONE_NOT_SUPPORT:
                errString = mContext.getString(R.string.kNonsupportGCM);
                break;
            case LastErrorCode.ERROR_RECORD_START:
                errString = mContext.getString(R.string.kErrorStartRecordFail);
                break;
            case LastErrorCode.ERROR_RECORD_FULL:
                errString = mContext.getString(R.string.kExternalStoragyInsufficientSpace);
                break;
            case LastErrorCode.ERROR_NETWORK_NOT_REACHABLE:
                errString = mContext.getString(R.string.kPleaseCheckNetwork);
                break;
            case LastErrorCode.ERROR_APPLICATION_PASSWORD_WRONG:
                errString = mContext.getString(R.string.kErrorApplicationPasswordWrong);
                break;
            case LastErrorCode.ERROR_APPLICATION_PASSWORD_NOT_MATCH:
                errString = mContext.getString(R.string.kErrorApplicationPasswordNotMatch);
                break;
            case LastErrorCode.ERROR_WEB_NET_EXCEPTION:
                errString = mContext.getString(R.string.kErrorNetworkNotReachable);
                break;
            case LastErrorCode.ERROR_WEB_SERVER_EXCEPTION:
                errString = mContext.getString(R.string.kServerError);
                break;
            case LastErrorCode.ERROR_WEB_USERNAME_ILLEGAL:
                errString = mContext.getString(R.string.kUserNameIllegal);
                break;
            case LastErrorCode.ERROR_WEB_USERNAME_USED:
                errString = mContext.getString(R.string.kUserNameRegistered);
                break;
            case LastErrorCode.ERROR_WEB_PASSWORD_ILLEGAL:
                errString = mContext.getString(R.string.kPasswordIllegal);
                break;
            case LastErrorCode.ERROR_WEB_PHONENUMBER_USED:
                errString = mContext.getString(R.string.kPhoneNumRegisted);
                break;
            case LastErrorCode.ERROR_WEB_PHONENUM_ILLEGAL:
                errString = mContext.getString(R.string.kPhoneNumIllegal);
                break;
            case LastErrorCode.ERROR_WEB_VERIFYCODE_SEND_FAILE:
                errString = mContext.getString(R.string.kGetVerifyCodeFail);
                break;
            case LastErrorCode.ERROR_VERIFY_CODE_ERROR:
            // The local code 101011 and the web code 105002 both show the verification-code-wrong
            // text.
            case LastErrorCode.ERROR_WEB_VERIFY_CODE_ERROR:
                errString = mContext.getString(R.string.kVerifyCodeError);
                break;
            case LastErrorCode.ERROR_WEB_VERIFYTIME_LIMITED:
                errString = mContext.getString(R.string.kVerifyCodeBecomeInvalid);
                break;
            case LastErrorCode.ERROR_WEB_PASSWORD_ERROR:
                errString = mContext.getString(R.string.kErrorApplicationPasswordWrong);
                break;
            case LastErrorCode.ERROR_WEB_USER_LOCKED:
                // A locked user (101015) gets the same message as a wrong password (101014).
                errString = mContext.getString(R.string.kErrorApplicationPasswordWrong);
                break;
            case LastErrorCode.ERROR_WEB_SET_EMAIL_REPEAT_ERROR:
                errString = mContext.getString(R.string.kEmailRegisted);
                break;
            case LastErrorCode.ERROR_WEB_EMAIL_ILLEGAL:
                errString = mContext.getString(R.string.kEmailInvalid);
                break;
            case LastErrorCode.ERROR_WEB_SMS_CODE_ERROR_LIMIT:
                errString = mContext.getString(R.string.kVerifyCodeErrorTooManyTimesHint);
                break;
            case LastErrorCode.ERROR_WEB_DEVICE_NOTEXIT:
                errString = mContext.getString(R.string.kDeviceNotExist);
                break;
            case LastErrorCode.ERROR_WEB_DIVICE_NOT_ONLINE:
                errString = mContext.getString(R.string.kErrorP2PDeviceNotOnline);
                break;
            case LastErrorCode.ERROR_WEB_DEVICE_SN_ERROR:
                errString = mContext.getString(R.string.kSerialNoInvalid);
                break;
            case LastErrorCode.ERROR_WEB_QUERY_CAMERA_REPEAT_ERROR:
                errString = mContext.getString(R.string.kDeviceAddedByOtherAccount);
                break;
            case LastErrorCode.ERROR_WEB_USERNAME_PHONE_ERROR:
                // This case is reached either after the remap above or when 1010131 is passed in
                // directly.
                errString = mContext.getString(R.string.kUserNameOrPhoneNumNotExist);
                break;
            case LastErrorCode.ERROR_WEB_USERNAME_MAIL_ERROR:
                errString = mContext.getString(R.string.kUserNameOrEmailNotExist);
                break;
            default:
                // This branch covers every code without a case, including defined constants such
                // as 5106, 5203, 5502 and the 106001 to 106003 signature codes. For example, 5502
                // yields the error-code label followed by ": 5502".
                errString = mContext.getString(R.string.kErrorCode) + ": " + error;
                break;
        }
        // Never returns null. It is either a resource string, the empty string for the database
        // codes, or the labelled number.
        return errString;
    }
}
