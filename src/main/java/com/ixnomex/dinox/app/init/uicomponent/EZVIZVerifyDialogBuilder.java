/*
 * Builds the modal dialogs that ask the user for a device verification code. The confirm button
 * hashes the typed code twice with MD5 and compares the result with the device's stream server
 * password. On a match, the plain code is stored on the device, saved through the device manager
 * and reported to the listener. Otherwise a prompt dialog appears, and its confirm button builds
 * and shows a fresh verify dialog for the same device. Cancel hides the keyboard and reports to
 * the listener.
 */
package com.ixnomex.dinox.app.init.uicomponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.entity.EZVIZDevice;
import com.ixnomex.dinox.manager.ezvizDevice.EZVIZDeviceManager;
import com.hikvision.shipin7sdk.utils.MD5Util;

public class EZVIZVerifyDialogBuilder {

    public static Dialog createEZVIZVerifyDialog(final Activity activity, final OnVerifyListener listener,
                                                 final EZVIZDevice device) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(device.getName());
        View container = LayoutInflater.from(activity).inflate(R.layout.ezviz_device_verifycode_dialog, null);
        final EditText newPassword = container.findViewById(R.id.sp7_device_verifycode_et);

        builder.setView(container);

        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideSoftInputFromWindow(activity, newPassword);
                String pwd = newPassword.getText().toString().trim();

                // The stored value is compared with the digest of the digest, so the trimmed plain
                // code is hashed twice before the equals check.
                if (device.getStreamServerPassword()
                        .equals(MD5Util.getMD5String(MD5Util.getMD5String(pwd)))) {
                    // The plain code is set before updateDevice and before the listener runs, so
                    // both see the new password.
                    device.setPassword(pwd);
                    EZVIZDeviceManager.getInstance().updateDevice(device);
                    listener.onValidPassword(device);
                } else {
                    // On a mismatch no listener method is called yet. The prompt's confirm opens a
                    // new verify dialog with the same listener, so the caller hears back only
                    // after a correct code or a cancel. An empty code selects the empty-code
                    // message instead of the wrong-code one.
                    createInvalidDialog(activity, new OnConfirmListener() {
                        @Override
                        public void onValidConfirm() {
                            createEZVIZVerifyDialog(activity, listener, device).show();
                        }
                    }, TextUtils.isEmpty(pwd)).show();
                }
            }
        });

        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideSoftInputFromWindow(activity, newPassword);
                listener.onCancel(device);
            }
        });
        Dialog alertDialog = builder.create();

        // With back-key cancel and outside-touch dismissal both off, the dialog closes only
        // through its two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * Hides the keyboard for the edit field's window, but only when the input method reports
     * itself active.
     */
    static void hideSoftInputFromWindow(Activity activity, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 2);
        }
    }

    /**
     * bEmpty selects between the empty-code and wrong-code messages. The single button forwards to
     * listener.onValidConfirm, and the dialog cannot be dismissed any other way.
     */
    static Dialog createInvalidDialog(Activity activity, final OnConfirmListener listener,
                                      boolean bEmpty) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.kPrompt);
        if (bEmpty) {
            builder.setMessage(R.string.kVerifyCodeNotNull);
        } else {
            builder.setMessage(R.string.kVerifyCodeError);
        }
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onValidConfirm();

            }
        });
        Dialog alertDialog = builder.create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * Ends a verify chain. onValidPassword fires after the device already holds the new password
     * and has been saved; onCancel fires when the user backs out.
     */
    public interface OnVerifyListener {
        void onValidPassword(EZVIZDevice device);

        void onCancel(EZVIZDevice device);
    }

    interface OnConfirmListener {
        void onValidConfirm();
    }
}
