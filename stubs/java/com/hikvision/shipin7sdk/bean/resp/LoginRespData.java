// Stand-in for the cloud account SDK's (Shipin7) login reply.
package com.hikvision.shipin7sdk.bean.resp;

public class LoginRespData {
    private final UserDto mUserInfo;

    public LoginRespData(UserDto userInfo) {
        mUserInfo = userInfo;
    }

    public UserDto getUserInfo() {
        return mUserInfo;
    }
}
