/*
 * Lets the user change the account password: three password fields feed a save button, a check on
 * the entered values, and a background call whose result comes back to the UI thread. onCreate
 * binds the views first, then sets the button state, then attaches listeners, since each later
 * step uses the fields set by findViews. Each text watcher strips the input through
 * Utils.passwordFilter and re-evaluates whether save is enabled. On save, the inputs are copied
 * into fields, checked by validatePassword, and only then sent to
 * EZVIZAccountBusiness.modifyPassword on a new thread while a wait dialog is shown.
 */
package com.ixnomex.dinox.ui.control.ezviz;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.ui.component.ClearEditText;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.main.BaseActivity;
import com.ixnomex.dinox.ui.control.util.Utils;
import com.ixnomex.dinox.ui.control.util.WidgetHelper;

public class EZVIZChangePWDActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 显示所有输入项的控件
     */
	private ClearEditText mCEOldPWD;
	private ClearEditText mCENewPWD;
	private ClearEditText mCEConfirmPWD;
	private Button mBTNSave;

    /**
     * 设置用户信息的输入内容
     */
    private String mOldPassword;
    private String mNewPassword;
    private String mComfirmNewPassword;
    
    /**
     * 用于隐藏软键盘
     */
    private InputMethodManager mInputMethodManager;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * Runnables posted to it from the worker thread run on the UI thread, where the dialog and
     * toasts can be touched.
     */
    private Handler mHandler = new Handler();
    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.ezviz_change_password);
		findViews();
		initData();
		setListener();
	}
    private void initData()
    {
        // Sets the save button from whatever the fields hold before any watcher is attached, so it
        // starts in the right state without waiting for a keystroke.
        mBTNSave.setEnabled(getBtnStatus());
    }

    private void setListener() {
        mBTNSave.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        // Every edit re-runs getBtnStatus and then filters the text. Calling setText with the
        // filtered value fires this same callback again, but on that pass the text already equals
        // the filter result, so no further setText happens.
        mCEOldPWD.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mBTNSave.setEnabled(getBtnStatus());
                String password = mCEOldPWD.getText().toString();
                String result = Utils.passwordFilter(password);
                if (!password.equals(result))
                    mCEOldPWD.setText(result);
                // Runs on every change, so the caret is always moved to the end of the text,
                // including after an edit in the middle.
                mCEOldPWD.setSelection(mCEOldPWD.length());  
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {						
			}
			
			@Override
			public void afterTextChanged(Editable s) {					
			}
		});    
        // Same enable-and-filter handling as the old-password field.
        mCENewPWD.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mBTNSave.setEnabled(getBtnStatus());
                String password = mCENewPWD.getText().toString();
                String result = Utils.passwordFilter(password);
                if (!password.equals(result))
                    mCENewPWD.setText(result);
                mCENewPWD.setSelection(mCENewPWD.length());  
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {						
			}
			
			@Override
			public void afterTextChanged(Editable s) {					
			}
		});
        // Same enable-and-filter handling for the confirmation field.
        mCEConfirmPWD.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mBTNSave.setEnabled(getBtnStatus());
                String password = mCEConfirmPWD.getText().toString();
                String result = Utils.passwordFilter(password);
                if (!password.equals(result))
                    mCEConfirmPWD.setText(result);
                mCEConfirmPWD.setSelection(mCEConfirmPWD.length());  
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {						
			}
			
			@Override
			public void afterTextChanged(Editable s) {					
			}
		});
	}

	private void findViews() {
		mInputMethodManager = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		// mLeftBtn, mRightBtn and mTitleTv come from BaseActivity's shared header; here the left
		// one becomes a back button and the right one is removed from layout.
		mLeftBtn.setBackgroundResource(R.drawable.back_selector);
		mRightBtn.setVisibility(View.GONE);
		mTitleTv.setText(R.string.kModifyPassword);
		
		mCEOldPWD = (ClearEditText) findViewById(R.id.ce_ezviz_chgpwd_oldpwd);
		mCENewPWD = (ClearEditText) findViewById(R.id.ce_ezviz_chgpwd_newpwd);
		mCEConfirmPWD = (ClearEditText) findViewById(R.id.ce_ezviz_chgpwd_confirmpwd);
        mBTNSave = (Button)findViewById(R.id.btn_ezviz_chgpwd_save);
	}
    /**
     * Enables save only when all three fields have some non-space text; "   " counts as empty. The
     * length and content rules are left to validatePassword, which works on the untrimmed strings.
     */
    private boolean getBtnStatus()
    { return !TextUtils.isEmpty(mCEOldPWD.getText().toString().trim())
            && !TextUtils.isEmpty(mCENewPWD.getText().toString().trim())
            && !TextUtils.isEmpty(mCEConfirmPWD.getText().toString().trim());
    }
	@Override
	public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_ezviz_chgpwd_save:
                // The keyboard is hidden before the check, so the toasts from validatePassword and
                // the wait dialog are not covered by it.
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                changePWd();
                break;
            case R.id.base_left_button:
                finish();
                break;
        }
	}

    private void changePWd()
    {
        // Snapshots the three fields into member fields; the worker thread and the later save of
        // account info read these copies rather than the views.
        mOldPassword = mCEOldPWD.getText().toString();
        mNewPassword = mCENewPWD.getText().toString();
        mComfirmNewPassword = mCEConfirmPWD.getText().toString();
        if (validatePassword())
        {
            final Dialog waitDialog = WidgetHelper.showWaitDialog(this, false, false);
            Thread thread = new Thread(new Runnable()
            {
                // Holds the error code from the worker thread for the posted Runnable; it stays 0
                // when the change succeeds.
                int error = 0;
                public void run()
                {
                    // Blocking call, which is why it runs on a separate thread and not on the UI
                    // thread.
                    final boolean flag = EZVIZAccountBusiness.getInstance().modifyPassword(mOldPassword, mNewPassword);
                    // The last error is read on the same thread right after the failed call,
                    // before anything else can replace it.
                    if (!flag)
                    { error = ErrorsManager.getInstance().getLastError(); }
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            waitDialog.dismiss();
                            if (flag)
                            {
                                CustomToast.makeText(EZVIZChangePWDActivity.this, EZVIZChangePWDActivity.this.getString
                                        (R.string.kModifyPasswordOk), Toast.LENGTH_LONG).show();
                                // The saved password is mComfirmNewPassword, which
                                // validatePassword has already confirmed equals mNewPassword; the
                                // user name comes from the current EZVIZ account.
                                finish();
                                ConfigurePreference.getInstance().saveAccountInfo(EZVIZAccountBusiness.getInstance()
                                        .getUserInfo().getUserName(), mComfirmNewPassword);
                            }
                            else
                            { WidgetHelper.showErrorInfoToast(EZVIZChangePWDActivity.this, error); }
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Tries the rules in order and shows the toast for the first one that fails, returning true
     * only if all pass. Example: old "abcdef", new "123456" passes both length checks and is then
     * rejected by isDigitsOnly. New "abcdefghijklmnopq" (17 chars) fails the 6 to 16 range.
     */
    private boolean validatePassword()
    {
        boolean valid = false;
        // The old password is checked only for a minimum of 6 characters; there is no upper limit
        // or content rule on it.
        if (mOldPassword.length() < 6)
        { CustomToast.makeText(this, getString(R.string.kSP7PasswordLengthLimit), Toast.LENGTH_LONG).show(); }
        else if (mNewPassword.length() < 6 || mNewPassword.length() > 16)
        { CustomToast.makeText(this, getString(R.string.kSP7PasswordLengthLimit), Toast.LENGTH_LONG).show(); }
        else if (Utils.isContainSameoneChar(mNewPassword))
        { CustomToast.makeText(this, getString(R.string.kPasswordCannotSameChar), Toast.LENGTH_LONG).show(); }
        else if (TextUtils.isDigitsOnly(mNewPassword))
        { CustomToast.makeText(this, getString(R.string.kPasswordCannotDigitalOnly), Toast.LENGTH_LONG).show(); }
        else if (Utils.isContainCharaterOnly(mNewPassword))
        { CustomToast.makeText(this, getString(R.string.kPasswordCannotCharOnly), Toast.LENGTH_LONG).show(); }
        else if (!mNewPassword.equals(mComfirmNewPassword))
        { CustomToast.makeText(this, getString(R.string.kErrorApplicationPasswordNotMatch), Toast.LENGTH_LONG).show(); }
        else
        { valid = true; }
        return valid;
    }
}
