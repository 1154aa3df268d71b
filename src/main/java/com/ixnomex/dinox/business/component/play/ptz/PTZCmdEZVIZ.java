/*
 * String values for the action and command arguments of the EZVIZ control methods, which
 * PTZComponent copies into ST_PTZ_INFO.szAction and szCommand.
 */
package com.ixnomex.dinox.business.component.play.ptz;

public class PTZCmdEZVIZ {
    /**
     * ACTION_START and ACTION_END go with a movement command such as CMD_UP: one call starts the
     * motion and a second call with the same command stops it.
     */
    public final static String ACTION_START = "START";                //云台命令动作,开始转动
    public final static String ACTION_END   = "STOP";				   //云台命令动作，停止转动
    public final static String CMD_DOWN     = "DOWN";                  //向下转
    public final static String CMD_LEFT     = "LEFT";
    public final static String CMD_RIGHT    = "RIGHT";
    public final static String CMD_AUTO     = "AUTO";
    public final static String CMD_DOWNRIGHT= "DOWNRIGHT";
    public final static String CMD_DOWNLEFT = "DOWNLEFT";
    public final static String CMD_UPLEFT   = "UPLEFT";
    public final static String CMD_UPRIGHT  = "UPRIGHT";
    public final static String CMD_UP       = "UP";                    //向上转
    public final static String CMD_ZOOMOUT  = "ZOOMOUT";
    public final static String CMD_ZOOMIN   = "ZOOMIN";
    public final static String CMD_FOUCEFAR = "FOCUSFAR";              //焦距
    public final static String CMD_FOCUSNEAR= "FOCUSNER";
    public final static String CMD_WIPER    = "WIPER";
    public final static String CMD_LIGHT    = "LIGHT";
    /**
     * Iris commands use the same start and stop action pair as the movement commands.
     */
    public final static String CMD_IRISSTARTUP    = "IRISSTARTUP";
    public final static String CMD_IRISSTOPDOWN    = "IRISSTOPDOWN";
    //预置点操作
    public static final String CMD_GOTO_PRESET = "GOTO_PRESET";  //转到预置点
    /**
     * The preset commands are meant for ptzPresetCtrlEZVIZ, which sends the preset index with a
     * fixed speed of 4.
     */
    public static final String CMD_SET_PRESET = "SET_PRESET";   //设置预置点
    public static final String CMD_CLE_PRESET = "CLE_PRESET";  //清除预置点
}
