package com.ixnomex.dinox.base.constant;

/**
 * Switches that turn whole feature modules on or off.
 */
public class ModuleConstant {

    // live view function
    public static boolean LIVEVIEW_PTZ = true;

    /**
     * None of these are final, so the values can change at run time.
     */
    public static boolean LIVEVIEW_ALARMOUTPUT = true;

    public static boolean LIVEVIEW_TWOWAYTALK = true;

    public static boolean LIVEVIEW_STREAMQUALITY = true;

    public static boolean LIVEVIEW_ZOOMIN = true;

    // cloudmessage logic module
    public static boolean CLOUDMESSAGE = false;

    // id company module
    public static boolean EZVIZ = false;

    public static boolean EZVIZ_HAS_CHINESE_SERVER = false;

    // system config about app module
    public static boolean SYSTEMCONFIG_FEEDBACK = false;

    public static boolean SYSTEMCONFIG_HELP = true;
}
