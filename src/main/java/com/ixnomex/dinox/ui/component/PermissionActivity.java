/*
 * An abstract base activity that checks the app password through a dialog and reports success
 * through onValidity from OnValidListener. onCreate registers the activity with CActivityManager,
 * builds a password dialog and an error dialog, and blocks the Back key on both. The password
 * dialog is built but not shown here; it is protected so subclasses can show it. A wrong or empty
 * entry opens the error dialog, whose confirm button reopens the password dialog, and cancel
 * finishes the activity. onDestroy unregisters the activity.
 */
package com.ixnomex.dinox.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.CActivityManager;
import com.ixnomex.dinox.app.CustomApplication;

/**
 * Activity Base Class for other Activity of the Application.
 *
 */
public abstract class PermissionActivity extends Activity implements OnValidListener {

	protected AlertDialog mPasswordDialog = null;
	protected AlertDialog mErrorDialog = null;
	
	private EditText mPasswordEditText = null;
	
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);  
    	
		CActivityManager.getInstance().addActivity(this);

    	// Both dialogs must exist before setListener attaches key listeners; the password dialog's
    	// confirm handler also uses mErrorDialog.
    	createCheckPasswordDialog();
    	createErrorDialog();
    	setListener();
	}
	
	private void createCheckPasswordDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
		mPasswordEditText = (EditText) textEntryView.findViewById(R.id.password_edit);
		
		AlertDialog.Builder passwordDialogBuilder = new AlertDialog.Builder(this);
		passwordDialogBuilder.setTitle(R.string.kEnterPassword);
		passwordDialogBuilder.setView(textEntryView);
		passwordDialogBuilder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String tempPassword = mPasswordEditText.getText().toString();
				String appPassword = CustomApplication.getInstance().getAppInfoControl().getAppPassword();
				// Success requires non-empty input that equals the stored password, so an empty
				// stored password can never be matched.
				if((tempPassword != null) && !tempPassword.equals("") && tempPassword.equals(appPassword)) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
					// Toggles the soft keyboard before success is reported through
					// onValidity(true).
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					

		        	onValidity(true);
				} else {
					// Clears the field so a retry starts empty; the message tells an empty entry
					// apart from a wrong one.
					mPasswordEditText.setText("");
					String errorMessage;
					if((tempPassword != null) && !tempPassword.equals("")) {
						errorMessage = CustomApplication.getInstance().getResources().getString(R.string.kErrorApplicationPasswordWrong);
					} else {
						errorMessage = CustomApplication.getInstance().getResources().getString(R.string.kErrorApplicationPasswordNull);
					}
					mErrorDialog.setMessage(errorMessage);
		        	mErrorDialog.show();
				}
			}
		});
		passwordDialogBuilder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		// Together with the key listeners below, this means the dialog can only be left through
		// its buttons.
		passwordDialogBuilder.setCancelable(false);
		mPasswordDialog = passwordDialogBuilder.create();
	}
	
	private void createErrorDialog() {
		AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);
		errorDialogBuilder.setTitle(R.string.kPrompt);
		errorDialogBuilder.setMessage(R.string.kErrorApplicationPasswordWrong);
		errorDialogBuilder.setPositiveButton(R.string.kConfirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Dismissing the error reopens the password prompt, so the user loops
						// until the password is correct or they cancel.
						mPasswordDialog.show();
					}
				});
		mErrorDialog = errorDialogBuilder.create();
	}
	
	private void setListener() {
		mPasswordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes Back so that the dialog stays open; other keys pass
				// through.
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					return true;
				}
				return false;
			}
		});

		mErrorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					return true;
				}
				return false;
			}
		});
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		// Matches the addActivity call in onCreate.
		CActivityManager.getInstance().removeActivity(this);
	}
}
