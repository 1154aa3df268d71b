/*
 * Builds, without showing it, a confirmation dialog whose confirm button calls the listener once
 * per press, while cancel only closes it.
 */
package com.ixnomex.dinox.ui.control.images;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixnomex.dinox.R;

/**
 * The dialog that asks before images are deleted.
 */
public class BuildDeleteImageDialog {

    /**
     * The caller must show the returned dialog; the listener is called without a null check.
     */
    public static AlertDialog buildDeleteImageDialog(Context context, final OnDeleteImageListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.kPrompt);
        builder.setMessage(context.getResources().getString(R.string.kConformDelete) + "?");
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onDeleteImage();
            }
        });
        // A null click listener means cancel just dismisses the dialog.
        builder.setNegativeButton(R.string.kCancel, null);
        return builder.create();
    }
}
