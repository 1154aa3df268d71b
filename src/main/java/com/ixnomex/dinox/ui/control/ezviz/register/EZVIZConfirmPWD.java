/*
 * Final step of the EZVIZ registration and password-reset flows. It reads the verified account,
 * the SMS code and the Type from the intent, then collects a new password twice and, for
 * registration only, a user name. The finish button is enabled only while every field used for the
 * Type holds non-blank text, and every text change passes through a Utils filter. Finishing
 * validates the input locally. Registration then checks the name with VerifyAccountAsyncTask,
 * which on success chains RegistAccountAsyncTask; a reset runs ResetPasswordAsyncTask. Either
 * success sets EZVIZ_RESULT_OK and closes the activity, and a failure shows the last recorded
 * error.
 */
package com.ixnomex.dinox.ui.control.ezviz.register;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.constant.EZVIZConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.ui.component.ClearEditText;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.main.BaseActivity;
import com.ixnomex.dinox.ui.control.util.Utils;
import com.ixnomex.dinox.ui.control.util.WidgetHelper;
import com.hikvision.shipin7sdk.bean.resp.RegisterRespInfo;

public class EZVIZConfirmPWD extends BaseActivity implements View.OnClickListener {

	private ClearEditText mCEUser;
	private ClearEditText mCEPWD1;
	private ClearEditText mCEPWD2;
	private Button mBTNFinish;
	private RelativeLayout mRLUser;

	/**
	 * Set from the fields at the start of register or retrievePassword. VerifyAccountAsyncTask
	 * reads mUserName and mSetPassword later to build the registration request.
	 */
	private String mUserName, mSetPassword;
	/**
	 * Account and SMS code from the earlier steps, passed unchanged to the registration or reset
	 * request.
	 */
	private String mAccount, mCode;
	private String mType;
	private InputMethodManager mInputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ezviz_confirm_password);
		findViews();
		// initData must run after findViews, because it touches the views, and before setListener,
		// because the text watchers call getBtnStatus, which reads mType.
		initData();
		setListener();
	}

	private void initData() {
		mAccount = this.getIntent().getStringExtra("VerifyAccount");
		mCode = this.getIntent().getStringExtra("VerifyCode");
		mType = getIntent().getStringExtra("Type");
		// The user-name row is shown only for registration. getBtnStatus also ignores the name
		// field for any Type other than "EZVIZ_REGISTER".
		if (mType.equals("EZVIZ_REGISTER")) {
			mTitleTv.setText(R.string.kSetAccountInfo);
			mRLUser.setVisibility(View.VISIBLE);
		} else if (mType.equals("EZVIZ_FORFET_PWD")) {
			mTitleTv.setText(R.string.kModifyPassword);
			mRLUser.setVisibility(View.GONE);
		}
		mBTNFinish.setEnabled(getBtnStatus());
	}

	private void setListener() {
		mBTNFinish.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		mCEUser.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mBTNFinish.setEnabled(getBtnStatus());

				// setText here re-enters this watcher, which stops replacing once the text equals
				// its filtered form. The cursor is then moved to the end so typing continues
				// there.
				String str = mCEUser.getText().toString();
				String filterStr = Utils.usernameFilter(str);
				if (!str.equals(filterStr))
					mCEUser.setText(filterStr);
				mCEUser.setSelection(mCEUser.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Same pattern as the user-name watcher, using Utils.passwordFilter; both password fields
		// get it.
		mCEPWD1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mBTNFinish.setEnabled(getBtnStatus());

				String str = mCEPWD1.getText().toString();
				String filterStr = Utils.passwordFilter(str);
				if (!str.equals(filterStr))
					mCEPWD1.setText(filterStr);
				mCEPWD1.setSelection(mCEPWD1.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mCEPWD2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mBTNFinish.setEnabled(getBtnStatus());

				String str = mCEPWD2.getText().toString();
				String filterStr = Utils.passwordFilter(str);
				if (!str.equals(filterStr))
					mCEPWD2.setText(filterStr);
				mCEPWD2.setSelection(mCEPWD2.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void findViews() {
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mLeftBtn.setBackgroundResource(R.drawable.back_selector);
		mRightBtn.setVisibility(View.GONE);
		mCEUser = (ClearEditText) this.findViewById(R.id.ce_ezviz_confirmpwd_user);
		mCEPWD1 = (ClearEditText) this.findViewById(R.id.ce_ezviz_confirmpwd_pwd1);
		mCEPWD2 = (ClearEditText) this.findViewById(R.id.ce_ezviz_confirmpwd_pwd2);
		mBTNFinish = (Button) this.findViewById(R.id.ezviz_confirmpwd_finish);
		mRLUser = (RelativeLayout) this.findViewById(R.id.rl_ezviz_confirmpwd_user);
	}

	/**
	 * Blank means empty after trimming, so spaces alone keep the button disabled. register and
	 * retrievePassword still validate the untrimmed passwords, with only the user name trimmed.
	 */
	private boolean getBtnStatus() {
		boolean status;
		if (mType.equals("EZVIZ_REGISTER")) {
			if (TextUtils.isEmpty(mCEUser.getText().toString().trim()) || TextUtils.isEmpty(mCEPWD1.getText().toString().trim()) || TextUtils.isEmpty(mCEPWD2.getText().toString().trim())) {
				status = false;
			} else {
				status = true;
			}
		} else {
			if (TextUtils.isEmpty(mCEPWD1.getText().toString().trim()) || TextUtils.isEmpty(mCEPWD2.getText().toString().trim())) {
				status = false;
			} else {
				status = true;
			}
		}
		return status;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ezviz_confirmpwd_finish:
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (mType.equals("EZVIZ_REGISTER")) {
					register();
				} else {
					retrievePassword();
				}
				break;
			// mLeftBtn, styled as a back button in findViews, closes the activity without setting
			// a result.
			case R.id.base_left_button:
				this.finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: a trimmed user
	 * name of at least 4 characters (so "abc" fails), the two Utils checks on the name,
	 * passwordValidity, then a matching confirmation.
	 */
	private void register() {
		mUserName = mCEUser.getText().toString().trim();
		mSetPassword = mCEPWD1.getText().toString();
		String confirmPwd = mCEPWD2.getText().toString();

		// check input items
		if (mUserName.length() < 4) {
			CustomToast.makeText(this, R.string.kSP7UserNameLengthLimit, 1).show();
			return;
		} else if (Utils.isContainDigitalOnly(mUserName)) {
			CustomToast.makeText(this, R.string.kUsernameCannotDigitalOnly, 1).show();
			return;
		} else if (Utils.isContainUnderlineOnly(mUserName)) {
			CustomToast.makeText(this, R.string.kUsernameCannotUnderlineOnly, 1).show();
			return;
		} else if (!passwordValidity(mSetPassword)) {
			return;
		} else if (!confirmPwd.equals(mSetPassword)) {
			CustomToast.makeText(this, R.string.kErrorApplicationPasswordNotMatch, 1).show();
			return;
		}

		// Only the name is checked here. Registration itself starts from
		// VerifyAccountAsyncTask.onPostExecute once that check succeeds.
		new VerifyAccountAsyncTask(mUserName).execute(new Void[] { null, null, null });
	}

	private void retrievePassword() {
		mSetPassword = mCEPWD1.getText().toString();
		String confirmPwd = mCEPWD2.getText().toString();
		// check input items;
		if (!passwordValidity(mSetPassword)) {
			return;
		} else if (!confirmPwd.equals(mSetPassword)) {
			CustomToast.makeText(this, R.string.kErrorApplicationPasswordNotMatch, 1).show();
			return;
		}

		// mAccount and mCode come from the intent unchanged; no user name is involved in a reset.
		new ResetPasswordAsyncTask(mAccount, mCode, mSetPassword).execute(new Void[] { null, null, null });
	}

	// judge password validity
	protected boolean passwordValidity(String password) {
		
		// Accepts 6 to 16 characters inclusive, counted without trimming, so a 5-character or
		// 17-character password fails. The Utils rules follow in order, and only the first rule
		// that fails shows a toast.
		if (password.length() < 6 || password.length() > 16) {
			CustomToast.makeText(this, R.string.kSP7PasswordLengthLimit, 1).show();
		} else if (Utils.isContainSameoneChar(password)) {
			CustomToast.makeText(this, R.string.kPasswordCannotSameChar, 1).show();
		} else if (Utils.isContainDigitalOnly(password)) {
			CustomToast.makeText(this, R.string.kPasswordCannotDigitalOnly, 1).show();
		} else if (Utils.isContainCharaterOnly(password)) {
			CustomToast.makeText(this, R.string.kPasswordCannotCharOnly, 1).show();
		} else {
			return true;
		}
		return false;

	}

	protected class RegistAccountAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private String registName, registPwd, registAccount, registSmsCode;
		private Boolean mIsChina;
		final AlertDialog mWaitDialog = WidgetHelper.showWaitDialog(EZVIZConfirmPWD.this, false, false);
		private int error = 0;

		protected RegistAccountAsyncTask(Boolean isChina, String name, String pwd, String account, String smsCode) {
			this.mIsChina = isChina;
			this.registName = name;
			this.registPwd = pwd;
			this.registAccount = account;
			this.registSmsCode = smsCode;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			RegisterRespInfo info;
			// The flag decides which argument pair gets the account and SMS code: the fourth and
			// fifth arguments when true, the sixth and seventh when false. The unused pair gets
			// empty strings.
			if (mIsChina) {
				info = EZVIZAccountBusiness.getInstance().registerAccount(mIsChina, registName, registPwd, registAccount, registSmsCode, "", "");
			} else {
				info = EZVIZAccountBusiness.getInstance().registerAccount(mIsChina, registName, registPwd, "", "", registAccount, registSmsCode);
			}

			if (info == null) {
				error = ErrorsManager.getInstance().getLastError();
			}

			// A null response is the only failure signal; the error code is captured on the
			// background thread before onPostExecute shows it.
			return info != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mWaitDialog.dismiss();
			if (result) {
				// EZVIZ_RESULT_OK becomes this activity's result for whatever started it;
				// ResetPasswordAsyncTask does the same on success.
				EZVIZConfirmPWD.this.setResult(EZVIZConstant.EZVIZ_RESULT_OK);
				EZVIZConfirmPWD.this.finish();
			} else {
				WidgetHelper.showErrorInfoToast(EZVIZConfirmPWD.this, error);
			}
		}
	}

	protected class ResetPasswordAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private String verifyAccount, smsVerifyCode, newPassword;
		final AlertDialog mWaitDialog = WidgetHelper.showWaitDialog(EZVIZConfirmPWD.this, false, false);
		private int error = 0;

		protected ResetPasswordAsyncTask(String username, String smsCode, String password) {
			this.verifyAccount = username;
			this.smsVerifyCode = smsCode;
			this.newPassword = password;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// verifyAccount holds mAccount from the intent, the account verified in the earlier
			// steps.
			boolean succ = EZVIZAccountBusiness.getInstance().resetPassword(verifyAccount, smsVerifyCode, newPassword);
			if (!succ) {
				error = ErrorsManager.getInstance().getLastError();
			}
			return succ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mWaitDialog.dismiss();
			if (result) {
				EZVIZConfirmPWD.this.setResult(EZVIZConstant.EZVIZ_RESULT_OK);
				EZVIZConfirmPWD.this.finish();
			} else {
				WidgetHelper.showErrorInfoToast(EZVIZConfirmPWD.this, error);
			}
		}
	}

	protected class VerifyAccountAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private String verifyAccount;
		final AlertDialog mWaitDialog = WidgetHelper.showWaitDialog(EZVIZConfirmPWD.this, false, false);
		private int error = 0;

		protected VerifyAccountAsyncTask(String username) {
			this.verifyAccount = username;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean succ = EZVIZAccountBusiness.getInstance().isAccountNameVerify(verifyAccount);
			if (!succ) {
				error = ErrorsManager.getInstance().getLastError();
			}
			return succ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mWaitDialog.dismiss();
			if (result) {
				// The last language state selects the isChina flag. Both branches pass the name
				// and password that register stored before starting this task, plus the account
				// and code from the intent.
				if (ConfigurePreference.getInstance().getLastLanguageState()) {
					new RegistAccountAsyncTask(true, mUserName, mSetPassword, mAccount, mCode).execute(new Void[] { null, null, null });
				} else {
					new RegistAccountAsyncTask(false, mUserName, mSetPassword, mAccount, mCode).execute(new Void[] { null, null, null });
				}

			} else {
				WidgetHelper.showErrorInfoToast(EZVIZConfirmPWD.this, error);
			}
		}
	}

}
