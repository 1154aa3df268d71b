/*
 * Keeps a list of open activities that callers register and remove themselves, plus one separately
 * held verify activity. The list methods are synchronized on the instance. backFromGCMInfo walks
 * the list and finishes every entry that is not a RootActivity.
 */
package com.ixnomex.dinox.app;

import android.app.Activity;

import com.ixnomex.dinox.base.CustomLog;
import com.ixnomex.dinox.ui.control.main.RootActivity;

import java.util.ArrayList;

/**
 * 管理已打开的Activity列表。
 *
 */
public class CActivityManager {
    private final String TAG = "ActivityManager";

    /**
     * 单例
     */
    private static CActivityManager mManager;

    /**
     * 存储的Activity列表
     */
    private final ArrayList<Activity> mActivityList = new ArrayList<Activity>();
    /**
     * 验证页面的Activity
     */
    private Activity mRootActivity = null;

    public CActivityManager() {

    }

    /**
     * 单例模式获取
     *
     * @return CActivityManager
     */
    public static CActivityManager getInstance() {
        // The instance is created on first call and then reused.
        if (mManager == null) {
            mManager = new CActivityManager();
        }
        return mManager;
    }

    /**
     * 存储Activity
     *
     * @param activity 存储的Activity
     */
    public synchronized void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    /**
     * 移除Activity
     *
     * @param activity 移除的Activity
     */
    public synchronized void removeActivity(Activity activity) {
        // ArrayList.remove drops only the first matching entry, so an activity added twice needs
        // two removals.
        mActivityList.remove(activity);
    }

    /**
     * 保存验证页面
     *
     * @param activity 保存的Activity
     */
    public void setVerifyActivity(Activity activity) {
        // The verify activity is held apart from the list, so adding or removing list entries does
        // not change it.
        mRootActivity = activity;
    }

    /**
     * 获取验证页面
     *
     * @return Activity
     */
    public Activity getVerifyActivity() {
        return mRootActivity;
    }

    /**
     * 关闭除RootActivity以外的所有Activity
     */
    public synchronized void backFromGCMInfo() {
        // Finishing an activity does not take it out of this list; entries leave only through
        // removeActivity.
        for (Activity a : mActivityList) {
            // Any instance of RootActivity, subclasses included, is kept open.
            if(a instanceof RootActivity) {
                CustomLog.i(TAG, "ActivityManager 不清除： " + a.getComponentName());
                continue;
            }
            CustomLog.i(TAG, "ActivityManager 清除： " + a.getComponentName());
            a.finish();
        }
    }
}
