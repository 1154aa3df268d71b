// Stand-in for the cloud account SDK's (Shipin7) reply to a password-reset code request.
package com.hikvision.shipin7sdk.bean.resp;

public class RetrievePwdRespInfo {
    private final String mPhoneNumber;

    public RetrievePwdRespInfo(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
