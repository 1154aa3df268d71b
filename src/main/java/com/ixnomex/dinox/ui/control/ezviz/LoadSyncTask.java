/*
 * Background EZVIZ account login. doInBackground builds a LoginInfo from the constructor arguments
 * and calls EZVIZAccountBusiness.login with the language flag. On failure it saves the last error
 * code in the protected error field. onPostExecute is left empty for subclasses to override so
 * they can react to the result on the UI thread.
 */
package com.ixnomex.dinox.ui.control.ezviz;

import android.content.Context;
import android.os.AsyncTask;

import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.business.ezviz.EZVIZAccountBusiness;
import com.hikvision.shipin7sdk.bean.req.LoginInfo;

/**
 * 执行业务
 * */
public class LoadSyncTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = "LoadAsyncTask";
	/**
	 * Stays 0 unless the login fails; subclasses read it in onPostExecute, which runs after
	 * doInBackground has finished.
	 */
	protected int error = 0;
	private Context mContext;

	private String mUserName;
	private String mPassword;
	private String mImageCode;
	private String mSMSCode; // 短信验证码
	private boolean mIsChinese;// 是否是简体中文

	public LoadSyncTask(Context context, String userName, String password,
			String imageCode, String SMSCode, boolean isChinese) {
		mContext = context;
		mUserName = userName;
		mPassword = password;
		mImageCode = imageCode;
		mSMSCode = SMSCode;
		mIsChinese = isChinese;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		LoginInfo loginInfo = new LoginInfo(mContext, mUserName, mPassword,
				mImageCode, mSMSCode);
		boolean isSucc = EZVIZAccountBusiness.getInstance()
				.login(mIsChinese, loginInfo);
		if (!isSucc) {
			// Read right after the failed login so the code belongs to this attempt.
			error = ErrorsManager.getInstance().getLastError();
		}
		return isSucc;
	}

	@Override
	protected void onPostExecute(Boolean result) {
	}
}
