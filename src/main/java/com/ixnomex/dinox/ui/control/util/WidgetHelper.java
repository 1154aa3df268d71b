/*
 * Builds and shows common dialogs and toasts. It has a blocking wait dialog, centred short toasts,
 * one of them turning an error code into its message, and a delete confirmation dialog. The delete
 * dialog reports the confirmed device id through the OnDeleteDeviceListener callback.
 */
package com.ixnomex.dinox.ui.control.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.error.ErrorsManager;

public class WidgetHelper
{
    /**
     * Called with the id of the device the user confirmed for deletion.
     */
    public interface OnDeleteDeviceListener
    {
        void onDevice(long id);
    }

    /**
     * The two flags separately control whether a touch outside the dialog or the back key closes
     * it. The caller owns the returned dialog and must dismiss it.
     */
    public static AlertDialog showWaitDialog(Context ctx,
            boolean onTouchOutsideCancelable, boolean onPressbackCancelable)
    {
        AlertDialog waitDialog = new AlertDialog.Builder(ctx).create();
        waitDialog.setCanceledOnTouchOutside(onTouchOutsideCancelable);
        waitDialog.setCancelable(onPressbackCancelable);
        waitDialog.show();

        // Set after show(), once the dialog has built its own content, so this layout replaces the
        // default alert view.
        waitDialog.setContentView(R.layout.wait_dialog);

        return waitDialog;
    }

    public static void showToast(Context ctx, String text)
    {
        Toast t = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * The message comes from ErrorsManager for this code and is shown with the same centred short
     * toast.
     */
    public static void showErrorInfoToast(Context ctx, int errorCode)
    {
        String errorStr = ErrorsManager.getInstance()
                .getErrorString(errorCode);
        
        showToast(ctx, errorStr);
    }

    /**
     * Builds the confirmation dialog shown before a device is deleted
     * 
     */
    public static Dialog buildDeleteDeviceDialog(
            final OnDeleteDeviceListener listener, Context context,
            String deviceName, final long deviceID)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.kPrompt);
        builder.setMessage(context.getResources().getString(R.string.kConformDelete) + "?");
        builder.setPositiveButton(R.string.kConfirm,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Passes back the id captured when the dialog was built; the listener must
                        // be non-null by the time the user confirms.
                        listener.onDevice(deviceID);
                    }
                });
        // Cancel only closes the dialog, and the listener is not called.
        builder.setNegativeButton(R.string.kCancel,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
        return builder.create();
    }
}
