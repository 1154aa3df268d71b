/*
 * Gives menu code a narrow handle on one RootActivity, forwarding view lookup, context, its
 * support FragmentManager and doFinish straight to that activity.
 */
package com.ixnomex.dinox.ui.control.main;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * <p>
 * 类说明：定义MenuAgent添加控件的类
 */
public class MenuAgent {

    private RootActivity mActivity;

    public MenuAgent(RootActivity activity) {
        mActivity = activity;
    }

    public View findViewById(int id) {
        return mActivity.findViewById(id);
    }

    public Context getContext() {
        return mActivity;
    }

    public FragmentManager getFragmentManager() {
        return mActivity.getSupportFragmentManager();
    }

    public void doFinish() {
        mActivity.doFinish();
    }

}
