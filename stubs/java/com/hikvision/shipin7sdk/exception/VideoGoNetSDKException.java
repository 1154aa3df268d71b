// Stand-in for the cloud account SDK's (Shipin7) error: a failed account/device call, with the server's error code.
package com.hikvision.shipin7sdk.exception;

public class VideoGoNetSDKException extends Exception {
    private final int mErrorCode;

    public VideoGoNetSDKException(int errorCode) {
        super("cloud account service error " + errorCode);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
