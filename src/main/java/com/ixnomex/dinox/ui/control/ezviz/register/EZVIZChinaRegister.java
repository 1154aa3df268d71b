/*
 * Drives the phone or account entry step of the EZVIZ registration and forgotten-password flows
 * for the EZVIZInputPhone activity, finding its views and reading the "Type" and "Account" intent
 * extras at construction. The get-code button is enabled only while the trimmed input is
 * non-empty. A click runs one of two background requests, chosen by whether Type is
 * "EZVIZ_REGISTER". On success each request starts a 60-second countdown and opens EZVIZInputCode;
 * on failure it shows the last recorded error. The countdown thread and the main-thread handler
 * share mTotalTime, which the handler reads to render the button.
 */
package com.ixnomex.dinox.ui.control.ezviz.register;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.app.ConfigurePreference;
import com.ixnomex.dinox.base.constant.EZVIZConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.ixnomex.dinox.ui.component.ClearEditText;
import com.ixnomex.dinox.ui.component.CustomToast;
import com.ixnomex.dinox.ui.control.util.WidgetHelper;
import com.hikvision.shipin7sdk.bean.resp.RetrievePwdRespInfo;

public class EZVIZChinaRegister implements View.OnClickListener {

	private Context mContext;
	private EZVIZInputPhone mActivity;
	private View mRootView;

	private ClearEditText mCEInputphone;
	private Button mBtnGetCode;
	private RelativeLayout mRLInterFragment;

	/**
	 * Seconds left before another code may be requested. smsCodeTimer sets it to 60 and its worker
	 * thread decrements it, a failed request forces it to 0, and MyHandler reads it to pick the
	 * button state.
	 */
	private int mTotalTime;
	/**
	 * Filled once from the current time in milliseconds by initData, so every request made from
	 * this screen sends the same value.
	 */
	private String mIdentityCode;
	private String mType;
	private String mAccount;
	private String mVerifyAccount;

	/**
	 * Created with the no-argument Handler constructor, so it delivers messages on the thread that
	 * constructed this object; that lets the countdown thread update the button through it.
	 */
	private Handler mMsgHandler = new MyHandler();
	protected static final int SMS_CODE_MESSAGE_WHAT = 0x01;

	public EZVIZChinaRegister(EZVIZInputPhone activity) {
		mActivity = activity;
		mRootView = mActivity.getRootView();
		mContext = mActivity;

		findViews(mRootView);
		setListeners();
		initData();
	}

	private void findViews(View view) {
		mActivity.getTvTitle().setText(R.string.kInputPhoneNum);

		mCEInputphone = (ClearEditText) mActivity.findViewById(R.id.ce_ezviz_inputphone_nember);
		mCEInputphone.setHint(R.string.kPhoneNum);

		mBtnGetCode = (Button) mActivity.findViewById(R.id.btn_ezviz_inputphone_get_code);

		mRLInterFragment = (RelativeLayout)mActivity.findViewById(R.id.rl_ezviz_inputphone_verify);
		mRLInterFragment.setVisibility(View.GONE);
	}

	private void setListeners() {
		mBtnGetCode.setOnClickListener(this);

		mCEInputphone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimming means input made only of spaces keeps the button disabled.
				if (TextUtils.isEmpty(mCEInputphone.getText().toString().trim()))
					mBtnGetCode.setEnabled(false);
				else
					mBtnGetCode.setEnabled(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initData() {
		mIdentityCode = String.valueOf(System.currentTimeMillis());
		mType = mActivity.getIntent().getStringExtra("Type");
		mAccount = mActivity.getIntent().getStringExtra("Account");

		// The forgotten-password flow accepts a user name or a phone number, so its hint names
		// both and no length or input-type limit is set. Every other Type, including a missing
		// one, limits input to 11 characters of phone input.
		if (null != mType && mType.equals("EZVIZ_FORFET_PWD")) {
			mActivity.getTvTitle().setText(R.string.kVerifyAccount);
			mCEInputphone.setHint(mContext.getResources().getString(R.string.kUserName)+"/"+mContext.getResources().getString(R.string.kPhoneNum));
		} else {
			mCEInputphone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			mCEInputphone.setInputType(InputType.TYPE_CLASS_PHONE);
		}

		// Because setListeners ran first, setText here also fires the text watcher; the explicit
		// check below still sets the starting state when no account is passed.
		if (!TextUtils.isEmpty(mAccount)) {
			mCEInputphone.setText(mAccount);
		}

		if (TextUtils.isEmpty(mCEInputphone.getText().toString().trim())) {
			mBtnGetCode.setEnabled(false);
		} else {
			mBtnGetCode.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ezviz_inputphone_get_code:
				// Kept in the field because both tasks' onPostExecute forward mVerifyAccount, not
				// their own copies, to the next screen.
				mVerifyAccount = mCEInputphone.getText().toString().trim();
				if (TextUtils.isEmpty(mVerifyAccount)) {
					CustomToast.makeText(mContext, R.string.kPhoneNumNotNull, 1).show();
					return;
				}
				// Only an exact "EZVIZ_REGISTER" selects the registration request; any other value
				// goes through the password-reset request, whose response also carries the
				// account's phone number.
				if (mType.equals("EZVIZ_REGISTER")) {
					new GetSmsCodeAsyncTask(mIdentityCode, mVerifyAccount, "").execute(new Void[] { null, null, null });
				} else {
					new GetSmsCodeAsyncTask2(mIdentityCode, mVerifyAccount, "").execute(new Void[] { null, null, null });
				}
				break;
			default:
				break;
		}
	}

	private class GetSmsCodeAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private String identityCode;
		private String registAccount;
		private String verifyImageCode;
		/**
		 * The wait dialog is created through WidgetHelper when the task object is constructed on
		 * the clicking thread, and it is dismissed in onPostExecute on both outcomes.
		 */
		final AlertDialog mWaitDialog = WidgetHelper.showWaitDialog(mContext, false, false);
		int error = 0;

		public GetSmsCodeAsyncTask(String idCode, String accountName, String imgCode) {
			identityCode = idCode;
			registAccount = accountName;
			verifyImageCode = imgCode;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// On failure the error code is read from ErrorsManager on the background thread and
			// kept in error for onPostExecute to show.
			boolean succ = EZVIZAccountBusiness.getInstance().requestSendVerifyCodeForRegisterAccount(identityCode, registAccount, verifyImageCode);
			if (!succ) {
				error = ErrorsManager.getInstance().getLastError();
			}

			return succ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mWaitDialog.dismiss();

			if (result) {
				// The countdown starts before the next screen opens, so the button stays disabled
				// for its length, including after returning here; EZVIZ_REGISTER goes as the final
				// argument.
				smsCodeTimer();
				// jump to next step.
				mActivity.IntentFromAToB(mContext, EZVIZInputCode.class, "VerifyAccount", mVerifyAccount, "Type", mActivity.getIntent().getStringExtra("Type"), EZVIZConstant.EZVIZ_REGISTER);
			} else {
				// Zeroing the counter also ends a countdown loop still running, because its next
				// decrement takes the value to -1.
				mTotalTime = 0;
				WidgetHelper.showErrorInfoToast(mContext, error);
			}
		}
	}

	/**
	 * Counts from 60 down to 0 on a new thread and posts one message per value, 61 in all. No
	 * sleep follows the message sent at 0, so the loop ends right after it. The handler reads
	 * mTotalTime when it handles each message, because the message carries no value.
	 */
	protected void smsCodeTimer() {
		mTotalTime = 60;
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (mTotalTime >= 0) {
					// refresh the countdown shown on the button, once per second
					Message msg = new Message();
					msg.what = SMS_CODE_MESSAGE_WHAT;
					if (null != mMsgHandler) {
						mMsgHandler.sendMessage(msg);
					}

					if (mTotalTime != 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					--mTotalTime;
				}
			}
		}).start();
	}

	/**
	 * Password-reset counterpart of GetSmsCodeAsyncTask: the request also gets
	 * ConfigurePreference's last language state, and a null response stands for failure.
	 */
	public class GetSmsCodeAsyncTask2 extends AsyncTask<Void, Void, RetrievePwdRespInfo> {
		private String verifyAccount;
		private String verifyIdentityCode;
		private String verifyImageCode;
		final AlertDialog mWaitDialog = WidgetHelper.showWaitDialog(mContext, false, false);
		private int error = 0;

		public GetSmsCodeAsyncTask2(String identityCode, String userName, String imageCode) {
			verifyAccount = userName;
			verifyIdentityCode = identityCode;
			verifyImageCode = imageCode;
		}

		@Override
		protected RetrievePwdRespInfo doInBackground(Void... params) {
			RetrievePwdRespInfo info = EZVIZAccountBusiness.getInstance().requestSendVerifyCodeForResetPwd(ConfigurePreference.getInstance().getLastLanguageState(), verifyAccount, verifyIdentityCode, verifyImageCode);
			if (info == null) {
				error = ErrorsManager.getInstance().getLastError();
			}

			return info;
		}

		@Override
		protected void onPostExecute(RetrievePwdRespInfo result) {
			mWaitDialog.dismiss();
			if (result != null) {
				smsCodeTimer();
				// Besides the account and Type, this passes the phone number from the response and
				// EZVIZ_FORFET_PWD as the final argument.
				mActivity.IntentFromAToB(mContext, EZVIZInputCode.class, "VerifyAccount", mVerifyAccount, "PhoneNumber", result.getPhoneNumber(), "Type", mActivity.getIntent().getStringExtra("Type"), EZVIZConstant.EZVIZ_FORFET_PWD);
			} else {
				mTotalTime = 0;
				WidgetHelper.showErrorInfoToast(mContext, error);
			}

		}

	}

	protected class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SMS_CODE_MESSAGE_WHAT:
					String reObtainStr = mContext.getResources().getString(R.string.kGetVerifyCode);
					// For example, at 42 the label is the kGetVerifyCode text followed by "(42)",
					// gray and disabled. At 0 or below the text turns black, the plain label
					// returns and the button is enabled again.
					if (mTotalTime > 0) {
						mBtnGetCode.setTextColor(Color.GRAY);
						mBtnGetCode.setEnabled(false);
						mBtnGetCode.setText(reObtainStr + "(" + mTotalTime + ")");
					} else {
						mBtnGetCode.setTextColor(Color.BLACK);
						mBtnGetCode.setEnabled(true);
						mBtnGetCode.setText(reObtainStr);
					}

					break;
				default:
					break;
			}
		}
	}

}
