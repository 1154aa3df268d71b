/*
 * String keys and fixed lists for local settings: password mode, Wi-Fi encryption protocol names
 * with a matching index enum, and version, support and launch-origin strings.
 */
package com.ixnomex.dinox.base.constant;

public class LocalConfigConstant {

    public static final String PASSWORD_CONFIG_ACTIVITY_ITENT_KEY = "password_mode";

    // password mode
    public static enum PASSWORD_MODE {
        CREATE,
        MODIFY,
        CLEAR
    }

    public static final String PROTOCOL_TYPE_WEP = "WEP";

    public static final String PROTOCOL_TYPE_WPA = "WPA/WPA2";

    public static final String PROTOCOL_TYPE_NONE = "NONE";

    // encryption type
    public static final String[] PASSWORD_ENCRYPTION_TYPE = {
            PROTOCOL_TYPE_WEP,
            PROTOCOL_TYPE_WPA,
            PROTOCOL_TYPE_NONE
    };

    // password protocol index with PASSWORD_ENCRYPTION_TYPE array
    public static enum PASSWORD_ENCRYPTION_TYPE_INDEX {
        /**
         * Ordinals WEP 0, WPA 1 and NONE 2 match the positions in PASSWORD_ENCRYPTION_TYPE, so
         * WPA.ordinal() picks "WPA/WPA2"; reordering either one breaks the pairing.
         */
        WEP,
        WPA,
        NONE
    }

    public static final String VERSION = "Version 4.0.0(Build20150915)";

    public static final String SUPPORT_URL = "support@helpdesk.example";

    public static final String IS_FROM_LOADING_ACTIVITY = "IS_FROM_LOADING_ACTIVITY";

}
