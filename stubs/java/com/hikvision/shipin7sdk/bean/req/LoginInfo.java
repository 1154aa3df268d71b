// Stand-in for the cloud account SDK's (Shipin7) login request.
package com.hikvision.shipin7sdk.bean.req;

import android.content.Context;

public class LoginInfo {
    private final String mUserName;
    private final String mPassword;
    private final String mImageCode;
    private final String mSmsCode;

    public LoginInfo(Context context, String userName, String password, String imageCode, String smsCode) {
        mUserName = userName;
        mPassword = password;
        mImageCode = imageCode;
        mSmsCode = smsCode;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getImageCode() {
        return mImageCode;
    }

    public String getSmsCode() {
        return mSmsCode;
    }
}
