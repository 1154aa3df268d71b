package com.ixnomex.dinox.business.component.play.ptz;

import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCChannel;
import com.ixnomex.dinox.business.component.play.param.p.EZVIZPCDevice;

/**
 * Sets out two ways to control a camera's pan, tilt, zoom and presets: by login ID with integer
 * command codes, or by device and channel with action and command strings. Each method returns
 * success, and the cause of a failure is read from getLastError.
 */
public interface IPTZComponent {
    // 4500云台控制
    public boolean ptzCtrl4500(int loginID, boolean bStop, int ptzCom, int ptzSpeed);
    // 4500预制点控制
    public boolean ptzPresetCrtl4500(int loginID, int ptzComnResId, int index);
    // 萤石云云台控制
    public boolean ptzCtrlEZVIZ(EZVIZPCDevice device, EZVIZPCChannel channel, String action, String command, int speed);
    // 萤石云预制点控制
    public boolean ptzPresetCtrlEZVIZ(EZVIZPCDevice device, EZVIZPCChannel channel, String action, String command, int presetIndex);

    public int getLastError();
}
