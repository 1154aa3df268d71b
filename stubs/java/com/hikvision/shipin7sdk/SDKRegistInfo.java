// Stand-in for the cloud account SDK's (Shipin7) registration request.
package com.hikvision.shipin7sdk;

public class SDKRegistInfo {
    final String userName;
    final String password;
    final String phone;
    final String verifyCode;
    final String email;

    public SDKRegistInfo(String userName, String password, String password2, int type, String s5, String s6,
            String phone, String verifyCode, String s9, String s10, String email, String hardwareCode, String userName2) {
        this.userName = userName;
        this.password = password;
        this.phone = phone;
        this.verifyCode = verifyCode;
        this.email = email;
    }
}
