/*
 * Integer codes 0 to 21 for pan-tilt-zoom actions picked in the user interface. They are plain
 * ints, separate from the string commands in PTZCmdEZVIZ.
 */
package com.ixnomex.dinox.business.component.play.ptz;

public class PTZCmdUI {
    /**
     * The codes run one after another from 0, so a new code added after 21 leaves every existing
     * value unchanged.
     */
    public final static int CUSTOM_CMD_AUTO = 0;   //自动
    public final static int CUSTOM_CMD_UP   = 1;   //上
    public final static int CUSTOM_CMD_DOWN = 2;   //下
    public final static int CUSTOM_CMD_LEFT = 3;   //左
    public final static int CUSTOM_CMD_RIGHT= 4;   //右
    public final static int CUSTOM_CMD_UP_LEFT = 5;   //左上
    public final static int CUSTOM_CMD_DOWN_LEFT = 6;   //左下
    public final static int CUSTOM_CMD_UP_RIGHT= 7;   //右上
    public final static int CUSTOM_CMD_DOWN_RIGHT= 8;   //右下
    public final static int CUSTOM_CMD_ZOOM_IN    = 9;    //变倍+
    public final static int CUSTOM_CMD_ZOOM_OUT    = 10;   //变倍-
    public final static int CUSTOM_CMD_FOCUS_NEAR = 11;   //调焦-
    public final static int CUSTOM_CMD_FOCUS_FAR = 12;   //调焦+
    public final static int CUSTOM_CMD_IRIS_UP = 13;   //光圈+
    public final static int CUSTOM_CMD_IRIS_DOWN = 14;   //光圈-
    /**
     * Codes 15 to 18 switch extra devices on the camera instead of moving it; only light and wiper
     * have a string in PTZCmdEZVIZ.
     */
    public final static int CUSTOM_CMD_LIGHT_POWER = 15;  //灯光
    public final static int CUSTOM_CMD_WIPER_POWER = 16;  //雨刷
    public final static int CUSTOM_CMD_FAN_POWER = 17;  //风扇
    public final static int CUSTOM_CMD_HEATER_POWER = 18;  //加热
    /**
     * Codes 19 to 21 match, by name, the SET_PRESET, CLE_PRESET and GOTO_PRESET strings.
     */
    public final static int CUSTOM_CMD_SET_PRESET       = 19;   //设置预置点
    public final static int CUSTOM_CMD_CLE_PRESET       = 20;   //清除预置点
    public final static int CUSTOM_CMD_GOTO_PRESET      = 21;   //转到预置点
}
