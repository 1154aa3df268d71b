/*
 * Base for the main screen's fragments hosted in RootActivity, handling page numbers, the
 * landscape control bar timer, screen wake, keyguard, keyboard hiding and orientation. Page
 * numbers come from a static counter when the class loads, and the static mFragmentIndex records
 * the current page for all instances. For live view and playback, onConfigurationChanged, onResume
 * and onPause start or stop a LandscapeBarHideTask whose callback marks the bar hidden, and
 * touches reset its countdown. onChanged maps the sliding-menu state to an orientation.
 */
package com.ixnomex.dinox.ui.control.main;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ixnomex.dinox.app.CustomApplication;
import com.ixnomex.dinox.base.constant.ModuleConstant;
import com.ixnomex.dinox.ui.control.liveview.LandscapeBarHideTask;
import com.ixnomex.dinox.ui.control.liveview.LiveViewFragment;
import com.ixnomex.dinox.ui.control.playback.PlaybackFragment;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener,
        MenuControl.OnSlidingChangeListener {

    private static final String TAG = "BaseFragment";

    // 下一个可分配的页面序号
    public static int nextFragmentIndex = 0;
    /**
     * Static fields initialise in order, so each enabled page takes the next number and a disabled
     * module gets -1: with both flags on the pages are 0 to 6; with both off ALARM and EZVIZ are
     * -1, PICTURE is 3 and SYSTEM is 4.
     */
    public static final int LIVEVIEW_FRAGMENT = nextFragmentIndex++;
    public static final int PLAYBACK_FRAGMENT = nextFragmentIndex++;
    public static final int DEVICE_FRAGMENT = nextFragmentIndex++;
    public static final int ALARM_FRAGMENT = ModuleConstant.CLOUDMESSAGE ? nextFragmentIndex++ : -1;
    public static final int PICTURE_FRAGMENT = nextFragmentIndex++;
    public static final int EZVIZ_FRAGMENT = ModuleConstant.EZVIZ ? nextFragmentIndex++ : -1;
    public static final int SYSTEM_FRAGMENT = nextFragmentIndex++;

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Static, so one value is shared by every fragment instance; setFragmentIndex writes it and
     * onConfigurationChanged compares against it.
     */
    public static int mFragmentIndex = LIVEVIEW_FRAGMENT;

    private LandscapeBarHideTask mLandscapebarControlTask;
    protected RootActivity.DispatchTouchEventListener mDispatchTouchEventListener;

    protected OnFinishListener mListener;

    public RootActivity getMainActivity() {
        return (RootActivity) getActivity();
    }

    /**
     * getMainActivity is used before super.onCreate, so the fragment must already be attached to a
     * RootActivity; the wake lock made here must exist before keepScreenOn or cancleKeepScreenOn
     * is called.
     */
    public void onCreate(Bundle savedInstanceState) {
        mPowerManager = (PowerManager) getMainActivity().getSystemService(
                Context.POWER_SERVICE);

        // FULL_WAKE_LOCK keeps the screen and keyboard lit, and ACQUIRE_CAUSES_WAKEUP turns the
        // screen on at the moment the lock is acquired.
        mWakeLock = mPowerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());

        // Handed to RootActivity so touches can restart the landscape bar countdown.
        mDispatchTouchEventListener = new RootActivity.DispatchTouchEventListener() {
            @Override
            public void resetTimeLand() {
                resetActionTimeLand();
            }
        };

        super.onCreate(savedInstanceState);
    }

    /**
     * <p>
     * 方法说明：通过该方法直接控制fragment在竖屏全屏化之后设置竖屏还是返回横屏
     *
     * @param requestedOrientation
     *            SCREEN_ORIENTATION_PORTRAIT or SCREEN_ORIENTATION_UNSPECIFIED
     */
    protected void setRequestedOrientation(int requestedOrientation) {
        getActivity().setRequestedOrientation(requestedOrientation);
    }

    /**
     * 需要要求activity触发这个方法。隐藏或者不显示键盘，通知fragment处理点击事件
     */
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getMainActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only a press hides the keyboard; the focus view and its window token are both checked
        // because hideSoftInputFromWindow needs a token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(getMainActivity().getCurrentFocus() != null
                    && getMainActivity().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getMainActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it.
        return false;
    }

    protected WindowManager getWindowManager() {
        return getMainActivity().getWindowManager();
    }

    /**
     * 方法说明：主页Frament在竖屏或横屏布局下的初始化
     *
     * @param newConfig 新的配置信息
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Only a live-view or playback fragment that is the current page reacts, so a background
        // fragment neither starts a timer nor toggles the shared left menu.
        if (mFragmentIndex == LIVEVIEW_FRAGMENT && this instanceof LiveViewFragment ||
                mFragmentIndex == PLAYBACK_FRAGMENT && this instanceof PlaybackFragment) {
            // Landscape starts the hide timer, shows the bar and hides the left menu; portrait
            // reverses all three.
            if (CustomApplication.getInstance().getScreenInitControl().isLandScape()) {
                startLandbarHideTask();
                showLandscapebar();
                getMainActivity().getLeftMenuLayout().setVisibility(View.GONE);
            } else {
                getMainActivity().getLeftMenuLayout().setVisibility(View.VISIBLE);
                hideLandscapebar();
                stopLandbarHideTask();
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    public void onResume() {
        // Mirrors onPause: the timer runs only while resumed in landscape, and a second start is
        // ignored if a task already exists.
        if (CustomApplication.getInstance().getScreenInitControl().isLandScape()) {
            startLandbarHideTask();
        }
        super.onResume();
    }

    public void onPause() {
        if (CustomApplication.getInstance().getScreenInitControl().isLandScape()) {
            stopLandbarHideTask();
        }
        super.onPause();
    }

    protected boolean mIsLandscapeShow = false;

    public void showOrHideLandscapeBar() {
        if (mIsLandscapeShow) {
            hideLandscapebar();
        } else {
            showLandscapebar();
        }
    }

    /**
     * 方法说明：主界面Fragment
     */
    protected void showLandscapebar() {
        // Without a hide task the bar stays marked hidden, so showing it takes effect only once
        // startLandbarHideTask has run.
        if (mLandscapebarControlTask != null) {
            mIsLandscapeShow = true;
            mLandscapebarControlTask.resetActionTime();
        }
    }

    /**
     * 方法说明：用户操作时重置倒计时
     */
    public void resetActionTimeLand() {

        if (mLandscapebarControlTask != null) {
            mLandscapebarControlTask.resetActionTime();
        }
    }

    protected void hideLandscapebar() {
        mIsLandscapeShow = false;
    }

    private void startLandbarHideTask() {
        // A null field means no task is running; an AsyncTask executes only once, so each start
        // builds a new one.
        if (mLandscapebarControlTask == null) {
            mLandscapebarControlTask = new LandscapeBarHideTask(
                    new LandscapeBarHideTask.IPostExecuteListener() {

                        @Override
                        public void onUpdate() {
                            hideLandscapebar();
                        }

                    });
            mLandscapebarControlTask.execute(null, null, null);
        }
    }

    private void stopLandbarHideTask() {
        if (mLandscapebarControlTask != null) {
            // cancel(false) lets a running step finish uninterrupted; clearing the field lets the
            // next start create a fresh task.
            mLandscapebarControlTask.cancel(false);
            mLandscapebarControlTask = null;
        }
    }

    /**
     * <p>
     * <p>
     * 方法说明：用来禁止屏幕进入休眠状态
     */
    public void keepScreenOn() {
        // Checking isHeld keeps acquire and release paired, so repeated calls do not stack the
        // lock.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    /**
     * <p>
     * <p>
     * 方法说明：用来取消禁止屏幕进入休眠状态
     */
    public void cancleKeepScreenOn() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    // 用来控制是否已取消屏幕锁定
    private boolean mIsUnLockScreen = false;

    /**
     * <p>
     * <p>
     * 方法说明：用来取消屏幕锁定
     */
    public void cancelLockScreen() {
        // Runs at most once per fragment instance; later calls do nothing even if the keyguard has
        // come back.
        if (!mIsUnLockScreen) {
            KeyguardManager keyguardManager = (KeyguardManager) getActivity()
                    .getSystemService(Context.KEYGUARD_SERVICE); // 键盘锁
            KeyguardManager.KeyguardLock keyguardLock = keyguardManager
                    .newKeyguardLock("BaseFragment");
            keyguardLock.disableKeyguard(); // 禁用键盘锁
            mIsUnLockScreen = true;
        }
    }

    @Override
    public void onChanged(boolean isOpen) {

        // Live view and playback lock portrait while the sliding menu is open and drop the lock
        // when it closes; every other page stays portrait.
        if (this instanceof LiveViewFragment || this instanceof PlaybackFragment) {
            if (isOpen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    public void setOnFinishListener(OnFinishListener listener) {
        mListener = listener;
    }

    public abstract void doExit();

    public interface OnRightButtonClickListener {

        void onClickListener();
    }

    public void setFragmentIndex(int index) {
        mFragmentIndex = index;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
