/*
 * Runs LoopCommand batches on the main looper or on a background HandlerThread, choosing the
 * strategy from the first command's type. Capture batches are dropped while an earlier capture
 * task is still pending. PTZ commands are coalesced so that only the newest queued one runs next.
 * Cloud-message updates are delayed and run only if no newer request arrived in the meantime.
 * CHANNEL_ENABLE_CHANGE batches are ignored, and the background thread runs from construction
 * until existBGLoop quits it.
 */
package com.ixnomex.dinox.base.loop;

import android.os.Handler;
import android.os.HandlerThread;

import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.CustomLog;

import java.util.ArrayList;

/**
 * 执行器：<p/>
 * 负责执行　抓拍 云台控制 更新消息和提示文字显示　等自动触发的操作。
 */
public class Invoker {

    /**
     * 日志标签
     */
    private static final String TAG = "Invoker";

    private static final String BG_LOOPER_TRHEAD_ANME = "background_loop_thread";

    /**
     * 单例模式
     */
    private static Invoker mSingleton;

    /**
     * UI主线程的Handler
     */
    private Handler mUIHandler = null;

    /**
     * 执行周期性命令的工作（后台）线程
     */
    private HandlerThread mBGThread = null;

    /**
     * 后台工作线程的Handler
     */
    private Handler mBGHandler = null;

    /**
     * 存放　PTZ　操作命令的队列
     */
    private final ArrayList<LoopCommand> mPTZCmdList = new ArrayList<LoopCommand>();

    /**
     * 上一次在UI线程执行的　Capture 命令是否执行结束　
     */
    private boolean mIsCapturePreUICmdFinish = true;

    /**
     * 上一次在后台线程执行的　Capture 命令是否执行结束　
     */
    private boolean mIsCapturePreBGCmdFinish = true;

    /**
     * 记录最近一次更新云消息的时间
     */
    private long mUpdateMessageLastTime = 0;

    /**
     * 构造函数
     */
    private Invoker() {
        // Uses the application's main looper, so tasks posted here run on the UI thread whatever
        // thread calls execute.
        mUIHandler = new Handler(CustomApplication.getInstance().getMainLooper());

        mBGThread = new HandlerThread(BG_LOOPER_TRHEAD_ANME);
        // Started before getLooper is called, since a HandlerThread yields its looper only once it
        // is running.
        mBGThread.start();

        mBGHandler = new Handler(mBGThread.getLooper());
    }

    /**
     * 获得单例
     * @return　执行器单例
     */
    public static Invoker getInstance() {
        if (mSingleton == null) {
            mSingleton = new Invoker();
        }

        return mSingleton;
    }

    /**
     * 执行命令列表中的命令
     * @param cmdList 要执行的命令，同类型命令列表中只有一个命令是合法的，其它的应当是非法。例如, PTZ 类型的命令列表中只有一个命令是合法的。
     */
    public void execute(ArrayList<LoopCommand> cmdList) {
        if (cmdList == null || cmdList.isEmpty()) {
            return;
        }

        // Only the first command's type selects the path; capture uses every command in the list,
        // while PTZ and cloud updates use only the first.
        if (LoopCommand.CmdType.CAPTURE == cmdList.get(0).getType()) {
            exeCapture(cmdList);
        } else if (LoopCommand.CmdType.PTZ == cmdList.get(0).getType()) {
            exePTZ(cmdList.get(0));
        } else if (LoopCommand.CmdType.CHANNEL_ENABLE_CHANGE == cmdList.get(0).getType()) {
            // 该类型的命令不做处理
        } else if (LoopCommand.CmdType.UPDATE_CLOUD_MSG == cmdList.get(0).getType()) {
            exeUpdateCloudMessage(cmdList.get(0));
        }
    }

    /**
     * 结束后台工作线程的执行
     */
    public void existBGLoop() {
        if (mBGThread.isAlive()) {
            mBGThread.quit();
        }
    }

    /**
     * 执行PTZ云台操作, 采用后台任务队列的机制
     * @param cmd PTZ 命令
     */
    private void exePTZ(final LoopCommand cmd) {
        synchronized (mPTZCmdList) {
            // Main-thread PTZ commands are only logged and never executed.
            if (cmd.isMain()) {
                CustomLog.i(TAG, "Invoker 云台控制操作命令应该在后台线程执行");
            } else {
                // A non-empty list means a PTZTask is already pending, so the command just waits;
                // otherwise it is posted and also kept in the list so that later arrivals see the
                // task as busy.
                if (!mPTZCmdList.isEmpty()) {
                    mPTZCmdList.add(cmd);
                } else {
                    mPTZCmdList.add(cmd);
                    mBGHandler.post(new PTZTask(cmd));
                }
            }
        }
    }

    /**
     * 执行抓拍操作
     * @param cmdList
     */
    private void exeCapture(ArrayList<LoopCommand> cmdList) {
        // Both flags must be true; a new batch is dropped, not queued, while any capture task from
        // an earlier batch has not finished.
        final boolean preEnd = mIsCapturePreUICmdFinish && mIsCapturePreBGCmdFinish;
        if (!preEnd) {
            CustomLog.i(TAG, "Invoker preEnd: " + preEnd + " 执行太频繁了");
            return;
        }

        // Each flag is cleared just before its own task is posted, so a batch holding commands
        // of one thread only leaves the other flag set.
        for (LoopCommand cmd : cmdList) {
            if (cmd.isMain()) {
                // 在UI线程执行
                mIsCapturePreUICmdFinish = false;
                mUIHandler.post(new CaptureTask(cmd, cmd.isMain()));
            } else {
                // 在后台线程执行
                mIsCapturePreBGCmdFinish = false;
                mBGHandler.post(new CaptureTask(cmd, cmd.isMain()));
            }
        }
    }

    /**
     * 执行云消息更新操作
     * @param cmd 命令
     */
    private void exeUpdateCloudMessage(LoopCommand cmd) {
        if (!cmd.isMain()) {
            CustomLog.i(TAG, "Invoker 更新消息操作应该在UI线程执行");
        }

        // Every call overwrites this time, and each delayed task compares against it when it runs.
        mUpdateMessageLastTime = System.currentTimeMillis();
        mUIHandler.postDelayed(new CloudMsgUpdateTask(cmd), cmd.getInterval());
    }

    /**
     * 云台控制操作命令任务，在后台线程执行
     */
    private class PTZTask implements Runnable {

        private LoopCommand mCmd = null;

        private PTZTask(LoopCommand c) {
            mCmd  = c;
        }

        @Override
        public void run() {
            // Runs outside the lock, so commands arriving during execution are added to the list
            // instead of being posted.
            mCmd.execute();

            synchronized (mPTZCmdList) {
                // Size one means the list holds only the command just run. Otherwise the newest
                // entry runs next and those in between are dropped: with A running and B, C, D
                // queued, D is posted and the list is emptied.
                if (mPTZCmdList.size() <= 1) {
                    mPTZCmdList.clear();
                } else {
                    LoopCommand c = mPTZCmdList.get(mPTZCmdList.size() - 1);
                    mPTZCmdList.clear();
                    mBGHandler.post(new PTZTask(c));
                }
            }
        }
    }

    /**
     * 执行抓拍命令的任务
     */
    private class CaptureTask implements Runnable {

        private LoopCommand mCmd = null;

        private boolean mIsUI = false;

        private CaptureTask(LoopCommand c, boolean isUI) {
            mCmd = c;
            mIsUI = isUI;
        }

        @Override
        public void run() {
            mCmd.execute();

            if (mIsUI) {
                // Set after execute returns, whatever it returned, so the next capture batch is
                // admitted.
                mIsCapturePreUICmdFinish = true;
            } else {
                mIsCapturePreBGCmdFinish = true;
            }
        }
    }

    /**
     * 执行更新云消息命令的任务
     */
    private class CloudMsgUpdateTask implements Runnable {

        private LoopCommand mCmd = null;

        private CloudMsgUpdateTask(LoopCommand cmd) {
            mCmd = cmd;
        }

        @Override
        public void run() {
            final long curTime = System.currentTimeMillis();
            // Skips if a later request came within the interval: with interval 1000 and requests
            // at 0 and 400, the first task fires at 1000, sees 600 elapsed and skips; the second
            // fires at 1400, sees 1000 and executes.
            if (curTime - mUpdateMessageLastTime >= mCmd.getInterval()) {
                mCmd.execute();
            }
        }
    }

}
