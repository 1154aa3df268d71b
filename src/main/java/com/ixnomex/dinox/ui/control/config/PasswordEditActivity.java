/*
 * Collects and checks password input for the mode passed in the "password_mode" extra, stores the
 * result through ConfigurePreference and closes. onCreate binds views, reads the mode, shows only
 * the rows that mode needs and wires the title-bar buttons. The right button runs the checks for
 * the current mode: CREATE needs a non-empty entry that matches its confirmation, MODIFY needs the
 * stored password plus a matching non-empty new pair, and CLEAR needs the stored password. Any
 * failed check shows a short toast and leaves the screen open for another try.
 */
package com.ixnomex.dinox.ui.control.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.constant.LocalConfigConstant;
import com.ixnomex.dinox.base.constant.LocalConfigConstant.PASSWORD_MODE;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.main.BaseActivity;

public class PasswordEditActivity extends BaseActivity {
	private final String TAG = "PasswordEditActivity";
	
	private EditText mPasswordEditText = null;
	private EditText mPasswordOldEditText = null;
	private EditText mPasswordNewEditText = null;
	private EditText mPasswordConfirmEditText = null;

	private TableRow mPasswordEditTableRow = null;
	private TableRow mPasswordOldTableRow = null;
	private TableRow mPasswordNewTableRow = null;
	private TableRow mPasswordConfirmTableRow = null;

	private View mPasswordEditUnderline = null;
	private View mPasswordOldUnderline = null;
	private View mPasswordNewUnderline = null;
	
	/*
	 * Three modes：Create Password mode；
	 *             Modify Password mode；
	 *             Clear password mode.
	 */
	private LocalConfigConstant.PASSWORD_MODE mPasswordMode = PASSWORD_MODE.CREATE;

	/**
	 * Avoid null editTexts.
	 * @param inputEditText
	 * @return       input text.
	 */
	private String getText(EditText inputEditText) {
		// A null EditText reads as empty text, so the callers' length and equals checks need no
		// null test of their own.
		if(null == inputEditText) {
			return "";
		}
		return inputEditText.getText().toString();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.password_edit_layout);
		
		// initiate views and variables.
		findViews();
		
		// Must come before updateComponentsContent, which picks the visible rows from
		// mPasswordMode.
		ReadPasswordMode();
		
		updateComponentsContent();
		
		setListener();
	}

	private void findViews() {
		mLeftBtn.setBackgroundResource(R.drawable.back_selector);
		// The right title-bar button acts as save; its checks are in setListener.
		mRightBtn.setBackgroundResource(R.drawable.device_save_s);

		mPasswordEditText = (EditText) findViewById(R.id.password_edittext);
		mPasswordOldEditText = (EditText) findViewById(R.id.old_password_edittext);
		mPasswordNewEditText = (EditText) findViewById(R.id.new_password_edittext);
		mPasswordConfirmEditText = (EditText) findViewById(R.id.confirm_password_edittext);
		
		mPasswordEditText.setText("");
		mPasswordOldEditText.setText("");
		mPasswordNewEditText.setText("");
		mPasswordConfirmEditText.setText("");
		
		mPasswordEditTableRow = (TableRow) findViewById(R.id.password_tablerow);
		mPasswordOldTableRow = (TableRow) findViewById(R.id.old_password_tablerow);
		mPasswordNewTableRow = (TableRow) findViewById(R.id.new_password_tablerow);
		mPasswordConfirmTableRow = (TableRow) findViewById(R.id.confirm_password_tablerow);

		mPasswordEditUnderline = (View) findViewById(R.id.password_underline);
		mPasswordOldUnderline = (View) findViewById(R.id.old_pasword_underline);
		mPasswordNewUnderline = (View) findViewById(R.id.new_pasword_underline);
	}
	
	private void ReadPasswordMode() {
		//Read password mode from intent. Or will be CREATE mode.
		Intent i = getIntent();
		if (i!=null) {
			// The extra holds a PASSWORD_MODE that PasswordConfigActivity put there, read back
			// through its Serializable form.
			mPasswordMode = (LocalConfigConstant.PASSWORD_MODE)i.getExtras().getSerializable("password_mode");
		} 
	}
	
	private void updateComponentsContent() {
		// Both this method and the save handler test CREATE, then MODIFY, and treat any other
		// value, null included, as CLEAR.
		if (PASSWORD_MODE.CREATE == mPasswordMode) {
			mTitleTv.setText(R.string.kTurnPasswordOn);
			
			// CREATE reuses the single password row for the new entry and pairs it with the
			// confirm row.
			mPasswordEditTableRow.setVisibility(View.VISIBLE);
			mPasswordOldTableRow.setVisibility(View.GONE);
			mPasswordNewTableRow.setVisibility(View.GONE);
			mPasswordConfirmTableRow.setVisibility(View.VISIBLE);
			
			mPasswordEditUnderline.setVisibility(View.VISIBLE);
			mPasswordOldUnderline.setVisibility(View.GONE);
			mPasswordNewUnderline.setVisibility(View.GONE);
			
		} else if (PASSWORD_MODE.MODIFY == mPasswordMode) {
			mTitleTv.setText(R.string.kModifyPassword);
			
			// MODIFY hides the single row and shows the old, new and confirm rows with their
			// dividers.
			mPasswordEditTableRow.setVisibility(View.GONE);
			mPasswordOldTableRow.setVisibility(View.VISIBLE);
			mPasswordNewTableRow.setVisibility(View.VISIBLE);
			mPasswordConfirmTableRow.setVisibility(View.VISIBLE);
			
			mPasswordEditUnderline.setVisibility(View.GONE);
			mPasswordOldUnderline.setVisibility(View.VISIBLE);
			mPasswordNewUnderline.setVisibility(View.VISIBLE);
			
		} else {
			mTitleTv.setText(R.string.kTurnPasswordOff);
			
			// CLEAR shows only the single row, where the current password must be typed.
			mPasswordEditTableRow.setVisibility(View.VISIBLE);
			mPasswordOldTableRow.setVisibility(View.GONE);
			mPasswordNewTableRow.setVisibility(View.GONE);
			mPasswordConfirmTableRow.setVisibility(View.GONE);
			
			mPasswordEditUnderline.setVisibility(View.GONE);
			mPasswordOldUnderline.setVisibility(View.GONE);
			mPasswordNewUnderline.setVisibility(View.GONE);
		}
	}

	private void setListener() {

		mRightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (PASSWORD_MODE.CREATE == mPasswordMode) {
					/*
					 *  1. Should check whether password is empty or not;
					 *  2. Should check whether those two passwords are matched or not;
					 *  3. Save password.
					 *  4. Finish this page.
					 */
					
					if (getText(mPasswordEditText).length() == 0
							|| getText(mPasswordConfirmEditText).length() == 0) {
						CustomToast.makeText(PasswordEditActivity.this,
								R.string.kErrorApplicationPasswordNull,
								Toast.LENGTH_SHORT).show();
					} else if (!getText(mPasswordEditText).equals(
							getText(mPasswordConfirmEditText))) {
						CustomToast.makeText(PasswordEditActivity.this,
								R.string.kErrorApplicationPasswordNotMatch,
								Toast.LENGTH_SHORT).show();						
					} else {					
						// The entered text is saved as it is; finish returns to the launching
						// screen, whose onRestart then reads the new value.
						ConfigurePreference.getInstance().saveConfigPassword(getText(mPasswordEditText));
						PasswordEditActivity.this.finish();
					}

				} else if (PASSWORD_MODE.MODIFY == mPasswordMode) {					
					String password;
					// The stored value is read at each click and compared by exact string equality
					// with the old-password field.
					password = ConfigurePreference.getInstance().getConfigPassword();
					
					/*
					 Check if the old password is right. If wrong, Toast it. If right:
					 	 1. check if the two new passwords are null or not;
					 	 2. then check if two new passwords are matched or not;
					 	 3. Save it and finish.
					*/
					if (!(getText(mPasswordOldEditText).equals(password))) {
						//Toast it if old password is wrong.
						CustomToast.makeText(PasswordEditActivity.this,
								R.string.kErrorApplicationPasswordWrong,
								Toast.LENGTH_SHORT).show();
					} else if (getText(mPasswordNewEditText).length() == 0
							|| getText(mPasswordConfirmEditText).length() == 0) {
						CustomToast.makeText(PasswordEditActivity.this,
								R.string.kErrorApplicationPasswordNull,
								Toast.LENGTH_SHORT).show();
					} else if (!(getText(mPasswordNewEditText)
							.equals(getText(mPasswordConfirmEditText)))) {
						CustomToast.makeText(PasswordEditActivity.this,
								R.string.kErrorApplicationPasswordNotMatch,
								Toast.LENGTH_SHORT).show();
					} else {
						ConfigurePreference.getInstance().saveConfigPassword(getText(mPasswordNewEditText));
						PasswordEditActivity.this.finish();
					}

				} else {
					/*
					 * Check if old password is right. If wrong, Toast it. If
					 * right, make password as NULL, then finish current Activity.
					 */
					
					String password = ConfigurePreference.getInstance().getConfigPassword();;
					
					// For example, with "abc" stored, typing "abc" clears the password, while
					// typing "ab" shows the wrong-password toast and keeps the screen open.
					if (!(getText(mPasswordEditText).equals(password))) {
						CustomToast.makeText(PasswordEditActivity.this,
								R.string.kErrorApplicationPasswordWrong,
								Toast.LENGTH_SHORT).show();
					} else {
						// An empty string is the value PasswordConfigActivity reads as having no
						// password.
						ConfigurePreference.getInstance().saveConfigPassword("");
						PasswordEditActivity.this.finish();
					}

				}
			}

		});
		
		mLeftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back closes the screen without saving anything.
				PasswordEditActivity.this.finish();
			}

		});
	}
}
