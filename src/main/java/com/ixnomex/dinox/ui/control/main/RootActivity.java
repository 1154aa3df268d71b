/*
 * Hosts the app's main menu and content area: onCreate builds a MenuAgent and a MenuControl around
 * this activity, and later calls route menu status refresh, listener cleanup and content switches
 * through MenuControl. Intents carrying the cloud-message flag open the alarm fragment, both at
 * creation and when the activity is reused. The back key never leaves directly; it shows a
 * confirmation dialog whose confirm button shows a non-cancelable progress dialog and asks
 * MenuControl to exit the fragments, and doFinish then cancels that dialog, finishes and kills the
 * process. Touch-down events are reported to an optional listener.
 */
package com.ixnomex.dinox.ui.control.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CActivityManager;
import com.ixnomex.dinox.ui.component.MyFrameLayout;
import com.ixnomex.dinox.ui.control.util.LoginUtils;

public class RootActivity extends FragmentActivity {

    private static final String TAG = "RootActivity";
    private MenuControl mMenuControl;

    private MenuAgent mMenuAgent;

    private ProgressDialog mExitdialog;

    /**
     * Optional; when set, every ACTION_DOWN reaching this activity calls its resetTimeLand before
     * normal dispatch, and setting it to null turns the callback off.
     */
    private DispatchTouchEventListener mDispatchTouchEventListener;

    public void setDispatchTouchEventListener(DispatchTouchEventListener listener) {
        this.mDispatchTouchEventListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        LoginUtils.initScreenInfo(this, false);

        mMenuAgent = new MenuAgent(this);
        // MenuControl wraps the agent, so the agent must exist first; the other methods here use
        // mMenuControl without null checks, so it must be built before any of them run.
        mMenuControl = new MenuControl(mMenuAgent);

        createExitDialog();

        Intent intent = this.getIntent();
        if (intent != null) {
            if(intent.getBooleanExtra("IS_FROM_CLOUDMESSAGE", false) == true) {
                mMenuControl.switchContent(BaseFragment.ALARM_FRAGMENT);
            }
        }

        CActivityManager.getInstance().setVerifyActivity(this);
    }

    @Override
    protected void onResume() {
        // Menu status is refreshed on every resume, before the superclass resume runs.
        mMenuControl.updateMenuStatus();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMenuControl.unregisterListeners();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDispatchTouchEventListener != null
                && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDispatchTouchEventListener.resetTimeLand();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The cloud-message flag wins, and the real-play start type is checked only when that flag
        // is absent; calling str.equals(obj) means a missing extra (null) simply does nothing.
        if (intent.getBooleanExtra("IS_FROM_CLOUDMESSAGE", false) == true) {
            mMenuControl.switchContent(BaseFragment.ALARM_FRAGMENT);
        } else {
            Object obj = intent.getStringExtra("start_play_type");
            String str = "deviceinfo_start_realplay";
            if (str.equals(obj)) {
                mMenuControl.switchToRealplayContent();
            }
        }
    }

    public MenuControl getMenuControl() {
        return mMenuControl;
    }

    public FrameLayout getLeftMenuLayout() {
        return mMenuControl.getLeftMenuLayout();
    }

    public MyFrameLayout getContentLayout() {
        return mMenuControl.getContentLayout();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;

        // Back is always consumed (true is returned), so the default back behaviour never runs;
        // each press builds and shows a fresh dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog dialog = createExitDialog();
            dialog.show();
            bRet = true;
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }

    private AlertDialog createExitDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(RootActivity.this);
        adb.setTitle(R.string.kPrompt);
        adb.setMessage(getResources().getString(R.string.kLogoutApp) + "?");
        adb.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog is shown before the fragments are asked to exit, so it is on
                // screen while they shut down.
                doExit();
                mMenuControl.exitFragments();

            }
        });
        adb.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return adb.create();
    }

    protected void doExit() {

        mExitdialog = new ProgressDialog(this);
        mExitdialog.setMessage(getString(R.string.kLogoutting));
        mExitdialog.setIndeterminate(true);
        mExitdialog.setCancelable(false);
        mExitdialog.show();
    }

    public void doFinish() {

        // Expects doExit to have run first, because mExitdialog is only assigned there.
        mExitdialog.cancel();
        finish();

        // The kill runs on a separate thread after finish() has been requested, ending the whole
        // process rather than just this activity.
        Thread thread = new Thread(null, new Runnable() {

            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

       thread.start();

    }
    public interface DispatchTouchEventListener {
        public void resetTimeLand();
    }


}
