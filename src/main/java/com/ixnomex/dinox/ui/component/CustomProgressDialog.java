/*
 * Builds a titleless dialog that cannot be cancelled and shows the given message, all set at
 * construction.
 */
package com.ixnomex.dinox.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ixnomex.dinox.R;

/**
 * A loading dialog: the customprogressdialog layout with its message text.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, CharSequence message) {
        super(context);
        // This has to come before setContentView, since requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customprogressdialog);
        setCancelable(false);
        ((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
    }
}
