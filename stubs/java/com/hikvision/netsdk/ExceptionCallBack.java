// Stand-in for the recorder SDK (com.hikvision.netsdk): callback of device exceptions (32769 voice talk, 32784 playback network).
package com.hikvision.netsdk;

public interface ExceptionCallBack {
    void fExceptionCallBack(int exceptionType, int userID, int handle);
}
