/*
 * Read-only wrapper over the SDK's UserDto whose getters forward to the wrapped object.
 * EZVIZAccountBusiness builds it from the login response and compares its name, email and phone
 * against the stored login name.
 */
package com.ixnomex.dinox.business.ezviz;

import com.hikvision.shipin7sdk.bean.resp.UserDto;

/**
 * 用户信息类
 */
public class CUserInfo {
    /**
     * Never null-checked, so a null UserDto makes every getter throw.
     */
    private UserDto mUserInfo;

    public CUserInfo(UserDto userInfo) {
        mUserInfo = userInfo;
    }

    public String getAvatarPath() {
        return mUserInfo.getAvatarPath();
    }

    public int getCategory() {
        return mUserInfo.getCategory();
    }

    public String getCompanyAddress() {
        return mUserInfo.getCompanyAddress();
    }

    public String getContact() {
        return mUserInfo.getContact();
    }

    public String getEmail() {
        return mUserInfo.getEmail();
    }

    public String getFixedPhone() {
        return mUserInfo.getFixedPhone();
    }

    public String getHomeTitle() {
        return mUserInfo.getHomeTitle();
    }

    /**
     * Returns the DTO's index code; login passes this value to device loading, and isNewAccount
     * compares it case-insensitively with the stored login name.
     */
    public String getUserName() {
        return mUserInfo.getIndexCode();
    }

    public String getLastLoginDevice() {
        return mUserInfo.getLastLoginDevice();
    }

    public String getLastLoginTime() {
        return mUserInfo.getLastLoginTime();
    }

    public String getLocation() {
        return mUserInfo.getLocation();
    }

    public String getPhone() {
        return mUserInfo.getPhone();
    }

    public String getRegisterTime() {
        return mUserInfo.getRegisterTime();
    }

    public int getScore() {
        return mUserInfo.getScore();
    }

	public int getUserType() {
		return mUserInfo.getUserType();
	}
}
