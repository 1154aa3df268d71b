package com.ixnomex.dinox.base.loop;

/**
 * 循环命令
 */
public class LoopCommand {

    /**
     * 执行该命令是否在UI线程执行
     */
    private boolean mIsMain = false;

    /**
     * 命令类型
     */
    public enum CmdType { CAPTURE, PTZ, UPDATE_CLOUD_MSG, CHANNEL_ENABLE_CHANGE };

    /**
     * 命令类型 CAPTURE 抓拍, PTZ 控制云台.
     */
    private CmdType mCmdType = CmdType.CAPTURE;

    /**
     * 在更新云消息中标识两个相邻消息更新的最小间隔时间
     */
    private long mInterval = 0;

    /**
     * 该命令实际执行所需参数和具体的方法的 Receiver
     */
    private BaseLoopReceiver mReceiver = null;

    /**
     * 构造函数
     * @param type 类型
     * @param isMain 执行该任务的线程
     * @param r 命令的 Receiver
     */
    public LoopCommand(CmdType type, boolean isMain, BaseLoopReceiver r) {
        mCmdType = type;
        mIsMain = isMain;
        mReceiver = r;
    }

    /**
     * 构造函数
     * @param type　类型
     * @param isMain　是否在UI线程执行
     * @param r　Receiver
     * @param interval 最小时间间隔
     */
    public LoopCommand(CmdType type, boolean isMain, BaseLoopReceiver r, long interval) {
        this(type, isMain, r);
        mInterval = interval;
    }

    /**
     * True means the command runs on the UI thread, false on the background thread.
     */
    public boolean isMain() {
        return mIsMain;
    }

    /**
     * Only used by cloud message updates as the post delay and minimum gap in milliseconds; 0 with
     * the three-argument constructor.
     */
    public long getInterval() {
        return mInterval;
    }

    public CmdType getType() {
        return mCmdType;
    }

    /**
     * Forwards to the receiver, which must not be null.
     */
    public boolean execute() {
        return mReceiver.execute();
    }

    public String getReceiverName() {
        return mReceiver.getClass().getName();
    }

}
