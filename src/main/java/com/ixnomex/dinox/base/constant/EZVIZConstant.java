/*
 * Constants for the account screens: a "Type" key with login, register, forgot-password and
 * SMS-verify codes 10 to 13, plus result and error codes, user types and encryption flags.
 */
package com.ixnomex.dinox.base.constant;

public class EZVIZConstant {

    // display register ui
    public static final String EZVIZ_TYPE = "Type";

    public static final int EZVIZ_LOGIN = 10;

    public static final int EZVIZ_REGISTER = 11;

    public static final int EZVIZ_FORFET_PWD = 12;

    public static final String EZ_FORFET_PWD = "EZVIZ_FORFET_PWD";

    public static final String EZ_REGISTER = "EZVIZ_REGISTER";

    public static final int EZVIZ_VERIFY_SMS = 13;

    public static final String EZVIZ_ACCOUNT = "Account";

    // the time for show cancle password
    public static final int CANCLE_PASSWORD_TIME = 500;

    /**
     * -1 differs from EZVIZ_RESULT_OK (2), so a result left at this default never equals OK.
     */
    public static final int DEFAULT_ERROR_CODE = -1;

    public static final int EZVIZ_RESULT_OK = 2;

    public static final String EZVIZ_WEB_ADDRESS = "https://i.ys7.com";

    public static final String EZVIZ_ADROAD_WEB_ADDRESS = "https://i.ezviz7.com";

    public static final int USER_TYPE_MAIN = 0;

    public static final int USER_TYPE_ENTERPRISE = 1;

    public static final int USER_TYPE_SUB = 2;

    public static final int EZVIZ_ENCRYPT_DISABLE = 0;

    public static final int EZVIZ_ENCRYPT_ENABLE = 1;

    /**
     * Mutable and static, so one value is shared across the whole process and starts as false.
     */
    public static boolean isFirst = false;
}
