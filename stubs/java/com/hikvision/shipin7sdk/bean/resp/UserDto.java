// Stand-in for the cloud account SDK's (Shipin7) account details; the profile fields the stand-in keeps no data for are empty.
package com.hikvision.shipin7sdk.bean.resp;

public class UserDto {
    private final String mUserName;
    private final String mEmail;
    private final String mPhone;
    private final String mRegisterTime;
    private final String mLastLoginTime;
    private final String mLastLoginDevice;

    public UserDto(String userName, String email, String phone, String registerTime,
            String lastLoginTime, String lastLoginDevice) {
        mUserName = userName;
        mEmail = email;
        mPhone = phone;
        mRegisterTime = registerTime;
        mLastLoginTime = lastLoginTime;
        mLastLoginDevice = lastLoginDevice;
    }

    public String getIndexCode() {
        return mUserName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getRegisterTime() {
        return mRegisterTime;
    }

    public String getLastLoginTime() {
        return mLastLoginTime;
    }

    public String getLastLoginDevice() {
        return mLastLoginDevice;
    }

    public String getAvatarPath() {
        return "";
    }

    public int getCategory() {
        return 0;
    }

    public String getCompanyAddress() {
        return "";
    }

    public String getContact() {
        return "";
    }

    public String getFixedPhone() {
        return "";
    }

    public String getHomeTitle() {
        return "";
    }

    public String getLocation() {
        return "";
    }

    public int getScore() {
        return 0;
    }

    public int getUserType() {
        return 0;
    }
}
