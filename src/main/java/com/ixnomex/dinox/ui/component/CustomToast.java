/*
 * Builds centered toasts and keeps the latest one in a shared static field; toastShow reuses that
 * toast, changing its text and duration, so quick repeated messages replace each other instead of
 * queuing.
 */
package com.ixnomex.dinox.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.ixnomex.dinox.base.CustomLog;

/**
 * Custom toast shown in the center of the screen
 * <br/>
 *
 */
public class CustomToast {
    static Toast mToast;

    /**
     * Always builds a new toast and overwrites the shared one but does not show it; the caller
     * must call show.
     */
    public static Toast makeText(Context context, int resId, int duration){
        mToast = Toast.makeText(context, resId, duration);
        mToast.setGravity(Gravity.CENTER, 0,0);
        return mToast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration){
        mToast = Toast.makeText(context, text, duration);
        mToast.setGravity(Gravity.CENTER, 0,0);
        return mToast;
    }

    public static void toastShow(Context context, int resId, int duration) {
        // The context is used only when no toast exists yet; later calls keep the first context
        // and the centering set when it was built.
        if(mToast == null) {
            CustomLog.i("CustomLog", "CustomLog makeText");
            mToast = Toast.makeText(context, resId, duration);
            mToast.setGravity(Gravity.CENTER, 0,0);
        }else{
            CustomLog.i("CustomLog", "CustomLog setText");
            mToast.setText(resId);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public static void toastShow(Context context, String text, int duration) {
        if(mToast == null) {
            CustomLog.i("CustomLog", "CustomLog makeText");
            mToast = Toast.makeText(context, text, duration);
            mToast.setGravity(Gravity.CENTER, 0,0);
        }else{
            CustomLog.i("CustomLog", "CustomLog setText");
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }
}
